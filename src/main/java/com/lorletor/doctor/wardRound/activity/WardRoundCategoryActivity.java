/*
 * Shows the ward-round table categories for one patient, grouped by department in an expandable
 * list. initView reads the patient id from the intent and then calls loadCategories. On success,
 * loadCategories parses the JSON into department beans and calls refreshAdapter, which builds the
 * adapter the first time and afterwards only swaps its data. If a result for request code 1 comes
 * back with RESULT_OK, this screen finishes as well.
 */
package com.lorletor.doctor.wardRound.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.RoundsApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.wardRound.adapter.WardRoundDepAdapter;
import com.lorletor.doctor.wardRound.bean.WardRoundDepBean;

import java.util.ArrayList;

/**
 * 查房表分类
 */
public class WardRoundCategoryActivity extends BaseActivity {

    /**
     * 评估分类
     */
    @ViewId(R.id.activityAssessCategory_elv_assess_category)
    private ExpandableListView elvAssessCategory;
    /**
     * 评估分类总数据列表
     */
    private ArrayList<WardRoundDepBean> depList;
    /**
     * Created on the first successful load only; later loads keep this instance and call setData
     * on it.
     */
    private WardRoundDepAdapter adapter;

    /**
     * 患者ID
     */
    private String patientId;


    /**
     * 刷新数据
     */
    private void loadCategories() {
        RoundsApi.getRoundsCategory(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String data, String status, String message) {
                // 解析查房表分类数据
                depList = JsonUtils.fromJson(data, new TypeReference<ArrayList<WardRoundDepBean>>() {
                });
                // Each successful response replaces depList as a whole rather than adding to it.
                refreshAdapter();
            }
        });
    }

    /**
     * 设置适配器
     */
    private void refreshAdapter() {

        // patientId is handed to the adapter only here, so a later change to the field would not
        // reach an adapter that already exists.
        if (adapter == null) {
            adapter = new WardRoundDepAdapter(currentActivity, depList, elvAssessCategory, patientId);
            elvAssessCategory.setAdapter(adapter);
        } else {
            adapter.setData(depList);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_assess_category;
    }

    @Override
    protected void initView() {
        // This is read before loadCategories() runs, so the adapter created in the callback gets the
        // patient.
        patientId = getIntent().getStringExtra("patientId");

        headBar.setTitle("选择查房表分类");

        // 设置没有一级目录的展开图标
        elvAssessCategory.setGroupIndicator(null);

        loadCategories();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request code 1 closes this screen; any other result leaves it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

}
