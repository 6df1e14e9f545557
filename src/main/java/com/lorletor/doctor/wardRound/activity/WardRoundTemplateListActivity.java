/*
 * Lists the ward-round templates for one category and department, and opens a chosen template's
 * detail page in a web view. initView sets a cancelled default result and reads the patient,
 * category and department ids from the intent. initData sends categoryId and deptId to the
 * template request, and its success callback parses the list and refreshes the adapter. A tap
 * starts WebViewActivity with request code 2. A RESULT_OK from that page becomes this activity's
 * result, and the activity then finishes.
 */
package com.lorletor.doctor.wardRound.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.assess.activity.WebViewActivity;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.RoundsApi;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.wardRound.adapter.WardRoundTemplateAdapter;
import com.lorletor.doctor.wardRound.bean.WardRoundTemplateBean;

import java.util.ArrayList;

/**
 * 查房表列表
 */
public class WardRoundTemplateListActivity extends BaseActivity {

    /**
     * 查房表列表
     */
    @ViewId(R.id.activityAssessTemplate_lv_template)
    private ListView lvTemplate;
    /**
     * 查房表列表适配器
     */
    private WardRoundTemplateAdapter adapter;
    /**
     * 查房表列表数据
     */
    private ArrayList<WardRoundTemplateBean> templateList;
    /**
     * 患者ID
     */
    private String patientId;
    /**
     * 查房表分类的ID
     */
    private String categoryId;
    /**
     * 部门Id
     */
    private int deptId;

    /**
     * 视图显示
     */
    private void refreshAdapter() {

        if (adapter == null) {
            adapter = new WardRoundTemplateAdapter(templateList, currentActivity);
            lvTemplate.setAdapter(adapter);

            // The listener is registered once, together with the adapter. It reads the
            // templateList field when a row is clicked, so after setItems replaces the list,
            // positions index into the new list.
            lvTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The URL takes its templateId from the clicked row and also includes
                    // patientId and userId. For example, templateId 12 and patientId "p1" give
                    // "...?moudleId=12&userId=p1&staffUserId=" followed by userId and the fixed
                    // "&flag=1&vType=YS".
                    String url = ApiConfig.BASE_URL + "/newc/pingg/pinggb_detail.htm?moudleId=" +
                            templateList.get(position).templateId + "&userId=" + patientId +
                            "&staffUserId=" + userId + "&flag=1&vType=YS";

                    Intent intent = new Intent(currentActivity, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url + "");
                    bundle.putString("titleName", "查房表详情");
                    intent.putExtras(bundle);
                    // Request code 2 is the one onActivityResult checks before passing the result
                    // on.
                    startActivityForResult(intent, 2);
                }
            });

        } else {
            adapter.setItems(templateList);
        }

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_assess_template_list;
    }

    @Override
    protected void initView() {

        // The caller sees RESULT_CANCELED unless a detail page later returns RESULT_OK, for
        // example when the user simply backs out.
        setResult(RESULT_CANCELED);

        // 标题
        headBar.setTitle("选择查房表");

        patientId = getIntent().getStringExtra("patientId");
        categoryId = getIntent().getStringExtra("roundsCategoryId");
        // deptId is -1 when the intent carries no "deptId" extra.
        deptId = getIntent().getIntExtra("deptId", -1);

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

        // 加载评估列表数据
        RoundsApi.getRoundsTemplate(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String data, String status, String message) {
                // 解析评估总数据
                templateList = JsonUtils.fromJson(data, new TypeReference<ArrayList<WardRoundTemplateBean>>() {
                });
                refreshAdapter();
            }
        }, categoryId, deptId);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and results are ignored, so this screen stays open.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            // 返回 RESULT_OK 并关闭
            setResult(RESULT_OK);
            finish();
        }
    }
}
