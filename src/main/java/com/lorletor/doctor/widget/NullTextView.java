/*
 * Text view whose setText(String) overload turns null or empty input into an empty string.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class NullTextView extends TextView {

    public NullTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NullTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CharSequence getText() {
        return super.getText();
    }

    /**
     * This is an overload, not an override: calls whose argument is typed as CharSequence reach
     * TextView.setText directly and skip this check.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            super.setText("", BufferType.NORMAL);
        } else {
            super.setText(text, BufferType.NORMAL);
        }
    }
}
