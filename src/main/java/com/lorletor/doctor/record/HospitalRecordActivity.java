/*
 * Shows a patient's hospital records grouped by admission date. initData requests the admission
 * date list for targetId. On a non-empty result, the first call to showAssessDate selects the
 * first date and places an AdmitRecordFragment in fl_bottom; later calls open a popup list for
 * picking another date. The radio group swaps fl_bottom between admission record, recent drug and
 * assessment fragments. Each fragment gets targetId plus the ADMISSION_ID and CREATE_DATE of the
 * entry at selectedDateIndex, so that index and firstLoad are the state shared by the loader, the
 * date picker and the tab listener.
 */
package com.lorletor.doctor.record;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.AdmissionAssessDateAdapter;
import com.lorletor.doctor.record.bean.AdmissionAssessDateBean;
import com.lorletor.doctor.record.fragment.AdmitRecordFragment;
import com.lorletor.doctor.record.fragment.HospitalRecordAssessFragment;
import com.lorletor.doctor.record.fragment.RecentDrugFragment;

import java.util.ArrayList;

public class HospitalRecordActivity extends BaseActivity {

    @ViewId(R.id.activityHospitalRecord_iv_back)
    private ImageView ivBack;
    @ViewId(R.id.activityHospitalRecord_ll_date)
    private LinearLayout llDate;
    @ViewId(R.id.activityHospitalRecord_tv_date)
    private TextView tvDate;
    @ViewId(R.id.rg_hospital_record)
    private RadioGroup rgHospitalRecord;
    @ViewId(R.id.ll_no_data)
    private LinearLayout ll_no_data;
    /**
     * Null until the first successful response; onClick treats null or empty as a reason to
     * request again rather than open the picker.
     */
    private ArrayList<AdmissionAssessDateBean> admissionDates;
    private FragmentManager supportFragmentManager;
    private Fragment tabFragment;
    /**
     * Index into admissionDates of the chosen date; -1 means none chosen yet, in which case tab
     * fragments receive only targetId.
     */
    private int selectedDateIndex = -1;
    private String targetId;
    /**
     * Cleared only once a non-empty list has been shown, so an empty first response followed by a
     * retry that returns dates still takes the auto-select path in showAssessDate.
     */
    private boolean firstLoad = true;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hospital_record;
    }

    @Override
    protected void initView() {
        targetId = getIntent().getStringExtra("targetId");
        supportFragmentManager = getSupportFragmentManager();
        // Both views route to onClick below, which tells them apart by view id.
        ivBack.setOnClickListener(this);
        llDate.setOnClickListener(this);
        // 初始化radioGroup事件
        rgHospitalRecord.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // A fresh bundle per check change; the three cases differ only in the fragment
                // class they create.
                Bundle bundle = new Bundle();
                switch (checkedId) {
                    case R.id.rb_admint_record: // 入院记录
                        tabFragment = new AdmitRecordFragment();
                        // Before any date is chosen (index -1) the fragment is created with
                        // targetId alone; after a pick, both admission keys come from the same
                        // list entry.
                        if (selectedDateIndex  != -1){
                            bundle.putString("ADMISSION_ID", admissionDates.get(selectedDateIndex).ADMISSION_ID);
                            bundle.putString("CREATE_DATE", admissionDates.get(selectedDateIndex).CREATE_DATE);
                        }
                        bundle.putString("targetId", targetId);
                        tabFragment.setArguments(bundle);
                        // commitAllowingStateLoss lets the swap go through even after the activity
                        // has saved its state, at the cost that such a change may not be restored.
                        supportFragmentManager.beginTransaction().replace(R.id.fl_bottom, tabFragment).commitAllowingStateLoss();
                        break;
                    case R.id.rb_drug: // 近期用药
                        tabFragment = new RecentDrugFragment();
                        if (selectedDateIndex  != -1){
                            bundle.putString("ADMISSION_ID", admissionDates.get(selectedDateIndex).ADMISSION_ID);
                            bundle.putString("CREATE_DATE", admissionDates.get(selectedDateIndex).CREATE_DATE);
                        }
                        bundle.putString("targetId", targetId);
                        tabFragment.setArguments(bundle);
                        supportFragmentManager.beginTransaction().replace(R.id.fl_bottom, tabFragment).commitAllowingStateLoss();
                        break;
                    case R.id.rb_assess:
                        tabFragment = new HospitalRecordAssessFragment();
                        if (selectedDateIndex  != -1){
                            bundle.putString("ADMISSION_ID", admissionDates.get(selectedDateIndex).ADMISSION_ID);
                            bundle.putString("CREATE_DATE", admissionDates.get(selectedDateIndex).CREATE_DATE);
                        }
                        bundle.putString("targetId", targetId);
                        tabFragment.setArguments(bundle);
                        supportFragmentManager.beginTransaction().replace(R.id.fl_bottom, tabFragment).commitAllowingStateLoss();
                        break;
                }
            }
        });
    }

    @Override
    protected boolean isHeadBarEnabled() {
        // This screen uses its own back image and date row from the layout instead of the shared
        // head bar.
        return false;
    }

    @Override
    protected void initData() {
        loadAdmissionDates();
    }

    @Override
    public void onClick (View view){
        switch (view.getId()){
            case R.id.activityHospitalRecord_iv_back: // 返回
                finish(); // 点击返回按钮则关闭此页面
                break;
            case R.id.activityHospitalRecord_ll_date: // 入院日期
                // With no dates loaded yet, a tap on the date row repeats the request; otherwise
                // showAssessDate runs, which after the first load opens the popup.
                if (admissionDates == null || admissionDates.size() <= 0){
                    loadAdmissionDates(); // 再请求获取入院日期
                } else {
                    showAssessDate();
                }
                break;
        }
    }

    /**
     * 请求获取入院日期
     */
    private void loadAdmissionDates() {
        // targetId is sent with the request; onSuccess parses data into the date list and toggles
        // between the no-data view and the date row.
        ApiRequests.getAdmissionAssessDateList(new ApiCallback(currentActivity) {

            @Override
            protected void onSuccess(String data, String msg, String responseString) {
                admissionDates = JsonUtils.fromJson(data, new TypeReference<ArrayList<AdmissionAssessDateBean>>() {});
                // Example: a response of [] gives an empty list, so ll_no_data is shown and the
                // date row is hidden.
                if (admissionDates == null || admissionDates.size() <= 0) { // 没有入院记录，不显示入院日期
                    ll_no_data.setVisibility(View.VISIBLE);
                    llDate.setVisibility(View.GONE);
                } else {
                    ll_no_data.setVisibility(View.GONE);
                    llDate.setVisibility(View.VISIBLE);
                    showAssessDate();
                }
            }

        }, targetId);
    }

    private void showAssessDate() {
        // First call selects index 0 without showing the popup; it needs admissionDates to be
        // non-empty, which both callers check first.
        if (firstLoad) {
            selectedDateIndex = 0;
            tvDate.setText(admissionDates.get(0).CREATE_DATE);
            firstLoad = false;
            // Fragment展示
            supportFragmentManager = getSupportFragmentManager();
            tabFragment = new AdmitRecordFragment(); // 第一个页面展示入院记录
            Bundle bundle = new Bundle();
            bundle.putString("targetId", targetId);
            // Same three keys the tab listener sends, here taken from entry 0.
            bundle.putString("ADMISSION_ID", admissionDates.get(selectedDateIndex).ADMISSION_ID);
            bundle.putString("CREATE_DATE", admissionDates.get(selectedDateIndex).CREATE_DATE);
            tabFragment.setArguments(bundle);
            supportFragmentManager.beginTransaction().replace(R.id.fl_bottom, tabFragment).commitAllowingStateLoss();
        } else {
            // Every later call builds a new popup listing all admission dates through
            // AdmissionAssessDateAdapter.
            View popContentModify = View.inflate(currentActivity, R.layout.pop_admission_assess_date, null);
            ListView lvDate =(android.widget.ListView) popContentModify.findViewById(R.id.popAdmissionAssessDate_lv_date);
            AdmissionAssessDateAdapter adapter = new AdmissionAssessDateAdapter(admissionDates, currentActivity);
            lvDate.setAdapter(adapter);
            // The last argument makes the popup focusable; together with the non-null background
            // set below, an outside tap or back press closes it.
            final PopupWindow popupWindow = new PopupWindow(popContentModify, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            lvDate.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Set before the radio check so that, if the check moves off another tab, the
                    // listener builds its fragment for the newly picked date.
                    selectedDateIndex = position;
                    rgHospitalRecord.check(R.id.rb_admint_record); // radioGroup选中入院记录
                    // Fragment展示
                    supportFragmentManager = getSupportFragmentManager();
                    tabFragment = new AdmitRecordFragment(); // 展示入院记录
                    Bundle bundle = new Bundle();
                    bundle.putString("targetId", targetId);
                    bundle.putString("ADMISSION_ID", admissionDates.get(selectedDateIndex).ADMISSION_ID);
                    bundle.putString("CREATE_DATE", admissionDates.get(selectedDateIndex).CREATE_DATE);
                    tabFragment.setArguments(bundle);
                    // This replace covers the case where the admission tab was already checked:
                    // RadioGroup.check does not notify the listener when the id is unchanged, so
                    // the old date's fragment would otherwise stay.
                    supportFragmentManager.beginTransaction().replace(R.id.fl_bottom, tabFragment).commitAllowingStateLoss();
                    // Example: picking position 2 sets selectedDateIndex to 2, shows that entry's
                    // CREATE_DATE in tvDate and then closes the popup.
                    tvDate.setText(admissionDates.get(position).CREATE_DATE);
                    popupWindow.dismiss();
                }
            });

            // Anchored under the date row with a 10 pixel downward offset.
            popupWindow.showAsDropDown(llDate, 0, 10);
        }
    }
}
