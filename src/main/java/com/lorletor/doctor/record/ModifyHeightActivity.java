/*
 * Lets the user pick a height in centimetres from a value picker and reports it back in the
 * "height_cm" result extra. The incoming "height_cm" becomes the start value when it is 1 to 250,
 * otherwise 160 is kept; the picker offers 20 to 250. Each change rewrites the result intent, and
 * save only finishes, so the caller receives the last picked value with RESULT_CANCELED.
 */
package com.lorletor.doctor.record;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.record.view.PickValueView;

public class ModifyHeightActivity extends BaseActivity {
    @ViewId(value = R.id.tv_height)
    private TextView tvHeight;
    @ViewId(value = R.id.tv_save)
    private TextView tvSave;
    @ViewId(R.id.writeWeight_pickHeight)
    private PickValueView mPickHeight;

    private Integer[] heightOptions;

    private Intent resultIntent;

    private final int minHeight = 20;
    private final int maxHeight = 250;

    // 默认身高:160cm
    private int height = 160;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_modify_height;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        resultIntent = new Intent();
        headBar.setTitle("个人信息");
        tvSave.setOnClickListener(this);

        int h = getIntent().getIntExtra("height_cm", -1);
        if (h > 0 && h < maxHeight + 1) {
            height = h;
        }
        tvHeight.setText(height + "");
        resultIntent.putExtra("height_cm", height);
        currentActivity.setResult(RESULT_CANCELED, resultIntent);


        // 250 - 20 + 1 = 231 entries with index i holding 20 + i, e.g. index 140 holds 160.
        heightOptions = new Integer[maxHeight - minHeight + 1];
        for (int i = 0; i < heightOptions.length; i++) {
            heightOptions[i] = minHeight + i;
        }

        mPickHeight.setValues(heightOptions, Integer.valueOf(height));
        mPickHeight.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(PickValueView view,
                                          Object newValue, Object left, Object right) {

                // The picker was given Integer values, so the new value casts back to Integer.
                height = (Integer) newValue;
                tvHeight.setText(height + "");
                resultIntent.putExtra("height_cm", height);
                currentActivity.setResult(RESULT_CANCELED, resultIntent);
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                //保存
                currentActivity.finish();
                break;
        }
    }
}
