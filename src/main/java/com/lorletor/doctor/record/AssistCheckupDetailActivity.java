/*
 * Fetches one auxiliary checkup record, using the intent extra "checkId", and shows it either as a
 * list of images or as a table. loadCheckDetail parses the response by hand into a CheckDetailBean
 * and uses JsonUtils with a Jackson TypeReference for the nested image list and table object. It
 * then calls showCheckDetail, which picks the layout from fillType and, for tables, from
 * indicesType. The layout's sections are turned visible or gone only after the data arrives, and
 * until then only the empty views show.
 */
package com.lorletor.doctor.record;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.CheckTabAdapter;
import com.lorletor.doctor.record.adapter.ImgAdapter;
import com.lorletor.doctor.record.bean.CheckDetailBean;
import com.lorletor.doctor.record.bean.CheckTabBean;
import com.lorletor.doctor.record.bean.ImgBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistCheckupDetailActivity extends BaseActivity {

    /**
     * 辅助检查细节id
     */
    private String checkId;
    /**
     * 辅助检查细节
     */
    private CheckDetailBean checkDetail;

    @ViewId(R.id.lv_img_list)
    private ListView lv_img_list;
    @ViewId(R.id.lv_tab_list)
    private ListView lv_tab_list;
    @ViewId(R.id.tv_organization)
    private TextView tv_organization;
    @ViewId(R.id.tv_date)
    private TextView tv_date;
    @ViewId(R.id.tv_department)
    private TextView tv_department;
    @ViewId(R.id.tv_unusual)
    private TextView tv_unusual;
    @ViewId(R.id.tv_abstract)
    private TextView tv_abstract;
    @ViewId(R.id.tv_result)
    private TextView tv_result;
    @ViewId(R.id.tv_finding)
    private TextView tv_finding;
    @ViewId(R.id.rl_department)
    private RelativeLayout rl_department;
    @ViewId(R.id.sv_tab_vertical)
    private ScrollView sv_tab_vertical;
    @ViewId(R.id.ll_tab)
    private LinearLayout ll_tab;

    /**
     * 图片list
     */
    private ImgAdapter imgAdapter;
    /**
     * 表格list
     */
    private CheckTabAdapter checkIndexAdapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_assist_checkup_detail;
    }

    @Override
    protected void initView() {
        checkId = getIntent().getStringExtra("checkId");
        loadCheckDetail();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The callback runs once the request answers, and only on success. The whole record is rebuilt
     * from the response each time.
     */
    private void loadCheckDetail() {
        ApiRequests.getCheckDetail(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String content, String url, String method) {
                checkDetail = new CheckDetailBean();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optString gives "" for a missing key, so fillType and indicesType reach the
                    // string switches below as "" rather than null, and neither switch matches.
                    checkDetail.fillType = jsonObject.optString("fillType");
                    checkDetail.indicesType = jsonObject.optString("indicesType");
                    checkDetail.checkTime = jsonObject.optString("checkTime");
                    checkDetail.indicesName = jsonObject.optString("indicesName");
                    checkDetail.orgName = jsonObject.optString("orgName");

                    // optJSONArray returns null when the key is missing or is not an array, and
                    // then imgList keeps the bean's own default.
                    JSONArray js = jsonObject.optJSONArray("imgList");
                    if (js != null) {
                        checkDetail.imgList = JsonUtils.fromJson(js.toString(), new TypeReference<ArrayList<ImgBean>>() {
                        });
                    }
                    // Same pattern for the table data: it is converted only when the key holds a
                    // JSON object.
                    JSONObject jo = jsonObject.optJSONObject("insepecCheckJsonObject");
                    if (jo != null) {
                        checkDetail.insepecCheckJsonObject = JsonUtils.fromJson(jo.toString(), new TypeReference<CheckTabBean>()  {
                        });
                    }
                    if (checkDetail != null) {
                        showCheckDetail();
                    }
                } catch (JSONException e) {
                    // Malformed response text lands here, and nothing is shown beyond the empty
                    // layout.
                    e.printStackTrace();
                }
            }
        }, checkId);
    }

    /**
     * 显示辅助检查细节
     */
    private void showCheckDetail() {
        // The title is set here, after loading, rather than in initView, because it comes from the
        // response.
        headBar.setTitle(checkDetail.indicesName);

        // "1" shows images and "2" shows table data. Any other value, including "" from a missing
        // key, leaves only the title set.
        switch (checkDetail.fillType) {
            case "1":// 图片
                // Image records have no department, so that row is hidden.
                rl_department.setVisibility(View.GONE);
                tv_organization.setText(checkDetail.orgName);
                tv_date.setText(checkDetail.checkTime);

                imgAdapter = new ImgAdapter(checkDetail.imgList, currentActivity);
                lv_img_list.setAdapter(imgAdapter);
                lv_img_list.setVisibility(View.VISIBLE);
                lv_img_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only rows with a bigImg open the enlarged image viewer. Taps on other
                        // rows do nothing.
                        if (checkDetail.imgList.get(position).bigImg != null) {
                            Navigator.startDragImage(currentActivity, checkDetail.imgList.get(position).bigImg);
                        }
                    }
                });
                break;
            case "2":// 表格
                rl_department.setVisibility(View.VISIBLE);
                tv_organization.setText(checkDetail.orgName);
                tv_date.setText(checkDetail.checkTime);
                // The whole table branch depends on insepecCheckJsonObject. Without it only the
                // organization, date and department row are filled.
                if (checkDetail.insepecCheckJsonObject != null) {
                    tv_department.setText(checkDetail.insepecCheckJsonObject.applyDepName);
                    // Maps indicesType onto a layout kind: "1" becomes 0, "3" becomes 1 and "2"
                    // becomes 2, so "3" and "1" share a layout. Any other string keeps -1, and the
                    // second switch then shows nothing.
                    int type = -1;
                    switch (checkDetail.indicesType) {
                        case "1":
                            type = 0;
                            break;
                        case "3":
                            type = 1;
                            break;
                        case "2":
                            type = 2;
                            break;
                    }

                    // Kinds 0 and 1 fill the vertical text block with the abnormal flag, summary,
                    // findings and result. Kind 2 fills an index table instead.
                    switch (type) {// 纵向并排
                        case 0:
                        case 1:
                            sv_tab_vertical.setVisibility(View.VISIBLE);
                            // The constant goes first, so a null isAbnormal falls to "否". Only the
                            // exact string "0" shows "是".
                            if ("0".equals(checkDetail.insepecCheckJsonObject.isAbnormal)) {
                                tv_unusual.setText("是");
                            } else {
                                tv_unusual.setText("否");
                            }
                            tv_abstract.setText(checkDetail.insepecCheckJsonObject.illRemark);
                            tv_finding.setText(checkDetail.insepecCheckJsonObject.examine);
                            tv_result.setText(checkDetail.insepecCheckJsonObject.results);
                            break;
                        case 2:// 指标表格
                            ll_tab.setVisibility(View.VISIBLE);
                            // The adapter is built from the table object's checkIndexList and is
                            // set on lv_tab_list inside ll_tab.
                            checkIndexAdapter = new CheckTabAdapter(checkDetail.insepecCheckJsonObject.checkIndexList,
                                    currentActivity);
                            lv_tab_list.setAdapter(checkIndexAdapter);
                            break;
                    }
                }
                break;
        }

    }

}
