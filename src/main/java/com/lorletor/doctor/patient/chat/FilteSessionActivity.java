/*
 * Shows the chat sessions in one patient category, chosen by the selectPosition intent extra (0 to
 * 5), which also picks the title. initData subscribes to IM bus events with code 100 and filters
 * their session list with filterByClassify on an io thread. The result is shown on the main
 * thread, and then IMMessageManager.notifySession is called. Tapping a row opens a chat with that
 * session's opposite name. Swipe options toggle notification muting, delete a session, or change
 * its stick flag through the IM APIs. The row touch listener is attached only between onResume and
 * onPause.
 */
package com.lorletor.doctor.patient.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.patient.fragment.SessionAdapter;
import com.lorletor.doctor.patient.model.PatientExtension;
import com.lorletor.doctor.widget.ScrollToTopView;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.rxjava.IMBus;
import com.ixrelor.imkit.rxjava.IMEvents;
import com.ixrelor.imkit.ui.RecyclerTouchListener;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FilteSessionActivity extends BaseActivity {
    /**
     * Holds the session subscription so onDestroy can end it and no updates reach a destroyed
     * view.
     */
    private rx.subscriptions.CompositeSubscription disposables = new rx.subscriptions.CompositeSubscription();

    private SessionAdapter adapter = new SessionAdapter();
    /**
     * Rows in display order; positions reported by the touch listener index into this list.
     */
    private List<SessionItem> sessionItems = new ArrayList<>();

    @ViewId(R.id.lv_session)
    private RecyclerView lvSession;
    @ViewId(R.id.scrollToTopView)
    private ScrollToTopView scrollToTopView;


    private RecyclerTouchListener touchListener;

    @ViewId(R.id.defaultPageView)
    View defaultPageView;

    /**
     * Category index from the intent, default 0, that filterByClassify matches each session
     * against.
     */
    private int selectPosition;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_filte_session;
    }

    @Override
    protected void initView() {
        // A value outside 0 to 5 keeps the default title, and because filterByClassify adds no
        // session for it, the default page appears.
        selectPosition = getIntent().getIntExtra("selectPosition", 0);
        if (selectPosition == 0) {
            headBar.setTitle("集团VIP");
        } else if (selectPosition == 1) {
            headBar.setTitle("集团中层");
        } else if (selectPosition == 2) {
            headBar.setTitle("集团普通");
        } else if (selectPosition == 3) {
            headBar.setTitle("个人套餐");
        } else if (selectPosition == 4) {
            headBar.setTitle("个人免费");
        }else if (selectPosition == 5) {
            headBar.setTitle("个人单项");
        }

        // 让RecyclerView有最好的性能
        lvSession.setHasFixedSize(true);
        lvSession.setLayoutManager(new LinearLayoutManager(this));
        scrollToTopView.setRecyclerView(lvSession);
        adapter.setSessions(sessionItems);
        lvSession.setAdapter(adapter);

        touchListener = new RecyclerTouchListener(this, lvSession);
        touchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                // position indexes sessionItems, which the event subscription clears and refills
                // on every update.
                String oppositeName = sessionItems.get(position).getOppositeName();
                Navigator.startChat(currentActivity, oppositeName);
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {
            }
        });
        touchListener.setSwipeOptionViews(R.id.tv_notify, R.id.tv_stick, R.id.tv_del).setSwipeable(R.id.rel_content, R.id.ll_menu, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
            @Override
            public void onSwipeOptionClicked(int viewID, int position) {
                // 屏蔽/启动聊天信息
                SessionItem item = sessionItems.get(position);
                // Mute flips between 1 and 0. The server is told, the item is saved locally and
                // the row is redrawn, without waiting for a reply.
                if (viewID == R.id.tv_notify) {
                    if (item.getMuteNotification() == 1) {
                        item.setMuteNotification(0);
                    } else {
                        item.setMuteNotification(1);
                    }
                    DiscussionGroupApi.getInstance().setMessageNotify(null, item.getOppositeName(), item.getMuteNotification());
                    item.save();
                    adapter.notifyItemChanged(position);
                } else if (viewID == R.id.tv_del) { // 删除会话
                    // The name is read before the item leaves the list, since the server delete
                    // needs it afterwards.
                    String oppositeName = item.getOppositeName();
                    sessionItems.remove(position);
                    adapter.notifyItemRemoved(position);
                    IMNewApi.getInstance().deleteOneSession(null, oppositeName);
                } else if (viewID == R.id.tv_stick) {
                    // A stick value of 0 or below becomes 1 and any positive value becomes 0, sent
                    // as the string "1" or "0". The local item and row are not changed here.
                    int stick = 0;
                    if (item.getStick() <= 0) {
                        stick = 1;
                    }
                    IMNewApi.getInstance().updateSessionStick(new OnResponseListener() {
                        @Override
                        public boolean isDisable() {
                            return false;
                        }

                        @Override
                        public void onResponse(Object req, String opposite, boolean result) {
                            BasePOJO pojo = TTJSONUtil.convertJsonToCommonObj(req.toString(), BasePOJO.class);
                            // Only a failed result gives feedback, as a toast with the server's
                            // message.
                            if (!pojo.isResultSuccess()) {
                                ToastUtil.show(pojo.getMessage());
                            }

                        }
                    }, item.getOppositeName(), stick + "");
                }
            }
        });
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        // The dialog is dismissed by the first list that reaches the subscriber.
        ProgressDialogHelper.getInstance().show(FilteSessionActivity.this);
        disposables.add(IMBus.getInstance().toObserverable(2).filter(new Func1<IMEvents<?>, Boolean>() {
            @Override
            public Boolean call(IMEvents<?> action) {
                return action.code == 100;
            }
        }).map(new Func1<IMEvents<?>, List<SessionItem>>() {
            @Override
            public List<SessionItem> call(IMEvents<?> action) {
                // The event content is cast unchecked to a session list, then narrowed to this
                // page's category.
                List<SessionItem> sessions = (List<SessionItem>) action.content;
                return filterByClassify(sessions);

            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<SessionItem>>() {
            @Override
            public void call(List<SessionItem> sessionEntities) {
                ProgressDialogHelper.getInstance().dismiss();
                // An empty filtered list shows the default page instead of rows.
                if (sessionEntities.size() == 0) {
                    defaultPageView.setVisibility(View.VISIBLE);
                } else {
                    defaultPageView.setVisibility(View.GONE);
                }
                // The list is refilled in place and the adapter redraws every row.
                sessionItems.clear();
                sessionItems.addAll(sessionEntities);
                adapter.notifyDataSetChanged();
            }
        }));

        IMMessageManager.getInstance().notifySession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.unsubscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so rows respond only while the activity is in front and the
        // listener is never added twice.
        lvSession.removeOnItemTouchListener(touchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        lvSession.addOnItemTouchListener(touchListener);
    }

    // 按集团等级或个人分类筛选出与当前页面对应的会话
    private List<SessionItem> filterByClassify(List<SessionItem> sessions) {
        // Only sessions tagged DOCTOR_USER_GROUP, in any case, that have an extension are
        // considered. When isBlocService is 0, classify 2 or 4 maps to position 3, classify 3 to
        // position 4 and classify 5 to position 5. When isBlocService is 1, blocRank 3 maps to
        // position 0, blocRank 2 to position 1 and blocRank 1 to position 2. For example, a
        // session with isBlocService 1 and blocRank 2 is kept only when selectPosition is 1, and
        // any other combination is dropped.
        List<SessionItem> items = new ArrayList<>();
        for (SessionItem item : sessions) {
            if ("DOCTOR_USER_GROUP".equalsIgnoreCase(item.getTag())) {
                PatientExtension extension = item.getExtensionEntity(PatientExtension.class);
                if (extension != null) {
                    if (extension.getIsBlocService() == 0) {
                        if (extension.getClassify() == 2 || extension.getClassify() == 4) {
                            if(selectPosition == 3){
                                items.add(item);
                            }
                        }else if(extension.getClassify() == 3){
                            if(selectPosition == 4){
                                items.add(item);
                            }
                        } else if (extension.getClassify() == 5) {
                            if( selectPosition == 5){
                                items.add(item);
                            }
                        }
                    }else if (extension.getIsBlocService() == 1) {
                        if( extension.getBlocRank() == 1){
                            if (selectPosition == 2){
                                items.add(item);
                            }
                        }else if( extension.getBlocRank() == 2){
                            if (selectPosition == 1){
                                items.add(item);
                            }
                        }else if(extension.getBlocRank() == 3){
                            if (selectPosition == 0){
                                items.add(item);
                            }
                        }
                    }
                }
            }
        }
        return items;
    }
}
