/*
 * Shows a patient list in a pinyin-indexed layout with a swipe-out follow menu, and keeps that
 * list in step with follow and unfollow actions. The list arrives either through newInstance,
 * before the view exists, or through setPatients, after it exists. onViewCreated then binds this
 * instance's list, or the shared static list when the instance has none. Tapping the follow item
 * calls PatientApi. On success it updates PatientFilterCache and the entity, then posts a
 * PatientHolder on RxBus. The subscription made in initViews receives that event and has the
 * adapter update the row. The swipe touch listener is attached in onResume and detached in
 * onPause, and the subscription is released in onDestroy.
 */
package com.lorletor.doctor.patient.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.event.PatientHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.adapter.PatientIndexAdapter;
import com.lorletor.doctor.patient.adapter.RecyclerTouchListener;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.synergy.base.BaseFragment;
import com.lorletor.doctor.widget.ScrollToTopView;
import com.lorletor.doctor.widget.indexableLayout.IndexableAdapter;
import com.lorletor.doctor.widget.indexableLayout.IndexableLayout;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用户列表
 */
public class PatientIndexFragment extends BaseFragment {
    @ViewId(R.id.indexableLayout)
    private IndexableLayout indexableLayout;
    @ViewId(R.id.layout_loading)
    private LinearLayout layoutLoading;
    @ViewId(R.id.tv_no_patient)
    private TextView mTvNoPatient;
    @ViewId(R.id.scrollToTopView)
    private ScrollToTopView scrollToTopView;
    /**
     * Built lazily by whichever of setPatients or onViewCreated runs first; later calls reuse the
     * same adapter, so the item click listener is attached only once.
     */
    private PatientIndexAdapter adapter;
    /**
     * Swipe-menu touch listener on the index list; added to the layout in onResume and removed in
     * onPause.
     */
    private RecyclerTouchListener touchListener;
    /**
     * Holds the RxBus subscription made in initViews so onDestroy can release it.
     */
    private Subscription subscription;
    /**
     * All instances share this list. newInstance and setPatients overwrite it; onViewCreated
     * binds this instance's own list and only falls back to this one when that is unset.
     */
    static List<PatientWithFilte> patients;
    private List<PatientWithFilte> mPatients;

    /**
     * Stores the list in both the static field and the new instance, so onViewCreated can bind it
     * later even though the view does not exist yet.
     */
    public static PatientIndexFragment newInstance(List<PatientWithFilte> patientWithFiltes) {
        patients = patientWithFiltes;
        PatientIndexFragment fragment = new PatientIndexFragment();
        fragment.mPatients = patientWithFiltes;
        return fragment;

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_indexlist;
    }

