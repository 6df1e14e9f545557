/*
 * Shows AssistCheckupBean records as rows with a name, an organization, and a check time split
 * into date and time, and opens the detail screen for a row's checkId when its box is tapped.
 * getView chooses a separate layout for the final item and fills a new ViewHolder from it. It then
 * splits checkTime and attaches the click listener, using the items and context inherited from
 * BaseListAdapter.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.StringUtils;
import com.lorletor.doctor.record.bean.AssistCheckupBean;
import com.lorletor.doctor.widget.MyGridView;

import java.util.List;

public class AssistCheckupAdapter extends BaseListAdapter<AssistCheckupBean> {

    public AssistCheckupAdapter(List<AssistCheckupBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();
        final AssistCheckupBean checkItem = items.get(position);
        View view;
        // Only the last position gets the _last layout; with 5 items, only position 4 uses it. A
        // view is inflated on every call and convertView is never reused, so a row can never keep
        // the wrong layout.
        if (position + 1 == items.size()) {
            //如果是最后一个
            view = View.inflate(context, R.layout.item_assist_checkup_last, null);
        } else {
            view = View.inflate(context, R.layout.item_assist_checkup, null);
        }

        viewHolder.dialogBox = (LinearLayout) view.findViewById(R.id.ll_dialog_box);
        viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.orgName = (TextView) view.findViewById(R.id.tv_org_name);
        viewHolder.time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.date = (TextView) view.findViewById(R.id.tv_date);
        viewHolder.gridView = (MyGridView) view.findViewById(R.id.mgv_list);

        viewHolder.name.setText(StringUtils.nullToEmpty(checkItem.indicesName));
        viewHolder.orgName.setText(StringUtils.nullToEmpty(checkItem.orgName));

        try {
            // checkTime is split on hyphens, so a value shaped X-Y-Z puts X in the date view and
            // Y-Z in the time view. A null value, or one with fewer than three parts, throws; the
            // exception is caught and both views keep their layout text.
            String[] chekcTimes = checkItem.checkTime.split("-");
            viewHolder.time.setText(chekcTimes[1] + "-" + chekcTimes[2]);
            viewHolder.date.setText(chekcTimes[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkItem is captured per call, so each row's listener opens the record that row
                // was bound with.
                Navigator.startAssistCheckupDetail(context, checkItem.checkId);
            }
        });
        return view;
    }

    /**
     * Holds the views found in one row; it is created anew on every getView call and is never
     * stored as a tag.
     */
    public class ViewHolder {
        public LinearLayout dialogBox;
        public TextView name;
        public TextView orgName;
        public TextView time;
        public TextView date;
        public MyGridView gridView;
    }
}
