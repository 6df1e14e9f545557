/*
 * Chat screen that keeps WorkChatActivity's view setup and then hides the header bar's right-hand
 * layout.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.view.View;

import com.lorletor.doctor.chat.WorkChatActivity;

public class ChatPersonActivity extends WorkChatActivity {
    @Override
    protected void initView() {
        super.initView();
        headBar.getRightLayout().setVisibility(View.GONE);
    }
}
