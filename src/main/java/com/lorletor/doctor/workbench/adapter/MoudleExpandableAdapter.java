/*
 * Lists survey templates grouped by illness in an expandable list and lets the user tick any
 * number of them. Each group row shows its illName. Each child row shows a template name, a
 * preview link and a tick icon. Ticked templates are kept in checkedIds as the string form of
 * their surveyMoudleId, and getCheckedIds hands that list to callers to read the choice.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.workbench.bean.Moudle;
import com.lorletor.doctor.workbench.bean.MoudleGroup;

import java.util.ArrayList;

/**
 * 随访表分组信息 适配器
 */
public class MoudleExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Replaced by the list passed to the constructor. The adapter holds that list itself, so the
     * caller's changes appear once the list view is refreshed.
     */
    private ArrayList<MoudleGroup> groups = new ArrayList<MoudleGroup>();
    private Context context;
    /**
     * Ids are stored as strings, so id 12 becomes "12". contains, add and remove all compare by
     * that string form, so the toggle below never adds the same id twice.
     */
    private ArrayList<String> checkedIds = new ArrayList<String>();

    public MoudleExpandableAdapter(Context ctx, ArrayList<MoudleGroup> groups) {
        this.context = ctx;
        this.groups = groups;
    }

    /**
     * No bounds checks are made, so an out-of-range group or child position throws.
     */
    public Moudle getMoudle(int groupPosition, int childPosition) {
        return groups.get(groupPosition).surveyMoudles.get(childPosition);
    }

    public MoudleGroup getMoudleGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Returns the live list, not a copy, so the caller also sees later toggles.
     */
    public ArrayList<String> getCheckedIds() {
        return checkedIds;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getMoudle(groupPosition, childPosition);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Only inflation is skipped for a reused view. Child rows keep no holder, so their views
        // are looked up on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_moudel_child, null);
        }
        final Moudle moudle = getMoudle(groupPosition, childPosition);
        final ImageView icon = (ImageView) convertView.findViewById(R.id.iv_gou);
        TextView name = (TextView) convertView.findViewById(R.id.tv_moudle_name);
        name.setText(moudle.surveyMoudleName);

        TextView tv_preview = (TextView) convertView.findViewById(R.id.tv_preview);
        // Opens the template preview page titled with the template name. The id follows
        // "moudleId=", so the base URL must end where a query parameter can follow.
        tv_preview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String mUrl = ApiConfig.SURVEY_MOUDLE_PREVIEW_URL + "moudleId=" + moudle.surveyMoudleId;
                Navigator.startWebViewWithTitle(context, mUrl, moudle.surveyMoudleName);
            }
        });

        // The icon is set from checkedIds on every bind, so a recycled row shows this template's
        // state rather than the previous one's.
        if (checkedIds.contains(moudle.surveyMoudleId + "")) {
            icon.setImageResource(R.drawable.btn_radio_s);
        } else {
            icon.setImageResource(R.drawable.btn_radio_n);

        }

        // Tapping the row flips membership and updates the icon directly, with no list refresh.
        // The row handles its own clicks because isChildSelectable returns false, so the list does
        // not deliver child clicks.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkedIds.contains(moudle.surveyMoudleId + "")) {
                    checkedIds.remove(moudle.surveyMoudleId + "");
                    icon.setImageResource(R.drawable.btn_radio_n);
                } else {
                    checkedIds.add(moudle.surveyMoudleId + "");
                    icon.setImageResource(R.drawable.btn_radio_s);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).surveyMoudles.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getMoudleGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    class MoudleGroupViewHolder {
        public RelativeLayout rootLayout;
        public ImageView arrowView;
        public TextView nameView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MoudleGroupViewHolder holder;
        // Group rows keep a holder in the tag, and only the name is refreshed on bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_moudel_group, null);

            holder = new MoudleGroupViewHolder();
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_moudle_jiantou);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_ill_name);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_group_root);
            convertView.setTag(holder);
        } else {
            holder = (MoudleGroupViewHolder) convertView.getTag();
        }

        holder.nameView.setText(getMoudleGroup(groupPosition).illName);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
