/*
 * Binds a list of group entities to rows that show each group's nickname. It inflates
 * item_group_select only when no recycled row is passed in, and it keeps the name TextView in the
 * row's tag so that recycled rows skip the view lookup.
 */
package com.lorletor.doctor.synergy.fragment.workcircle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.ixrelor.imkit.entity.GroupListEntity;

public class GroupSelectAdapter extends BaseListAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_group_select, parent, false);

            textView = (TextView) convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }

        // The items held by the base adapter must be GroupListEntity objects, or this cast throws.
        GroupListEntity group = (GroupListEntity) getItem(position);
        textView.setText(group.getNickName());

        return convertView;
    }
}
