/*
 * Renders each FriendGroupEntity as a row showing its relation group name; SelectGroupActivity
 * fills it with the group list and reads taps by position.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.ixrelor.imkit.entity.FriendGroupEntity;

public class FriendGroupAdapter extends BaseListAdapter {

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView textView;
        // Inflates once per new row and caches the TextView in the tag, so recycled rows skip the
        // lookup; the tag type must match the cast below.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_group, parent, false);
            textView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(textView);
        } else {
            textView = (TextView) view.getTag();
        }

        FriendGroupEntity group = (FriendGroupEntity) getItem(position);
        textView.setText(group.getRelationGroupName());

        return view;
    }
}