    @Override
    protected void initViews() {
        // Receives every PatientHolder posted on the bus, including the one posted by this
        // fragment's own follow action, and keeps only its patient.
        subscription = RxBus
                .getInstance()
                .observe(PatientHolder.class)
                .map(new Func1<PatientHolder, PatientWithFilte>() {
                    @Override
                    public PatientWithFilte call(PatientHolder holder) {
                        return holder.patient;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<PatientWithFilte>() {
                    @Override
                    public void call(final PatientWithFilte patient) {
                        // An event that arrives before any adapter exists is dropped; the row is
                        // simply shown with its state from the next data load.
                        if (adapter != null) {
                            adapter.updatePatient(patient, new IndexableAdapter.DataLoadCallback<PatientWithFilte>() {
                                @Override
                                public void onLoaded(List<PatientWithFilte> patientWithFiltes) {
                                    // The isAdded check keeps the toast from firing once the
                                    // fragment has left its activity.
                                    if (PatientIndexFragment.this.isAdded()) {
                                        // The sender flips attentionStatus before posting, so 1
                                        // here means the patient is now followed, for example 2
                                        // flipped to 1 shows the follow-success text.
                                        ToastUtil.show(patient.attentionStatus == 1 ? "关注成功" : "取消关注成功");
                                    }
                                    // The empty label follows the list the adapter hands back
                                    // after the update, not the list this fragment stored.
                                    if (patientWithFiltes == null || patientWithFiltes.size() < 1) {
                                        mTvNoPatient.setVisibility(View.VISIBLE);
                                    } else mTvNoPatient.setVisibility(View.GONE);
                                    if (touchListener != null) {
                                        // Closes any row left swiped open, so the menu does not
                                        // stay open over a row whose follow state just changed.
                                        touchListener.closeSwipedRow(new RecyclerTouchListener
                                                .OnSwipeListener() {
                                            @Override
                                            public void onOpen() {

                                            }

                                            @Override
                                            public void onClose() {

                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }


                });


    }

    public void showLoading() {
        indexableLayout.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
    }

    public void showList() {
        indexableLayout.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.GONE);
    }


    /**
     * Needs the view to exist, since it touches indexableLayout at once. The loading view stays up
     * until the adapter's load callback runs showList. Writing the static field also changes what
     * other instances fall back to.
     */
    public void setPatients(List<PatientWithFilte> patientList) {
        showLoading();
        patients = patientList;
        mPatients = patientList;
        if (adapter == null) {
            adapter = new PatientIndexAdapter(getActivity());
            indexableLayout.setAdapter(adapter);
            adapter.setOnItemClickListener(itemListener);
        }
        if (patientList == null || patientList.size() < 1) {
            mTvNoPatient.setVisibility(View.VISIBLE);
        } else mTvNoPatient.setVisibility(View.GONE);
        // Creates the touch listener only if none exists yet; unlike onViewCreated, this path does
        // not call setClickable(false).
        if (touchListener == null) {
            touchListener = indexableLayout.createTouchListener(getActivity());
            touchListener.setMenuViewIds(new Integer[]{R.id.tv_attention}).setSwipeMenu(R.id.layout_patientcontent, R.id.ll_menu, new RecyclerTouchListener.MenuClickListener() {
                @Override
                public void onMenuClick(int viewId, int position) {

                }

            });
        }
        // showList runs only from this callback, so the loading view covers the list until the
        // adapter has finished taking the data.
        adapter.setDatas(patientList, new IndexableAdapter.DataLoadCallback<PatientWithFilte>() {
            @Override
            public void onLoaded(List<PatientWithFilte> patientWithFiltes) {

                showList();
            }

        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the empty-state text before any list is bound, so the label is ready when
        // visibility is decided below.
        mTvNoPatient.setText("没有相关用户");
        showLoading();
        if (adapter == null) {
            adapter = new PatientIndexAdapter(getActivity());
            indexableLayout.setAdapter(adapter);
            // The scroll-to-top button is wired only when the adapter is first built here, not
            // when setPatients builds it.
            scrollToTopView.setRecyclerView(indexableLayout.getRecyclerView());
            adapter.setOnItemClickListener(itemListener);
        }
        // Each view creation makes a fresh touch listener and replaces any earlier one; onResume
        // later adds this new one to the layout.
        touchListener = indexableLayout.createTouchListener(getActivity());
        touchListener.setMenuViewIds(new Integer[]{R.id.tv_attention}).setClickable(false).setSwipeMenu(R.id.layout_patientcontent, R.id.ll_menu, new RecyclerTouchListener.MenuClickListener() {
            @Override
            public void onMenuClick(int viewId, int position) {

            }

        });
        // Prefers this instance's list. An instance built without newInstance or setPatients has
        // none and shows the last list that any instance stored in the static field.
        List<PatientWithFilte> shown = mPatients != null ? mPatients : patients;
        if (shown == null || shown.size() < 1) {
            mTvNoPatient.setVisibility(View.VISIBLE);
        } else mTvNoPatient.setVisibility(View.GONE);
        adapter.setDatas(shown, new IndexableAdapter.DataLoadCallback<PatientWithFilte>() {
            @Override
            public void onLoaded(List<PatientWithFilte> patientWithFiltes) {

                showList();
            }

        });

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops receiving bus events once the fragment is destroyed, so the callbacks no longer
        // reach this fragment's adapter and views.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Handles taps on the swipe menu's follow item and on the row content, told apart by the
     * clicked view's id.
     */
    private IndexableAdapter.ItemClickListener<PatientWithFilte> itemListener = new IndexableAdapter.ItemClickListener<PatientWithFilte>() {
        @Override
        public void onItemClick(View v, int originalPosition, int currentPosition, final PatientWithFilte entity) {

            switch (v.getId()) {
                case R.id.tv_attention:
                    // Asks the server for the opposite of the current state: "N" when the status
                    // is 1 (followed), and "Y" otherwise.
                    PatientApi.attentionPatient(new LoadingCallback(getActivity()) {


                        @Override
                        public void onError(String result, String info) {

                        }

                        @Override
                        public void onSuccess(String url, String result, String info) {
                            // Local state changes only when the result is exactly "SUCCESS"; any
                            // other result leaves the cache, the entity and the list untouched.
                            if (!"SUCCESS".equals(result)) { return; }
                            // The cache gets the new value computed from the old status before the
                            // next line flips it; swapping the two lines would store the old value
                            // in the cache.
                            PatientFilterCache.getInstance().updateAttentionStatus(entity.userId + "", entity.attentionStatus == 1 ? 2 : 1);
                            entity.attentionStatus = entity.attentionStatus == 1 ? 2 : 1;
                            // Posting the updated entity sends it back into this fragment's own
                            // subscription, which refreshes the row and shows the toast.
                            RxBus.getInstance().post(new PatientHolder(entity));
                        }
                    }, currentUser.staff.staffId, entity.userId, entity.attentionStatus == 1 ? "N" : "Y");
                    break;
                case R.id.layout_patientcontent:
                    try {
                        // Opens the chat only with the "HZDA"/"FF"/"VIEW" permission; any
                        // exception here or in navigation is caught and shown as a data-error
                        // toast.
                        if (currentUser.userPermission.getValueByName("HZDA", "FF", "VIEW")) {
                            if (entity != null) {
                                Navigator.startPatientChat(context, entity.userId + "", null);
                            }
                            break;
                        } else {
                            ToastUtil.show(getString(R.string.no_user_permission));
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(getString(R.string.data_err));
                        break;
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Detaching on pause keeps swipe gestures from being handled while the fragment is not in
        // front.
        indexableLayout.removeTouchListener(touchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        indexableLayout.addTouchListener(touchListener);
    }
}
