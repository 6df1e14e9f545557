/*
 * Lists patients in an indexed list split over two tabs, each fed by its own where clause sent to
 * the shared PatientFilterQuery. Results come back over RxBus as PatientListHolder events.
 * initData starts the first tab's query and subscribes. The handler stores each list in
 * packagePatients or itemPatients, and draws it only if it belongs to the selected tab.
 * onTabSelect queries when its cache is still null, shows the default page when the cache is
 * empty, or redraws from the cache; the subscription lasts until onDestroy.
 */
package com.lorletor.doctor.patient.patient;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.adapter.PatientIndexAdapter;
import com.lorletor.doctor.patient.cache.PatientFilterQuery;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.CommonTabLayout;
import com.lorletor.doctor.widget.indexableLayout.IndexableAdapter;
import com.lorletor.doctor.widget.indexableLayout.IndexableLayout;
import com.ixrelor.imkit.util.TTDensityUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ChargePatientActivity extends BaseActivity implements CommonTabLayout.OnTabSelectListener {

    @ViewId(R.id.iv_back)
    ImageView ivBack;
    @ViewId(R.id.indexableLayout)
    IndexableLayout indexableLayout;
    @ViewId(R.id.tablayout)
    CommonTabLayout tabLayout;
    @ViewId(R.id.iv_old_patient)
    ImageView ivOldPatient;
    @ViewId(R.id.iv_search)
    ImageView ivSearch;
    @ViewId(R.id.defaultPageView)
    View defaultPageView;
    @ViewId(R.id.tv_patient_num)
    TextView tvPatientNum;

    /**
     * One adapter serves both tabs; each setDatas call replaces whatever the other tab left in it.
     */
    PatientIndexAdapter patientAdapter;
    /**
     * Null means the package query has not answered yet, which makes onTabSelect query again; an
     * empty list means it answered with no rows, which shows the default page instead.
     */
    List<PatientWithFilte> packagePatients;
    /**
     * Holds the single-item result after it is reduced to one entry per userId, so the count text
     * counts people rather than rows.
     */
    List<PatientWithFilte> itemPatients;

    private Subscription subscription;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_charge_patient;
    }

    @Override
    protected void initView() {
        // The tabs have to exist before any result is handled, because the bus handler reads the
        // current tab to decide whether a result is shown.
        initTabs();
        ivBack.setOnClickListener(this);
        ivOldPatient.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        patientAdapter = new PatientIndexAdapter(currentActivity);
        indexableLayout.setAdapter(patientAdapter);
        patientAdapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        ProgressDialogHelper.getInstance().show(currentActivity);
        // The handler routes results by exact string equality, so this clause must stay identical
        // to the literal compared there and to the one in onTabSelect.
        PatientFilterQuery.getInstance().setWhereClause("blocId = 0 and classify in (2,4) and rootTypeCode <> 'JTTC'").loadPatients();

        // A result is filed under the tab whose where clause produced it, and shown only while
        // that tab is selected. Lists from other queries are not used.
        subscription = RxBus.getInstance().observe(PatientListHolder.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PatientListHolder>() {
                    @Override
                    public void call(PatientListHolder holder) {
                        List<PatientWithFilte> patients = holder.patients;
                        if (holder != null) {
                            if ("blocId = 0 and classify in (2,4) and rootTypeCode <> 'JTTC'".equals(holder.whereClause)) {
                                packagePatients = patients;
                            } else if ("classify = 5".equals(holder.whereClause)) {
                                // A fresh list is built on each result, so an earlier item list is
                                // replaced rather than appended to.
                                itemPatients = new ArrayList<>();
                                List<Integer> userIds = new ArrayList<>();
                                // Keeps the first entry for each userId in arrival order; rows
                                // with userIds 7, 3, 7 yield the entries for 7 and 3.
                                // List.contains is linear, so this pass is quadratic in the row
                                // count.
                                for (PatientWithFilte p : patients) {
                                    if (!userIds.contains(p.userId)) {
                                        userIds.add(p.userId);
                                        itemPatients.add(p);
                                    }
                                }
                                // Pointing patients at the same object as itemPatients is what
                                // lets the identity check below match when tab 1 is selected.
                                patients = itemPatients;
                            }
                            // A list for the tab not selected only fills its cache (onTabSelect shows
                            // it later), and a list of another query matches neither cache.
                            if (patients != (tabLayout.getCurrentTab() == 0 ? packagePatients : itemPatients)) {
                                return;
                            }
                            // With no rows, setDatas is not called, so the dialog has to be
                            // dismissed here; the adapter and count text keep their previous
                            // contents.
                            if (patients.isEmpty()) {
                                ProgressDialogHelper.getInstance().dismiss();
                                defaultPageView.setVisibility(View.VISIBLE);
                            } else {
                                // The progress dialog is closed only after the adapter reports
                                // that the new data is loaded.
                                patientAdapter.setDatas(patients, new IndexableAdapter.DataLoadCallback<PatientWithFilte>() {
                                    @Override
                                    public void onLoaded(List<PatientWithFilte> data) {
                                        ProgressDialogHelper.getInstance().dismiss();
                                    }
                                });
                                // Shows the total as 共N人; a list of 12 patients reads 共12人.
                                tvPatientNum.setText("共" + patients.size() + "人");
                                defaultPageView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    private IndexableAdapter.ItemClickListener<PatientWithFilte> itemClickListener = new IndexableAdapter.ItemClickListener<PatientWithFilte>() {

        @Override
        public void onItemClick(View v, int originalPosition, int currentPosition, PatientWithFilte entity) {
            // The userId is turned into a String by concatenation with an empty string.
            Navigator.startPatientActivity(currentActivity, "" + entity.userId);
        }
    };

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            onBackPressed();
        } else if (v == ivOldPatient) {
            // Passes 2 to the history screen, where the free list passes 1 and the group list
            // passes 3.
            Navigator.startHistoryPatient(currentActivity, 2);
        } else if (v == ivSearch) {
            Navigator.startFilterPatient(currentActivity);
        }
    }

    /**
     * Builds two tabs whose positions 0 and 1 match the branches in onTabSelect, with the package
     * tab first.
     */
    private void initTabs() {
        final String[] titles = new String[]{"套餐", "单项"};
        int indicatorColor = getResources().getColor(R.color.white);
        int textUnselectColor = getResources().getColor(R.color.white);
        ArrayList<CommonTabLayout.TabEntity> tabEntities = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // An anonymous class can only capture a final local, so the loop index is copied
            // before getTabTitle reads it.
            final int position = i;
            tabEntities.add(new CommonTabLayout.TabEntity() {
                @Override
                public String getTabTitle() {
                    return titles[position];
                }
            });
        }
        tabLayout.setIndicatorColor(indicatorColor);
        // The 3dp indicator height is converted to pixels for this screen's density.
        tabLayout.setIndicatorHeight(TTDensityUtil.dip2px(this, 3f));
        tabLayout.setTextSelectColor(indicatorColor);
        tabLayout.setTextsize(16f);
        tabLayout.setTextUnselectColor(textUnselectColor);
        tabLayout.setUnderlineColor(getResources().getColor(R.color.white));
        tabLayout.setUnderlineHeight(1f);
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);
    }

    @Override
    public void onTabSelect(int position) {
        if (position == 0) {
            if (packagePatients == null) {
                // Sends the query again without showing the progress dialog; the result reaches
                // the bus subscription from initData, which decides whether to draw it.
                PatientFilterQuery.getInstance().setWhereClause("blocId = 0 and classify in (2,4) and rootTypeCode <> 'JTTC'").loadPatients();
            } else if (packagePatients.isEmpty()) {
                defaultPageView.setVisibility(View.VISIBLE);
            } else {
                // The dialog opened here is closed by the onLoaded callback once the adapter has
                // rebuilt its index.
                ProgressDialogHelper.getInstance().show(currentActivity);
                patientAdapter.setDatas(packagePatients, new IndexableAdapter.DataLoadCallback<PatientWithFilte>() {
                    @Override
                    public void onLoaded(List<PatientWithFilte> data) {
                        ProgressDialogHelper.getInstance().dismiss();
                    }
                });
                defaultPageView.setVisibility(View.GONE);
                tvPatientNum.setText("共" + packagePatients.size() + "人");
            }
        } else if (position == 1) {
            if (itemPatients == null) {
                // First selection of the single-item tab triggers its query; the handler removes
                // duplicate userIds before caching the result.
                PatientFilterQuery.getInstance().setWhereClause("classify = 5").loadPatients();
            } else if (itemPatients.isEmpty()) {
                defaultPageView.setVisibility(View.VISIBLE);
            } else {
                ProgressDialogHelper.getInstance().show(currentActivity);
                patientAdapter.setDatas(itemPatients, new IndexableAdapter.DataLoadCallback<PatientWithFilte>() {
                    @Override
                    public void onLoaded(List<PatientWithFilte> data) {
                        ProgressDialogHelper.getInstance().dismiss();
                    }
                });
                defaultPageView.setVisibility(View.GONE);
                tvPatientNum.setText("共" + itemPatients.size() + "人");
            }
        }
    }

    /**
     * Reselecting the current tab does nothing, so it never reloads a cached list.
     */
    @Override
    public void onTabReselect(int position) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops bus results from reaching the views and caches of a destroyed
        // activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
