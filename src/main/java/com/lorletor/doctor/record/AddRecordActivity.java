/*
 * Lists eleven fixed measurement kinds and, on a tap, opens the measuring screen for the patient
 * named by the intent extra "patientUserId", passing the chosen item's kpiCode. The hasClicked
 * flag lets only the first tap through, so quick repeated taps cannot start the measure screen
 * twice. onResume clears the flag, so the list answers again after the user comes back.
 */
package com.lorletor.doctor.record;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.adapter.TestItemAdapter;
import com.lorletor.doctor.record.bean.TestItemBean;

import java.util.ArrayList;

public class AddRecordActivity extends BaseActivity {

    @ViewId(R.id.lv_add_record)
    private ListView lv_add_record;

    /**
     * Built once in initView. Its order is the row order the adapter shows, so a clicked position
     * indexes straight into it.
     */
    private ArrayList<TestItemBean> testItems;

    /**
     * flag whether the List Item has been clicked
     */
    private boolean hasClicked = false;
    // 用户userId(查看病人详细)
    private String patientUserId;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_record;
    }

    @Override
    protected void initView() {
        headBar.setTitle("添加监测数据");
        patientUserId = getIntent().getStringExtra("patientUserId");
        // Each bean pairs the kpiCode sent to the measure screen with the label shown in the row.
        testItems = new ArrayList<>();
        testItems.add(new TestItemBean("XY","血压"));
        testItems.add(new TestItemBean("XD","心电"));
        testItems.add(new TestItemBean("XL","心率"));
        testItems.add(new TestItemBean("OXY", "血氧"));
        testItems.add(new TestItemBean("XT","血糖"));
        testItems.add(new TestItemBean("XZ","血脂"));
        testItems.add(new TestItemBean("TZ","体重"));
        testItems.add(new TestItemBean("TEM","体温"));
        testItems.add(new TestItemBean("HX","呼吸"));
        testItems.add(new TestItemBean("NL","尿量"));
        testItems.add(new TestItemBean("FLSZ","峰流速值"));
        final TestItemAdapter adapter = new TestItemAdapter(testItems,currentActivity);
        lv_add_record.setAdapter(adapter);
        lv_add_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!hasClicked){
                    hasClicked = true;
                    // The flag is set before navigating, so a second tap that arrives before this
                    // activity pauses is ignored. If the extra was absent, patientUserId is null
                    // and is passed as such.
                    Navigator.startMeasure(currentActivity, patientUserId, testItems.get(position).kpiCode);
                }
            }
        });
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
     *  if return from other activities, set hasClicked false
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without this reset the list would stay dead after returning from the measure screen.
        hasClicked = false;
    }
}
