/*
 * Shows patients in an expandable list grouped by team, with a pinned group header. Data arrives
 * in two ways: once from PatientFilterCache when the view is set up, and again each time a
 * PatientListHolder is posted on RxBus. Both paths go through showPatients, which rebuilds the
 * groups and feeds them to one adapter. Tapping a patient either opens a chat or, if the host
 * activity implements PatientFilterListener, hands the patient to that activity. The bus
 * subscription lives from initView until onDestroy.
 */
package com.lorletor.doctor.workbench.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.adapter.PatientExpandableAdapter;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientFilteGroup;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;
import com.lorletor.doctor.workbench.listener.PatientFilterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PatientListFragment extends BaseFragment {

    protected PatientExpandableAdapter adapter;
    @ViewId(R.id.elv_patients)
    protected PinnedHeaderExpandableListView elvPatients;
    protected ArrayList<PatientFilteGroup> groups;

    @ViewId(R.id.layout_loading)
    private LinearLayout layoutLoading;
    protected PatientFilterListener itemSelectListener;

    private Subscription subscription;

    @Override
    protected void initView() {
        // The bus event is unwrapped and copied into a new ArrayList on an IO thread. A null list
        // stays null and is skipped on the main thread, which keeps the previous display. Errors
        // are reported with a toast posted to the UI thread, since the error step runs on an IO
        // thread.
        subscription = RxBus.getInstance().observe(PatientListHolder.class)
                .map(new Func1<PatientListHolder, List<PatientWithFilte>>() {
                    @Override
                    public List<PatientWithFilte> call(PatientListHolder holder) {
                        return holder.patients;
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage("加载用户列表失败");
                            }
                        });
                    }
                })
                .map(new Func1<List<PatientWithFilte>, ArrayList<PatientWithFilte>>() {
                    @Override
                    public ArrayList<PatientWithFilte> call(List<PatientWithFilte> patients) {
                        return patients == null ? null : new ArrayList<>(patients);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<PatientWithFilte>>() {
                    @Override
                    public void call(ArrayList<PatientWithFilte> patientWithFilte) {
                        if (patientWithFilte != null) {
                            showPatients(patientWithFilte);
                        }
                    }
                });

        // The host activity becomes the click target only when it implements
        // PatientFilterListener; otherwise clicks open a chat.
        if (getActivity() instanceof PatientFilterListener) {
            setItemSelectListener((PatientFilterListener) getActivity());
        }


        // The loading view stays visible until the first call to showPatients, which happens here
        // only if the cache already holds a list.
        layoutLoading.setVisibility(View.VISIBLE);

        List<PatientWithFilte> cacheList = PatientFilterCache.getInstance().getPatients();
        if (cacheList != null) {
            showPatients(cacheList);
        }
    }

    @Override
    protected void initData() {
        elvPatients.setGroupIndicator(null);
        View groupHead = getActivity().getLayoutInflater().inflate(R.layout.item_patient_group, elvPatients, false);
        elvPatients.setHeaderView(groupHead);

        elvPatients.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions index into the groups list built by the last showPatients, so the
                // adapter must be showing that same list.
                PatientWithFilte patient = groups.get(groupPosition).users.get(childPosition);
                if (itemSelectListener == null) {
                    Navigator.startPatientChat(context, "" + patient.userId, null);
                } else {
                    itemSelectListener.onPatientFiltered(groupPosition, childPosition, patient);
                }

                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_expandlistview;
    }

    @Override
    public void onClick(View v) {

    }

    public void setItemSelectListener(PatientFilterListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Patients are grouped by teamName, and each group takes its teamId from the first patient
     * seen with that name. Patients with a null teamName share one group, because HashMap accepts
     * a null key. Group order follows HashMap iteration, not the input order, so it can change
     * between calls. Within a group, patients keep their input order.
     */
    protected void showPatients(List<PatientWithFilte> list) {
        layoutLoading.setVisibility(View.GONE);//数据加载完成后取消加载提示
        Map<String, PatientFilteGroup> groupMap = new HashMap<>();
        for (PatientWithFilte patientWithFilte : list) {
            String teamName = patientWithFilte.teamName;
            String teamId = patientWithFilte.teamId;
            PatientFilteGroup group = groupMap.get(teamName);
            List<PatientWithFilte> users;
            if (group != null) { //已经存在的分组
                if (group.users == null) {
                    users = new ArrayList<>();
                    users.add(patientWithFilte);
                    group.users = users;
                } else {
                    group.users.add(patientWithFilte);
                }
            } else { //新建分组
                group = new PatientFilteGroup();
                users = new ArrayList<>();
                users.add(patientWithFilte);
                group.teamName = teamName;
                group.teamId = teamId;
                group.users = users;
                groupMap.put(teamName, group);
            }
        }

        groups = new ArrayList<>(groupMap.values());

        if (groups != null) {
            // The adapter is created once; later calls pass the new groups to updateGroups instead
            // of replacing it.
            if (adapter == null) {
                adapter = new PatientExpandableAdapter(context, groups, elvPatients);
                elvPatients.setAdapter(adapter);
            } else {
                adapter.updateGroups(groups);
            }
        }
        // Expand all groups by default
        try {
            int groupCount = groups.size();
            // Expands every group, counting down from the last index to 0. Any exception from
            // expandGroup is printed and ignored, so the list still shows.
            for (int i = groupCount; --i >= 0; ) {
                elvPatients.expandGroup(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing here stops bus events from reaching showPatients after the fragment is
        // destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
