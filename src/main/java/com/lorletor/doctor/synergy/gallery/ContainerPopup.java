/*
 * Builds a vertical list of text rows inside a white LinearLayout that serves as the popup's
 * content; rows appear in the order they are added.
 */
package com.lorletor.doctor.synergy.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 竖排文字菜单，各项点击交给调用方（由调用方关闭）
 */
public class ContainerPopup extends BasePopup {
    private final LinearLayout container;

    public ContainerPopup(Activity activity) {
        super(activity);
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        setContentView(container);
    }

    public void addTextItem(int textResId, View.OnClickListener listener) {
        addTextItem(container.getContext().getString(textResId), listener);
    }

    protected void addTextItem(CharSequence text, View.OnClickListener listener) {
        TextView item = new TextView(container.getContext());
        item.setText(text);
        // Padding is in raw pixels, not dp.
        item.setPadding(50, 35, 50, 35);
        item.setOnClickListener(listener);
        container.addView(item);
    }

    public void showAtView(View view) {
        // The view only supplies the window token: the popup is centred in that view's window, not
        // over the view itself.
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
