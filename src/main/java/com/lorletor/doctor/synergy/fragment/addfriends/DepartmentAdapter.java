/*
 * Binds each Department item from the base list adapter to a one-line row that shows its
 * department name, reusing the hospital row layout.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.model.Department;
import com.lorletor.doctor.synergy.base.BaseListAdapter;

public class DepartmentAdapter extends BaseListAdapter {

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView textView;
        // A recycled row already carries its TextView as the tag, so findViewById runs only when a
        // row is first inflated, and the tag must stay a TextView for the cast on reuse.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hospital, parent, false);
            textView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(textView);
        } else {
            textView = (TextView) view.getTag();
        }

        Department department = (Department) getItem(position);
        textView.setText(department.getDepName());

        return view;
    }
}
