/*
 * Shows the instant-messaging session list in a RecyclerView and keeps it in step with the session
 * manager. initData loads the current sessions and registers the fragment as the manager's
 * listener, which then calls onSession with each new list. onSession filters that list, puts one
 * work-task entry first and applies the change to the adapter through a diff. Rows open the
 * matching screen on tap and offer mute and delete actions on swipe. The touch listener is
 * attached only between onResume and onPause, and the message listener is removed in onDestroy.
 */
package com.lorletor.doctor.synergy.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.ui.RecyclerTouchListener;
import com.ixrelor.imkit.ui.session.DiffUtil;
import com.ixrelor.imkit.ui.session.SessionDiffCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements OnIMMessageListener{

    @ViewId(R.id.lv_session)
    private RecyclerView lvSession;
    /**
     * Rows the adapter currently shows, in display order; the tap and swipe handlers index into it
     * with adapter positions.
     */
    private List<SessionItem> sessions=new ArrayList<>();
    /**
     * Working list built by onSession; after each call it holds the same items as sessions, which
     * is why the delete handler removes the same position from both.
     */
    private List<SessionItem> displaySessions=new ArrayList<>();
    private MessageListAdapter sessionAdapter = new MessageListAdapter();
    private RecyclerTouchListener touchListener;



    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // The adapter gets sessions before any data arrives; onSession refills that list in place
        // rather than replacing it.
        sessionAdapter.setItems(sessions);
        lvSession.setLayoutManager(new LinearLayoutManager(getActivity()));
        lvSession.setAdapter(sessionAdapter);

        IMMessageManager mmgr = IMMessageManager.getInstance();
        // Loads the sessions the manager already holds before registering, so the list fills
        // without waiting for a callback.
        onSession(mmgr.getSession());
        mmgr.setOnIMMessageListener(this);
        initTouchListener();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_synergy_msg;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }



    private void initTouchListener() {

        touchListener=new RecyclerTouchListener(getActivity(),lvSession);
        touchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                openSession(position);
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });
        // Row 0 holds the work-task entry that onSession puts first, so it gets no swipe menu.
        touchListener.setUnSwipeableRows(0)
                .setSwipeOptionViews(R.id.tv_notify, R.id.tv_del)
                .setSwipeable(R.id.rel_content, R.id.ll_menu1, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {

                        SessionItem item = sessions.get(position);

                        if(viewID==R.id.tv_notify){
                            // Toggles mute: 1 becomes 0 and any other value becomes 1; the new
                            // value goes to setMessageNotify, is saved locally, and the row is
                            // redrawn.
                            if(item.getMuteNotification()==1){
                                item.setMuteNotification(0);
                            }else{
                                item.setMuteNotification(1);
                            }
                            DiscussionGroupApi.getInstance()
                                    .setMessageNotify(null, item.getOppositeName(),
                                            item.getMuteNotification());
                            item.save();
                            sessionAdapter.notifyItemChanged(position);
                        }else if(viewID==R.id.tv_del){
                            String oppositeName=item.getOppositeName();
                            // Removed from both lists at the same position because they hold the
                            // same items in the same order.
                            sessions.remove(position);
                            displaySessions.remove(position);
                            sessionAdapter.notifyItemRemoved(position);
                            IMNewApi.getInstance().deleteOneSession(null,oppositeName);
                        }
                    }

        });

    }

    private void openSession(int position){
        SessionItem session = sessions.get(position);
        // Marks the session's messages read before navigating; work-task and relation entries open
        // their own screens, and any other session opens a chat.
        IMMessageManager.getInstance().readMessageAndUpdateSession(session.getOppositeName());
        if (UserApplication.isWorkTaskItem(session)) {
            SynergyNavigator.startTaskMessage(getActivity());
        } else if (UserApplication.isRelationItem(session)) {
            SynergyNavigator.startFriendVerify(getActivity());
        } else {
            SynergyNavigator.startWorkChat(getActivity(), session);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getContext(),"page_synergyFragment");
        // Attached on resume and removed on pause, so taps and swipes are handled only while the
        // fragment is resumed.
        lvSession.addOnItemTouchListener(touchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        lvSession.removeOnItemTouchListener(touchListener);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMessage(MessageItem item) {

    }

    @Override
    public void onMessageCallBack(MessageItem item, int errorCode) {

    }

    @Override
    public void onSession(List<SessionItem> result) {
        // A null result skips filtering and leaves displaySessions as it was, but the diff below
        // still runs.
        if (result != null) {
            displaySessions.clear();
            List<SessionItem> taskList = new ArrayList<SessionItem>();
            for (SessionItem item : result) {
                // Work-task items go to a separate list, skipping equal ones already collected;
                // only the first of them is shown.
                if (UserApplication.isWorkTaskItem(item)
                        && !taskList.contains(item)) {
                    taskList.add(item);
                } else if ("DOCTOR_USER_GROUP".equalsIgnoreCase(item.getTag())
                        || item.getOppositeName().equalsIgnoreCase("PUSH@SYS")) {
                    // 不显示这些会话
                } else {
                    displaySessions.add(item);
                }
            }
            // With no work-task session, a placeholder whose only field is the work-task app name
            // keeps the top row present; a result of [chat A, chat B] displays as [placeholder,
            // chat A, chat B].
            if (taskList.isEmpty()) {
                SessionItem taskItem = new SessionItem();
                taskItem.setOppositeName(UserApplication.workTaskAppName);
                taskList.add(taskItem);
            }
            displaySessions.add(0, taskList.get(0));
        }
        // The diff compares the old rows still in sessions with the new displaySessions, so
        // sessions must be refilled only after the updates are dispatched.
        DiffUtil.calculateDiff(new SessionDiffCallback(sessions, displaySessions), true).dispatchUpdatesTo(sessionAdapter);

        sessions.clear();
        sessions.addAll(displaySessions);

    }

    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the manager stops calling a destroyed
        // fragment.
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
    }
}
