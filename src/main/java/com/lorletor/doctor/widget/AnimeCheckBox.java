/*
 * CheckBox that reports check changes through its own single-method listener interface.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 开关勾选框，勾选变化回调 CheckChangeListener
 */
public class AnimeCheckBox extends CheckBox {

    public AnimeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckChangeListener(final CheckChangeListener listener) {
        // A CompoundButton keeps one such listener, so this replaces any set before. listener must
        // be non-null, and programmatic setChecked calls also trigger it.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckChanged(isChecked);
            }
        });
    }

    public interface CheckChangeListener {
        void onCheckChanged(boolean isChecked);
    }
}
