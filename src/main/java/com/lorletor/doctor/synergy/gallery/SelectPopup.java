/*
 * Popup showing a plain list of strings with a cancel button that closes it. setItems keeps the
 * caller's list and attaches a fresh SelectAdapter that reads that list on each call. Item taps go
 * to the listener given to setItemClickListener.
 */
package com.lorletor.doctor.synergy.gallery;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.ixrelor.imkit.util.TTDensityUtil;

import java.util.List;

public class SelectPopup extends BasePopup {
    private View rootView;

    private ListView  listView;
    private TextView  cancelButton;

    private List<String> items;

    public SelectPopup(Activity activity) {
        super(activity);

        rootView = LayoutInflater.from(activity).inflate(R.layout.pop_select, null);
        setContentView(rootView);

        listView = (ListView) rootView.findViewById(R.id.lv_select);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * The list is stored by reference, not copied, and a new adapter replaces the old one on every
     * call.
     */
    public void setItems(List<String> items) {
        this.items = items;
        listView.setAdapter(new SelectAdapter());
    }

    class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Items are not exposed here and every id is zero, so a click listener must map the
         * position it receives back into the string list itself.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is a centered TextView spanning the width with a fixed height from dip2px
            // of 45; recycled rows keep that setup and only get new text.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());

                TextView text = (TextView) convertView;

                text.setGravity(Gravity.CENTER);
                text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        TTDensityUtil.dip2px(parent.getContext(), 45.0F)));
            }

            TextView text = (TextView) convertView;

            text.setText(items.get(position));

            return convertView;
        }
    }
}
