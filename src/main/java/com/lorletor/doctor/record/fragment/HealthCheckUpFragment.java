/*
 * Shows one physical check-up for the admission id in the arguments: the check date and
 * organization name, then a column of name/value rows, one per base-data item that has a value.
 * initView only reads the id. initData sends the request, and its callback fills the header and
 * builds rows through addItem, which shares the itemIndex counter with the callback. If the
 * response cannot be read as a JSON object, the fragment replaces itself in R.id.frameLayout with
 * a web view showing the check-up page for the same admission id.
 */
package com.lorletor.doctor.record.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.base.WebViewFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.UrlConfig;
import com.lorletor.doctor.helper.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康管理 - 体检
 */
public class HealthCheckUpFragment extends BaseFragment {

    private String admissionId;// 体检病历号

    @ViewId(R.id.fragmentHealthCheckUp_tvDate)
    private TextView tvDate;
    @ViewId(R.id.fragmentHealthCheckUp_tvHospital)
    private TextView tvHospital;
    @ViewId(R.id.fragmentHealthCheckUp_llItems)
    private LinearLayout llItems;
    /**
     * Count of rows added so far; addItem uses it to spot the first and last row.
     */
    private Integer itemIndex = 0;

    @Override
    protected void initView() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            admissionId = bundle.getString("ADMISSION_ID");
        }

    }

    @Override
    protected void initData() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            protected void onSuccess(String resultString, String exceptionMsg, String jsonString) {
                try {
                    JSONObject jsonObj = new JSONObject(resultString);
                    String checkTime = jsonObj.optString("checkTime");
                    String orgName = jsonObj.optString("orgName");
                    tvDate.setText(checkTime);
                    tvHospital.setText(orgName);
                    JSONArray array = jsonObj.optJSONArray("baseData");
                    if (array != null && array.length() > 0) {
                        // Reset per response so addItem's first and last checks start from row 1.
                        itemIndex = 0;
                        int itemSize = 0;
                        // The first pass counts items with a non-empty value, because only those
                        // become rows; addItem needs this total to know which row is last.
                        for (int i = 0, len = array.length(); i < len; ++i) {
                            if (!TextUtils.isEmpty(array.optJSONObject(i).optString("itemValue"))) {
                                ++itemSize;
                            }
                        }
                        for (int i = 0, len = array.length(); i < len; ++i) {
                            JSONObject object = array.optJSONObject(i);
                            // Items with an empty value are passed too and skipped inside addItem,
                            // so itemIndex only advances for rows that are shown.
                            addItem(object.optString("itemName"), itemSize, object.optString("itemValue"));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Fallback when the response is not a JSON object: load the same check-up as a
                    // web page.
                    String url = UrlConfig.baseUrl + "/newc/zyda/zyda_tgjc.htm?vType=YS&type=1&admissionId=" + admissionId;
                    BaseFragment fragment = new WebViewFragment();
                    Bundle b = new Bundle();
                    b.putString("url", url);
                    fragment.setArguments(b);
                    getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
                }
            }
        };

        ApiRequests.getPhysicalCheckData(callback, admissionId);

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_health_checkup;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    private void addItem(String title, int itemSize, String content) {
        // Empty values produce no row, no divider and no change to itemIndex.
        if (!TextUtils.isEmpty(content)) {
            View view = View.inflate(context, R.layout.item_healthcheckup, null);
            TextView tvName = (TextView) view.findViewById(R.id.itemHealthCheckUp_tvName);
            TextView tvValue = (TextView) view.findViewById(R.id.itemHealthCheckUp_tvValue);
            tvName.setText(title);
            tvValue.setText(content);
            LinearLayout.LayoutParams lp_tv = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llItems.addView(view, lp_tv);
            ++itemIndex;

            // A divider follows every row except the last.
            if (itemIndex != itemSize) {
                LinearLayout.LayoutParams lp_line = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                View line = View.inflate(context, R.layout.item_healthcheckup_line, null);
                llItems.addView(line, lp_line);
            }

            // Corner backgrounds on the name cell: a single row gets the rounded left side, the
            // first row the top-left corner and the last row the bottom-left corner, while middle
            // rows keep the layout default. Example with itemSize 3: row 1 gets top-left and a
            // divider, row 2 only a divider, row 3 bottom-left and no divider.
            if (itemIndex == 1 && itemIndex == itemSize) {
                tvName.setBackgroundResource(R.drawable.radius_main_left_5);
            } else if (itemIndex == 1) {
                tvName.setBackgroundResource(R.drawable.radius_main_left_top_5_2);
            } else if (itemIndex == itemSize) {
                tvName.setBackgroundResource(R.drawable.radius_main_left_bottom_5);
            }
        }
    }
}
