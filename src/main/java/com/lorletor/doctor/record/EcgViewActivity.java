/*
 * Takes a recorded ECG and its measurements from the launching intent and displays them. initView
 * reads every extra into fields, writes heart rate, RR, QRS, report time and the joined result
 * strings into text views, and, when samples are present, calls addWaveViews. addWaveViews splits
 * the sample array into segments of segmentSize points and calls addWaveView once per segment,
 * which appends one MultiEcgView strip to ll_img. initData and onClick do nothing.
 */
package com.lorletor.doctor.record;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.record.view.MultiEcgView;

public class EcgViewActivity extends BaseActivity {
    @ViewId(R.id.ll_img)
    private LinearLayout ll_img;
    /**
     * 心率值
     */
    private int heartRate;
    /**
     * RR间期
     */
    private int rrInterval;
    /**
     * QRS间期
     */
    private int qrsWidth;
    /**
     * 报告时间
     */
    private String reportTime;

    private short[] ecgData;
    private String[] results;
    private String testId;
    private int sampleRate ;
    /**
     * Each strip holds 600 samples. At the default 250 Hz sample rate that is 2.4 seconds per
     * strip.
     */
    private int segmentSize = 5 * 120;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_ecg_view;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        testId = getIntent().getStringExtra("testId");
        // This is null when the intent has no "data" extra; initView then adds no strips.
        ecgData = getIntent().getShortArrayExtra("data");
        results = getIntent().getStringArrayExtra("results");
        reportTime = getIntent().getStringExtra("time");
        rrInterval = getIntent().getIntExtra("RR",0);
        qrsWidth = getIntent().getIntExtra("QRS",0);
        heartRate = getIntent().getIntExtra("rate",0);
        // Falls back to 250 when the "hz" extra is absent. It is a divisor in addWaveView, so it
        // must be non-zero.
        sampleRate = getIntent().getIntExtra("hz",250);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcgViewActivity.this.finish();
            }
        });
        tvRate = (TextView) findViewById(R.id.tv_xl);
        tvRate.setText("" + heartRate);
        tvRr = (TextView) findViewById(R.id.tv_rr);
        tvRr.setText("" + rrInterval);
        tvQrs = (TextView) findViewById(R.id.tv_qrs);
        tvQrs.setText("" + qrsWidth);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setText(reportTime);
        tvResult = (TextView) findViewById(R.id.tv_result);
        // The results are joined with no separator, so {"A","B"} shows as "AB". A null array
        // leaves the text empty.
        String arr = "";
        for (int i = 0; results != null && i < results.length; i++) {
            arr += results[i];
        }
        tvResult.setText(arr);
        if (ecgData != null) {
            addWaveViews();
        }

    }

    @Override
    protected void initData() {

    }

    private ImageView backButton;

    private TextView tvRate;
    private TextView tvRr ;
    private TextView tvQrs;
    private TextView tvTime;
    private TextView tvResult;


    @Override
    public void onClick(View v) {

    }



    // 按每段 segmentSize 个点把心电数据分段，每段添加一个波形视图
    private void addWaveViews() {

        // This is a ceiling division: 1300 samples give 1300 / 600 = 2, and the remainder of 100
        // adds a third, partial strip.
        int count = ecgData.length / segmentSize;
        if (ecgData.length %( segmentSize) > 0)
            count++;
        for (int i = 0; i < count; i++) {
            addWaveView(i);
        }
    }

    private void addWaveView(int i) {
        // Each segment gets a fresh view. The display metrics are read again on every call.
        MultiEcgView mecgView = new MultiEcgView(currentActivity);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Strip height is scaled from a 640-pixel reference height. A 1280-pixel-high screen gives
        // 380 * 1280 / 640 = 760.
        int waveheight = 380 * screenHeight / 640;
        // All of this is integer arithmetic. With waveheight 760 at 250 Hz, the first argument is
        // 5 * 760 * 600 / 2000 = 1140.
        mecgView.setWaveParams(5 * waveheight * segmentSize / (sampleRate * 2 * 4),
                waveheight,true,1,sampleRate);
        // Only the last segment can be short. For 1300 samples, segment 2 takes indices 1200 to
        // 1299 instead of running past the end.
        if ((i + 1) * segmentSize > ecgData.length) {
            for (int j = segmentSize * i; j < ecgData.length; j++) {
                mecgView.addPoint(0, ecgData[j]);
            }
        } else {
            for (int j = segmentSize * i; j < (i + 1) * segmentSize; j++) {
                mecgView.addPoint(0, ecgData[j]);
            }
        }
        // Strips are appended in segment order, so they stack in the same order as the samples.
        ll_img.addView(mecgView);
    }
}
