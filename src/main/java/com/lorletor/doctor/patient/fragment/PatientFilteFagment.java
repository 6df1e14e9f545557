/*
 * Displays a patient list that the host passes in through `setPatients`, with a loading layout and
 * an empty-state label. Tapping a row opens that patient's chat, but only when the user holds the
 * "HZDA"/"FF"/"VIEW" permission. The swipe menu's attention action toggles the follow state on the
 * server, updates `PatientFilterCache`, and posts a `PatientHolder` on `RxBus`. The `RxBus`
 * subscription made in `initViews` receives those events on the main thread and updates the
 * adapter's row. The touch listener is attached in `onResume` and removed in `onPause`, while the
 * subscription lasts until `onDestroy`.
 */
package com.lorletor.doctor.patient.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.event.PatientHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.adapter.PatientFilterAdapter;
import com.lorletor.doctor.patient.adapter.RecyclerTouchListener;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.synergy.base.BaseFragment;
import com.lorletor.doctor.widget.ScrollToTopView;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 功能描述：过滤之后的  patientFragment
 */

public class PatientFilteFagment extends BaseFragment {
    @ViewId(R.id.tv_no_result)
    private TextView mTvNoResult;

    @ViewId(R.id.tv_no_patient)
    private TextView mTvNoPatient;
    @ViewId(R.id.recy)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.layout_loading)
    private LinearLayout layoutLoading;
    @ViewId(R.id.scrollToTopView)
    private ScrollToTopView scrollToTopView;
    /**
     * Null until the first `setPatients` call. The click listeners and the subscriber all go
     * through it.
     */
    private PatientFilterAdapter patientAdapter;
    private RecyclerTouchListener touchListener;
    private RecyclerTouchListener.OnItemClickListener itemClickListener = new RecyclerTouchListener.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Any exception thrown while looking up the patient or the permission ends in a
            // data-error toast rather than propagating.
            try {
                PatientWithFilte patient = patientAdapter.getPatient(position);
                // The permission is checked on every tap. A row with no patient behind it does
                // nothing.
                if (UserSession.getUserInfo().userPermission.getValueByName("HZDA", "FF", "VIEW")) {
                    if (patient != null) {
                        Navigator.startPatientChat(getActivity(), patient.userId + "", null);
                    }
                } else {
                    ToastUtil.show(getActivity().getString(R.string.no_user_permission));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity().getString(R.string.data_err));
            }
        }

        @Override
        public void onChildViewClick(int viewId, int position) {

        }
    };


    private RecyclerTouchListener.MenuClickListener itemChildClickListener = new RecyclerTouchListener.MenuClickListener() {

        @Override
        public void onMenuClick(int actionId, final int position) {
            // Kept final so the callback below updates the same object it was called for.
            final PatientWithFilte patient = patientAdapter.getPatient(position);
            // `tv_attention` is the only menu id registered in `initData`, so it is the only
            // action handled.
            switch (actionId) {
                case R.id.tv_attention://关注
                    PatientApi.attentionPatient(new LoadingCallback(getActivity()) {
                        // This two-argument overload leaves the status, cache and list unchanged.
                        @Override
                        public void onError(String message, String state) {
                        }

                        // The status flips between 1 and 2. The request flag was computed from the
                        // status before the change: a status of 1 sends "N" and any other value
                        // sends "Y". For example, 1 sends "N" and then becomes 2.
                        @Override
                        public void onError(String message, String state, String errno) {
                            // 更新缓存数据
                            PatientFilterCache.getInstance().updateAttentionStatus(patient.userId + "",
                                    patient.attentionStatus == 1 ? 2 : 1);
                            // The cache is updated before the object is changed. Both expressions
                            // read the old status, so swapping the two lines would store the old
                            // value in the cache.
                            patient.attentionStatus = patient.attentionStatus == 1 ? 2 : 1;
                            // 刷新界面数据
                            RxBus.getInstance().post(new PatientHolder(patient));
                        }
                    }, currentUser.staff.staffId, patient.userId, patient.attentionStatus == 1 ? "N" : "Y");
                    break;
            }
        }
    };
    /**
     * 监听关注按钮状态改变事件
     */
    private Subscription subscription;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initViews() {
        //观察者Rxjava
        subscription = RxBus.getInstance().observe(PatientHolder.class).map(new Func1<PatientHolder, PatientWithFilte>() {
            @Override
            public PatientWithFilte call(PatientHolder patientHolder) {
                return patientHolder.patient;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PatientWithFilte>() {
                    // Delivered on the main thread through `observeOn`, so views can be touched
                    // here. Events that arrive before the first `setPatients` call are dropped
                    // because the adapter is still null.
                    @Override
                    public void call(PatientWithFilte patient) {
                        if (patientAdapter != null) {
                            // 关注成功提示
                            if (isVisible()) {
                                // The message follows the status after the toggle: 1 shows 关注成功,
                                // anything else shows 取消关注成功. It is shown only while this fragment
                                // is visible.
                                ToastUtil.show(patient.attentionStatus == 1 ? "关注成功" : "取消关注成功");
                            }
                            patientAdapter.updatePatient(patient);
                            // The empty label is recomputed from the adapter's count after the
                            // update.
                            if (patientAdapter.getItemCount() > 0) {
                                mTvNoPatient.setVisibility(View.GONE);
                            } else {
                                mTvNoPatient.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

    }

    @Override
    protected void initData() {
        mTvNoPatient.setText("没有相关用户");
        LinearLayoutManager layoutManagerRight = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManagerRight);
        mRecyclerView.setHasFixedSize(true);
        // 返回顶部控件设置
        scrollToTopView.setRecyclerView(mRecyclerView);
        // Built here but attached only in `onResume` and detached in `onPause`, so rows react to
        // touch only while the fragment is resumed.
        touchListener = new RecyclerTouchListener(getActivity(), mRecyclerView);
        touchListener
                .setOnItemClickListener(itemClickListener)
                .setMenuViewIds(R.id.tv_attention)
                .setSwipeMenu(R.id.layout_patientcontent, R.id.ll_menu, itemChildClickListener);
    }

    /**
     * 设置过滤后的患者列表
     */
    public void setPatients(List<PatientWithFilte> list) {
        // Both loading calls run within this one synchronous call, so the method always returns
        // with the loading layout hidden and the list visible.
        showLoading();
        // A null or empty list shows the empty label, but the list is still handed to the adapter.
        if (list == null || list.size() < 1) {
            mTvNoPatient.setVisibility(View.VISIBLE);
        } else {
            mTvNoPatient.setVisibility(View.GONE);
        }
        // The adapter is created on the first call. Later calls swap its data and redraw every
        // row.
        if (patientAdapter == null) {
            patientAdapter = new PatientFilterAdapter(getContext(), list);
            mRecyclerView.setAdapter(patientAdapter);
        } else {
            patientAdapter.setPatients(list);
            patientAdapter.notifyDataSetChanged();
        }
        hideLoading();
    }

    public void showLoading() {
        layoutLoading.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        layoutLoading.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        mRecyclerView.removeOnItemTouchListener(touchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRecyclerView.addOnItemTouchListener(touchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the `RxBus` stream so it stops delivering events to this fragment after it is
        // destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
