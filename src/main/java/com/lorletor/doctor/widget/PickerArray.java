/*
 * Single-wheel picker with cancel and submit buttons, inflated from view_pick_array. setData fills
 * the WheelView with KeyValue items, and the buttons forward to one OnPickerValueListener. Submit
 * passes the wheel's current selection; with no listener set, both buttons do nothing.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sellevan.wheelview.KeyValue;
import com.sellevan.wheelview.WheelView;
import com.lorletor.doctor.R;

import java.util.List;

public class PickerArray extends LinearLayout {

    private WheelView wheelView;
    private OnPickerValueListener listener;


    public PickerArray(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflated into this layout itself, so the ids below resolve among its own children.
        LayoutInflater.from(context).inflate(R.layout.view_pick_array, this);
        wheelView = (WheelView) findViewById(R.id.wv_array);

        findViewById(R.id.ViewPickerTimer_tvCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        findViewById(R.id.ViewPickerTimer_tvSubmit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // The selection is read at click time, so it reflects the wheel's latest
                    // position.
                    listener.onSubmit(wheelView.getSelectKeyValue());
                }
            }
        });
    }

    /**
     * 把选择项目放到原位
     **/
    public void reset() {
        wheelView.setupWheel();
    }

    /**
     * 设置显示的内容
     *
     * @param list
     */
    public void setData(List<KeyValue> list) {
        wheelView.setListData(list);
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnPickerValueListener(OnPickerValueListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks run from the button click handlers, on the UI thread.
     */
    public interface OnPickerValueListener {
        void onCancel();

        void onSubmit(KeyValue kv);
    }
}
