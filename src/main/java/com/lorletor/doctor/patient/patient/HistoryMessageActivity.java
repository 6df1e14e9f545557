/*
 * Shows the chat history for the session named by the oppositeName intent extra in a ChatListView.
 * It listens on the chat library's RxBus to open and close a progress dialog. The subscription
 * sits in a CompositeSubscription that onDestroy releases.
 */
package com.lorletor.doctor.patient.patient;

import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.chat.ChatMessageAdapter;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.talbetix.imchat.chatview.ChatListView;
import com.talbetix.imchat.rxBus.Events;
import com.talbetix.imchat.rxBus.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HistoryMessageActivity extends BaseActivity{

    @ViewId(R.id.chatListView)
    ChatListView chatListView;

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_history_message;
    }

    @Override
    protected void initView() {
        headBar.setTitle("历史消息");
    }


    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

        // The extra may be absent, in which case null is passed on to setSession.
        String oppositeName = getIntent().getStringExtra("oppositeName");
        // Subscribing happens before the session is set, so progress events posted while the
        // history loads are delivered here.
        subscriptions.add(RxBus.getInstance().observe(2).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Events<?>>() {
            @Override
            public void call(Events<?> events) {
                // Code 204 opens the dialog and 205 closes it; every other code is ignored.
                switch (events.code) {
                    case 204:
                        ProgressDialogHelper.getInstance().show(currentActivity);
                        break;
                    case 205:
                        ProgressDialogHelper.getInstance().dismiss();
                        break;
                }
            }
        }));

        chatListView.setSession(oppositeName, new ChatMessageAdapter());

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing the composite also releases any subscription added to it later, so it
        // cannot be reused after this point.
        subscriptions.unsubscribe();
    }
}
