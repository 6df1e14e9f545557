/*
 * Shows a small focusable popup with two text choices. Tapping the person choice opens the
 * care-message screen through Navigator with an empty string and 0. Tapping the group choice does
 * the same with 1. The popup closes after either tap.
 */
package com.lorletor.doctor.workbench;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.Navigator;

public class SendCarePopupWindow extends PopupWindow implements View.OnClickListener {

    private final View contentView;
    private Context context;
    private TextView personView;
    private TextView groupView;

    public SendCarePopupWindow(Context context) {
        super(context);
        this.context = context;
        // Inflating with a null parent ignores the root's layout_ attributes, so the popup size
        // comes only from the WRAP_CONTENT values set in setupPopup.
        contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_send_care, null);
        setupPopup();

        personView = ((TextView) contentView.findViewById(R.id.tv_person));
        groupView = ((TextView) contentView.findViewById(R.id.tv_group));

        personView.setOnClickListener(this);
        groupView.setOnClickListener(this);
    }

    private void setupPopup() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background drawable, even a transparent one, together with focusable lets the popup be
        // dismissed by the back key or a touch outside it.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }


    @Override
    public void onClick(View view) {
        // Views are matched by identity against the two stored references, so only these two
        // registered views take a branch.
        if (view == personView) {
            Navigator.startSetCareMessageById(context, "", 0);
        } else if (view == groupView) {
            Navigator.startSetCareMessageById(context, "", 1);
        }
        // Runs after either branch, so the popup is gone by the time the next screen appears.
        dismiss();
    }
}
