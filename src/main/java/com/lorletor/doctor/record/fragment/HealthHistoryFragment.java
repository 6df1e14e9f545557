/*
 * Shows a patient's visit history grouped by year in an expandable list, with a placeholder view
 * when nothing usable comes back. onCreateView inflates the layout, reads userId and type from the
 * arguments and sends the request. On success parseHistory turns the JSON array into HistoryBean
 * items, and buildYearGroups folds them into HistoryYearBean groups and installs HistoryAdapter.
 * The adapter reads yearList directly and drives expansion from each group's isShow flag. Tapping
 * an entry opens either its storage path URI or HealthDetailActivity.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.common.net.HttpCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.record.HealthDetailActivity;
import com.lorletor.doctor.record.bean.HistoryBean;
import com.lorletor.doctor.record.bean.HistoryYearBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthHistoryFragment extends Fragment {

    /**
     * Flat list of parsed visits in response order; rebuilt on each parse.
     */
    private List<HistoryBean> historyList;
    /**
     * Year groups built from historyList; HistoryAdapter reads this field on every callback
     * instead of keeping a copy.
     */
    private List<HistoryYearBean> yearList;
    private ExpandableListView listView;
    private RelativeLayout emptyView;
    private View rootView;
    private String userId;//用户ID
    /**
     * Defaults to "1", but when arguments exist it is replaced by their type, or by an empty
     * string if they have none.
     */
    public String type = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        rootView = inflater.inflate(R.layout.activity_health_history, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userId", "");
            type = bundle.getString("type", "");
        }
        listView = (ExpandableListView) rootView.findViewById(R.id.elv_health_history);
        listView.setGroupIndicator(null);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        // The request is sent on every view creation, so coming back to this fragment reloads the
        // history.
        requestHistory();
        return rootView;
    }

    private void requestHistory() {
        HttpCallback callback;
        callback = new HttpCallback(getActivity()) {
            // Failures leave the view unchanged; the placeholder is only set once a parse has run.
            @Override
            public void onFailure(String url, String exception) {

            }

            // error_code is not checked; the body is parsed directly, and a body that is not a
            // JSON array leaves the list empty, so the placeholder is shown.
            @Override
            public void onSuccess(String url, String error_code, String msg) {
                parseHistory(url);
            }
        };
        ApiRequests.getUserHealthHistorys(callback, userId, type);
    }

    /**
     * 解析病历本
     */
    protected void parseHistory(String url) {
        // A fresh list each time, so a repeated parse does not add to old results.
        historyList = new ArrayList<HistoryBean>();
        try {
            JSONArray jsonarr = new JSONArray(url);
            if (jsonarr != null && jsonarr.length() > 0) {
                for (int i = 0; i < jsonarr.length(); i++) {
                    HistoryBean bean = new HistoryBean();
                    JSONObject item = jsonarr.optJSONObject(i);
                    // Each array element carries its fields inside a row object.
                    JSONObject row = item.optJSONObject("row");
                    String visitTime = row.optString("visitTime");
                    bean.visitTime = row.optString("visitTime");
                    // Entries with an empty visitTime are left out entirely.
                    if (visitTime != null && !"".equals(visitTime)) {
                        // A value shaped YYYY-MM-DD hh:mm keeps only YYYY-MM-DD; YYYY becomes the
                        // int year used for grouping, and date keeps MM-DD for display.
                        if (visitTime.contains(" ")) {
                            visitTime = visitTime.split(" ")[0];
                        }
                        bean.year = Integer.parseInt(visitTime.split("-")[0]);
                        bean.date = visitTime.split("-")[1] + "-" + visitTime.split("-")[2];
                        bean.visitOrgTitle = row.optString("visitOrgTitle");
                        bean.StoragePath = row.optString("StoragePath");
                        bean.deptName = row.optString("deptName");
                        bean.details = row.optString("docuNote");
                        bean.docuRegID = row.optString("docuRegID");
                        bean.storageID = row.optString("storageID");
                        bean.docuType = row.optString("docuType");
                        historyList.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error stops the loop but keeps the entries already added, and grouping still
            // runs on them.
            e.printStackTrace();
        }
        buildYearGroups();
    }

    private void buildYearGroups() {
        yearList = new ArrayList<HistoryYearBean>();
        // Groups appear in the order each year first shows up, so the response order decides group
        // order. Example: items with years A, B, A give group A with two items followed by group B
        // with one.
        if (historyList != null && historyList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            HistoryBean bean;
            for (int i = 0; i < historyList.size(); i++) {
                bean = historyList.get(i);
                boolean isExit = false;
                // Linear scan over existing groups; each year gets one group, so at most one match
                // is found.
                for (int j = 0; j < yearList.size(); j++) {
                    if (bean.year == yearList.get(j).year) {
                        yearList.get(j).historyList.add(bean);
                        isExit = true;
                    }
                }
                if (!isExit) {
                    HistoryYearBean yearBean = new HistoryYearBean();
                    yearBean.year = bean.year;
                    yearBean.historyList.add(bean);
                    yearList.add(yearBean);
                }
            }
            // Only the first group starts expanded.
            yearList.get(0).isShow = true;
            // A new adapter on each build, reading yearList through the enclosing fragment.
            HistoryAdapter adapter = new HistoryAdapter(getActivity());
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    public class HistoryAdapter extends BaseExpandableListAdapter {
        private Context context;


        public HistoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return yearList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return yearList.get(groupPosition).historyList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return yearList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return yearList.get(groupPosition).historyList
                    .get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false, so the list does not rely
            // on them across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View groupView;
            // A new view is inflated on every call; convertView is not reused.
            groupView = View.inflate(context,
                    R.layout.history_list_item_first, null);
            LinearLayout layout = (LinearLayout) groupView.findViewById(R.id.ll_year);
            ImageView iv_tag = (ImageView) groupView.findViewById(R.id.iv_year);

            // Expansion is forced from isShow on every render, so this flag, not the list's own
            // toggle state, decides whether a year is open.
            if (yearList.get(groupPosition).isShow) {
                iv_tag.setBackgroundResource(R.drawable.icon_up);
                listView.expandGroup(groupPosition);
            } else {
                iv_tag.setBackgroundResource(R.drawable.icon_down);
                listView.collapseGroup(groupPosition);
            }
            TextView tv_group = (TextView) groupView.findViewById(R.id.tv_year);
            tv_group.setText(yearList.get(groupPosition).year + "");

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the year row flips isShow; notifyDataSetChanged re-renders the
                    // group, and the code above then expands or collapses it.
                    if (yearList.get(groupPosition).isShow) {
                        yearList.get(groupPosition).isShow = false;
                        notifyDataSetChanged();
                    } else {
                        yearList.get(groupPosition).isShow = true;
                        notifyDataSetChanged();
                    }
                }
            });

            return groupView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View childview;
            final HistoryBean history = yearList.get(groupPosition).historyList
                    .get(childPosition);
            // The last entry of the last group uses a separate layout and shows its department
            // whatever the document type.
            if (groupPosition == yearList.size() - 1
                    && childPosition == yearList.get(groupPosition).historyList
                    .size() - 1) {
                childview = View.inflate(context,
                        R.layout.history_child_last_list_item, null);
                ImageView iv_icon = (ImageView) childview
                        .findViewById(R.id.iv_icon);
                TextView tv_type = (TextView) childview
                        .findViewById(R.id.tv_type);
                TextView tv_detail = (TextView) childview
                        .findViewById(R.id.tv_detail);
                TextView tv_date = (TextView) childview
                        .findViewById(R.id.tv_date);
                TextView tv_depname = (TextView) childview
                        .findViewById(R.id.tv_depname);
                tv_date.setText(history.date);
                tv_type.setText(history.visitOrgTitle);
                tv_depname.setVisibility(View.VISIBLE);
                tv_depname.setText("科室:" + history.deptName);
                // Icon chosen by document type; any other type gets a transparent background.
                if (history.docuType.equals("门诊病历")) {
                    iv_icon.setBackgroundResource(R.drawable.icon_bl);
                } else if (history.docuType.equals("西医处方")) {
                    iv_icon.setBackgroundResource(R.drawable.icon_cf);
                } else if (history.docuType.equals("检查记录")) {
                    iv_icon.setBackgroundResource(R.drawable.icon_jc);
                } else if (history.docuType.equals("检验记录")) {
                    iv_icon.setBackgroundResource(R.drawable.icon_jy);
                } else {
                    iv_icon.setBackgroundColor(Color.TRANSPARENT);
                }
                tv_detail.setText(history.details);

            } else {
                childview = View.inflate(context,
                        R.layout.history_child_list_item, null);
                ImageView iv_icon = (ImageView) childview
                        .findViewById(R.id.iv_icon);
                TextView tv_type = (TextView) childview
                        .findViewById(R.id.tv_type);
                TextView tv_detail = (TextView) childview
                        .findViewById(R.id.tv_detail);
                TextView tv_date = (TextView) childview
                        .findViewById(R.id.tv_date);
                TextView tv_depname = (TextView) childview
                        .findViewById(R.id.tv_depname);
                tv_date.setText(history.date);
                tv_type.setText(history.visitOrgTitle);
                // Other entries show the department unless the document type is the check-up
                // report value.
                if (!history.docuType.equals("体检报告")) {
                    tv_depname.setVisibility(View.VISIBLE);
                    tv_depname.setText("科室:" + history.deptName);
                }

                if (history.docuType.equals("门诊病历")) {
                    iv_icon.setBackgroundResource(R.drawable.icon_bl);
                } else if (history.docuType.equals("西医处方")) {
                    iv_icon.setBackgroundResource(R.drawable.icon_cf);
                } else if (history.docuType.equals("检查记录")) {
                    iv_icon.setBackgroundResource(R.drawable.icon_jc);
                } else if (history.docuType.equals("检验记录")) {
                    iv_icon.setBackgroundResource(R.drawable.icon_jy);
                } else {
                    iv_icon.setBackgroundColor(Color.TRANSPARENT);
                }
                tv_detail.setText(history.details);
            }

            LinearLayout layout = (LinearLayout) childview
                    .findViewById(R.id.ll_dialog_box);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An entry with a storage path is opened with a VIEW intent on that URI;
                    // otherwise its type, ids and organization title are passed to
                    // HealthDetailActivity.
                    if (history.StoragePath != null
                            && history.StoragePath.length() > 0) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri
                                .parse(history.StoragePath);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context,
                                HealthDetailActivity.class);
                        intent.putExtra("docuType", history.docuType);
                        intent.putExtra("docuRegID", history.docuRegID);
                        intent.putExtra("storageID", history.storageID);
                        intent.putExtra("visitOrgTitle", history.visitOrgTitle);
                        startActivity(intent);
                    }

                }
            });

            return childview;
        }

        /**
         * Children are not selectable, so taps reach only the ll_dialog_box listener set in
         * getChildView.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }
}
