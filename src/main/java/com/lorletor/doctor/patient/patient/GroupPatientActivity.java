/*
 * Shows a two-pane view: a RecyclerView of group (bloc) names, and a pinned-header expandable list
 * of the patients in the selected group. initData sends one ordered query and subscribes to RxBus.
 * A map step groups the returned patients by blocId, keeping first-seen order. On the main thread
 * the handler stores the groups, builds the name list for GroupNameAdapter and shows the first
 * group. Row taps reach showGroup through a RecyclerTouchListener that is attached in onResume and
 * removed in onPause.
 */
package com.lorletor.doctor.patient.patient;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.cache.PatientFilterQuery;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;
import com.ixrelor.imkit.ui.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class GroupPatientActivity extends BaseActivity {

    @ViewId(R.id.iv_back)
    ImageView ivBack;
    @ViewId(R.id.recyclerview_group)
    RecyclerView recyclerViewGroup;
    @ViewId(R.id.listview_patient)
    PinnedHeaderExpandableListView listViewPatient;
    @ViewId(R.id.iv_old_patient)
    ImageView ivOldPatient;
    @ViewId(R.id.iv_search)
    ImageView ivSearch;
    @ViewId(R.id.defaultPageView)
    View defaultPageView;
    @ViewId(R.id.tv_patient_num)
    TextView tvPatientNum;

    GroupNameAdapter groupAdapter;
    PinnedPatientAdapter childAdapter;

    RecyclerTouchListener touchListener;

    private Subscription subscription;

    /**
     * Keyed by blocId and replaced as a whole by each result; showGroup reads patient lists from
     * here.
     */
    private HashMap<Long, List<PatientWithFilte>> patientsByBloc = new HashMap<>();
    /**
     * Insertion order is kept, so the group names appear in the same order as the grouped result,
     * which follows the query's blocRank ordering.
     */
    private LinkedHashMap<Long, String> blocNames = new LinkedHashMap<>();

    /**
     * Looks up the blocId at the given adapter position and shows that group's patients; for
     * groups {5: [a, b], 9: [c]}, position 1 gives key 9, one patient, and the text 共1人. It does
     * nothing while the group adapter is empty.
     */
    private void showGroup(int position) {
        if (groupAdapter.getItemCount() != 0) {
            List<PatientWithFilte> patients = patientsByBloc.get(groupAdapter.getEntry(position).getKey());
            childAdapter = new PinnedPatientAdapter(patients);
            listViewPatient.setAdapter(childAdapter);
            // Each section is expanded so that every patient of the group is visible without
            // tapping the headers.
            for (int i = 0; i < childAdapter.getGroupCount(); i++) {
                listViewPatient.expandGroup(i);
            }

            tvPatientNum.setText("共" + patients.size() + "人");
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_group_patient;
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        ivOldPatient.setOnClickListener(this);
        ivSearch.setOnClickListener(this);

        recyclerViewGroup.setLayoutManager(new LinearLayoutManager(currentActivity));

        // Inflating with the list as parent but not attaching it gives the header proper layout
        // params; the list then uses it as the pinned header.
        View headView = LayoutInflater.from(currentActivity).inflate(R.layout.item_group_patient_group, listViewPatient, false);

        listViewPatient.setHeaderView(headView);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {

        // Created here but attached only in onResume, so row taps work only while the screen is
        // resumed.
        touchListener = new RecyclerTouchListener(this, recyclerViewGroup);

        touchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                // The selection is marked before the patient list is rebuilt, so the highlighted
                // name and the list on the right stay in step.
                groupAdapter.setSelectedPosition(position);
                showGroup(position);
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });

        listViewPatient.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                PatientWithFilte patient = childAdapter.getPatient(groupPosition, childPosition);
                Navigator.startPatientActivity(currentActivity, "" + patient.userId);
                // Returning false reports the click as not consumed to ExpandableListView, after
                // the patient screen has been started.
                return false;
            }
        });

        ProgressDialogHelper.getInstance().show(this);
        // The order clause sorts rows by blocRank descending; the grouping below keeps that order
        // for both groups and members.
        PatientFilterQuery.getInstance().setWhereClause("blocId <> 0 and classify in (2,3,4) and rootTypeCode = 'JTTC'").setOrderClause("blocRank desc").loadPatients();
        subscription = RxBus.getInstance().observe(PatientListHolder.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<PatientListHolder, HashMap<Long, List<PatientWithFilte>>>() {

                    @Override
                    public HashMap<Long, List<PatientWithFilte>> call(PatientListHolder holder) {
                        List<PatientWithFilte> patients = holder.patients;
                        LinkedHashMap<Long, List<PatientWithFilte>> grouped = new LinkedHashMap<>();
                        if (patients != null) {
                            for (int i = 0; i < patients.size(); i++) {
                                PatientWithFilte patient = patients.get(i);
                                Long blocId = patient.blocId;
                                // The first row of a blocId creates its list, and later rows
                                // append to it; blocIds 5, 9, 5 give {5: [p0, p2], 9: [p1]} with
                                // keys in order 5, 9. A null patient list yields an empty map.
                                if (!grouped.containsKey(blocId)) {
                                    List<PatientWithFilte> list = new ArrayList<>();
                                    list.add(patient);
                                    grouped.put(blocId, list);
                                } else {
                                    List<PatientWithFilte> list = grouped.get(blocId);
                                    list.add(patient);
                                    grouped.put(blocId, list);
                                }
                            }
                        }
                        return grouped;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<Long, List<PatientWithFilte>>>() {
                    @Override
                    public void call(HashMap<Long, List<PatientWithFilte>> stringListHashMap) {
                        ProgressDialogHelper.getInstance().dismiss();
                        patientsByBloc = stringListHashMap;
                        blocNames = new LinkedHashMap<>();
                        for (Long blocId : stringListHashMap.keySet()) {
                            // Each group's display name comes from its first patient; no list can
                            // be empty, because each one is created holding a row.
                            blocNames.put(blocId, stringListHashMap.get(blocId).get(0).blocName);
                        }
                        int num = stringListHashMap.size();
                        if (num > 0) {
                            defaultPageView.setVisibility(View.GONE);
                            // A new adapter is built on every result and the first group is shown
                            // at once.
                            groupAdapter = new GroupNameAdapter(blocNames);
                            recyclerViewGroup.setAdapter(groupAdapter);
                            showGroup(0);
                        } else {
                            // With no groups, only the default page is shown; the previous
                            // adapters are left in place.
                            defaultPageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            onBackPressed();
        } else if (v == ivOldPatient) {
            // Passes 3 to the history screen, where the free list passes 1 and the charge list
            // passes 2.
            Navigator.startHistoryPatient(currentActivity, 3);
        } else if (v == ivSearch) {
            Navigator.startFilterPatient(currentActivity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops bus results from reaching the views of a destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed while paused and added back in onResume, so the listener is never registered
        // twice.
        recyclerViewGroup.removeOnItemTouchListener(touchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recyclerViewGroup.addOnItemTouchListener(touchListener);
    }
}
