/*
 * Extends the web page screen with a floating menu: opening the MenuView shows a panel with two
 * actions, and closing it hides the panel. One action opens a chat with the patient, and the other
 * starts composing a care message for that patient. Both actions collapse the menu and hide the
 * panel first, and both read the patient from the intent's "userId" and "userName" extras.
 */
package com.lorletor.doctor.workbench;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.activity.WebViewActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.widget.MenuView;
import com.lorletor.doctor.workbench.bean.DoctorCareMessage;

public class ChaFangWebViewActivity extends WebViewActivity {

    @ViewId(R.id.ll_menu)
    LinearLayout linearLayout;
    @ViewId(R.id.menu)
    MenuView menuView;
    @ViewId(R.id.tv_contact_patient)
    TextView tvContactPatient;
    @ViewId(R.id.tv_send_guanhuai)
    TextView tvSendGuanhuai;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_chafang_webview;
    }

    @Override
    protected void initView() {
        super.initView();
        tvContactPatient.setOnClickListener(this);
        tvSendGuanhuai.setOnClickListener(this);
        // The action panel stays hidden until the menu reports that it is open.
        linearLayout.setVisibility(View.GONE);

        menuView.setOnMenuStatusChangeListener(new MenuView.OnMenuStatusChangeListener() {
            @Override
            public void onStatusChanged(boolean open) {
                if (open) {
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Calls the base class's click handling first, so its own views still respond.
        super.onClick(v);
        if (v == tvContactPatient) {
            linearLayout.setVisibility(View.GONE);
            menuView.collapse();
            Navigator.startPatientChat(this, getIntent().getStringExtra("userId"), null);
        } else if (v == tvSendGuanhuai) {
            linearLayout.setVisibility(View.GONE);
            menuView.collapse();
            DoctorCareMessage message = new DoctorCareMessage();
            // Builds a JSON array with one object; userId goes in without quotes and userName in
            // quotes, so userId 42 and name N give [{"userId":42,"userName":"N"}].
            message.userRemarks = "[{\"userId\":" + getIntent().getStringExtra("userId") + ",\"userName\":\"" + getIntent().getStringExtra("userName") + "\"}]";
            Navigator.startSetCareMessage(this, message, 0);
        }
    }
}
