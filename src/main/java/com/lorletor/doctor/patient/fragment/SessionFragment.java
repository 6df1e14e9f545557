/*
 * Shows the doctor's IM sessions tagged DOCTOR_USER_GROUP in a RecyclerView and keeps them current
 * by listening to IMMessageManager. initData loads the manager's current sessions through
 * onSession, which filters by tag, diffs against the shown list and dispatches the changes to the
 * adapter. setupSwipe builds a RecyclerTouchListener for row taps and swipe options to mute,
 * delete or toggle stick on a session; it is attached in onResume and detached in onPause. A row
 * tap opens a patient chat either from the session's PatientExtension or after looking up the user
 * by IM group id.
 */
package com.lorletor.doctor.patient.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.patient.model.PatientExtension;
import com.lorletor.doctor.widget.ScrollToTopView;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.ui.RecyclerTouchListener;
import com.ixrelor.imkit.ui.session.DiffUtil;
import com.ixrelor.imkit.ui.session.SessionDiffCallback;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 功  能：医生 "消息" Tab fragment
 */
public class SessionFragment extends BaseFragment implements OnIMMessageListener{

    @ViewId(R.id.lv_session)
    private RecyclerView lvSession;

    @ViewId(R.id.scrollToTopView)
    private ScrollToTopView scrollToTopView;

    /**
     * Given to the adapter in initData and changed only in place (clear, addAll, remove), so the
     * object the adapter received is never replaced.
     */
    private List<SessionItem> sessions = new ArrayList<SessionItem>();
    /**
     * Scratch list for the next filtered result, cleared and refilled on each non-null onSession
     * call.
     */
    private List<SessionItem> filteredSessions = new ArrayList<SessionItem>();

    private SessionAdapter adapter = new SessionAdapter();

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        adapter.setSessions(sessions);
        lvSession.setHasFixedSize(true);
        lvSession.setLayoutManager(new LinearLayoutManager(getActivity()));
        scrollToTopView.setRecyclerView(lvSession);

        lvSession.setAdapter(adapter);

        IMMessageManager imMessageManager = IMMessageManager.getInstance();
        // Passing the manager's current sessions through onSession before registering fills the
        // list at once instead of waiting for the next update.
        onSession(imMessageManager.getSession());

        imMessageManager.setOnIMMessageListener(this);

        setupSwipe();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_patient_msg;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onMessage(MessageItem messageItem) {

    }

    @Override
    public void onMessageCallBack(MessageItem messageItem, int status) {

    }

    @Override
    public void onSession(List<SessionItem> sessions) {
        // Tags are compared ignoring case, so "doctor_user_group" is kept too. When the argument
        // is null the previous filtered list is reused, so the diff finds no change.
        if (sessions != null) {
            filteredSessions.clear();
            for (SessionItem sessionItem : sessions) {
                if ("DOCTOR_USER_GROUP".equalsIgnoreCase(sessionItem.getTag())) {
                    filteredSessions.add(sessionItem);
                }
            }
        }

        // The diff must run while this.sessions still holds the old rows; only after the updates
        // are dispatched is it refilled in place with the filtered rows.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new SessionDiffCallback(this.sessions, filteredSessions), true);
        result.dispatchUpdatesTo(adapter);

        this.sessions.clear();
        this.sessions.addAll(filteredSessions);
    }

    @Override
    public void onStatusChanged(String chatType) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getContext(), "page_patientFragment");

        // Adding on resume and removing on pause keeps touchListener attached only while the
        // fragment is visible; it is created in setupSwipe, so it must exist before onResume runs.
        lvSession.addOnItemTouchListener(touchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        lvSession.removeOnItemTouchListener(touchListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling onSession on a destroyed fragment.
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
    }

    private RecyclerTouchListener touchListener;
    private void setupSwipe(){
        touchListener = new RecyclerTouchListener(getActivity(), lvSession);
        touchListener
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        handleRowClick(position);
                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {

                    }
                });
        touchListener
                .setSwipeOptionViews(R.id.tv_notify, R.id.tv_stick, R.id.tv_del)
                .setSwipeable(R.id.rel_content, R.id.ll_menu, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, final int position) {
                        // position indexes the same sessions list the adapter displays.
                        SessionItem sessionItem = sessions.get(position);
                        if (viewID == R.id.tv_notify) {
                            // Mute flips 1 to 0 and any other value to 1; the new value goes to
                            // the server with no listener, is saved locally, and the row is
                            // redrawn.
                            if (sessionItem.getMuteNotification() == 1) {
                                sessionItem.setMuteNotification(0);
                            } else {
                                sessionItem.setMuteNotification(1);
                            }

                            DiscussionGroupApi.getInstance().setMessageNotify(null, sessionItem.getOppositeName(), sessionItem.getMuteNotification());

                            sessionItem.save();

                            adapter.notifyItemChanged(position);
                        } else if (viewID == R.id.tv_del) {

                            // The list and adapter are updated first and the server is then called
                            // with a null listener, so the row is gone whatever the server
                            // answers.
                            String targetUserId = sessionItem.getOppositeName();
                            sessions.remove(position);
                            adapter.notifyItemRemoved(position);
                            IMNewApi.getInstance().deleteOneSession(null, targetUserId);

                        } else if (viewID == R.id.tv_stick){
                            
                            // Stick sends "0" when getStick() is above 0 and "1" otherwise; the
                            // local item is not changed here, and only a failed result shows the
                            // server's message.
                            IMNewApi.getInstance().updateSessionStick(new OnResponseListener() {
                                @Override
                                public boolean isDisable() {
                                    return false;
                                }

                                @Override
                                public void onResponse(Object response, String reqTime, boolean isSucc) {
                                    BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(response.toString(), BasePOJO.class);
                                    if (!basePOJO.isResultSuccess()) {
                                        ToastUtil.show(basePOJO.getMessage());
                                    }
                                }
                            }, sessionItem.getOppositeName(), sessionItem.getStick()>0 ? "0" : "1");
                        }
                    }
                });
    }

    private void handleRowClick(int position) {
        // Sessions with an extension open the chat by its pId, and nothing opens if the extension
        // cannot be parsed or pId is null; sessions without one need the server lookup in
        // openChatWithGroup. The stats event is recorded on every click, including ones that open
        // nothing.
        SessionItem sessionItem = sessions.get(position);

        if (sessionItem.getExtension() != null) {
            PatientExtension extensionEntity = sessionItem.getExtensionEntity(PatientExtension.class);
            if (extensionEntity != null) {
                String pId = extensionEntity.getpId();

                if (pId != null) {
                    Navigator.startPatientChat(context, pId, sessionItem.getOppositeName());
                }
            }
        } else {
            openChatWithGroup(sessionItem);
        }

        ActionStats.collectEvent("1", "消息列表_会话消息");
    }
    
    private void openChatWithGroup(final SessionItem item){
        // Looks up by the session's opposite name; empty data or a missing USER_ID shows a failure
        // toast instead of opening the chat.
        UserApi.getUserByImGroupId(new ApiCallback(context) {
            @Override
            protected void onSuccess(String data, String flag, String msg) {
                if (!TextUtils.isEmpty(data)) {
                    String userId = JsonUtils.getJsonString(data, "USER_ID");
                    if (TextUtils.isEmpty(userId)){
                        ToastUtil.show("获取数据失败");
                    } else {
                        Navigator.startPatientChat(context, userId, item.getOppositeName());
                    }
                } else {
                    ToastUtil.show("获取数据失败");
                }
            }
        }, item.getOppositeName());
    }
}
