/*
 * Lists the patients returned by one fixed where clause in an indexed list. initData shows a
 * progress dialog and starts the query. The answer arrives as a PatientListHolder on RxBus. That
 * subscription exists only between onResume and onPause, so a result posted while the screen is
 * paused is not received. The handler does not look at the holder's where clause: any list it
 * receives is drawn here. Tapping a row opens that patient, and the header icons open history or
 * search.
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
import com.lorletor.doctor.widget.indexableLayout.IndexableAdapter;
import com.lorletor.doctor.widget.indexableLayout.IndexableLayout;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FreePatientActivity extends BaseActivity {


    @ViewId(R.id.iv_back)
    ImageView ivBack;
    @ViewId(R.id.indexableLayout)
    IndexableLayout indexableLayout;
    @ViewId(R.id.iv_old_patient)
    ImageView ivOldPatient;
    @ViewId(R.id.iv_search)
    ImageView ivSearch;
    @ViewId(R.id.defaultPageView)
    View defaultPageView;
    @ViewId(R.id.tv_patient_num)
    TextView tvPatientNum;

    /**
     * Created in initView and refilled by each result the bus delivers while the screen is
     * resumed.
     */
    PatientIndexAdapter patientAdapter;
    private Subscription subscription;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_free_patient;
    }

    @Override
    protected void initView() {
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
        // The dialog has no timeout here; only the bus handler dismisses it, on either the empty
        // or the loaded path.
        ProgressDialogHelper.getInstance().show(currentActivity);
        PatientFilterQuery.getInstance().setWhereClause("classify = 3 and rootTypeCode <> 'JTTC'").loadPatients();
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
            // Passes 1 to the history screen, where the charge list passes 2 and the group list
            // passes 3.
            Navigator.startHistoryPatient(currentActivity, 1);
        } else if (v == ivSearch) {
            Navigator.startFilterPatient(currentActivity);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the subscription while paused keeps results meant for other screens that run
        // their own queries from redrawing this list.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new subscription is made on every resume; onPause releases the previous one, so only
        // one is live at a time.
        subscription = RxBus.getInstance().observe(PatientListHolder.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PatientListHolder>() {
                    @Override
                    public void call(PatientListHolder holder) {
                        List<PatientWithFilte> patients = holder.patients;
                        if (holder != null) {
                            // An empty result shows the default page and closes the dialog at
                            // once, because setDatas is skipped and no load callback follows.
                            if (patients.isEmpty()) {
                                defaultPageView.setVisibility(View.VISIBLE);
                                ProgressDialogHelper.getInstance().dismiss();
                            } else {
                                // The dialog stays up until the adapter reports the new data is
                                // loaded.
                                patientAdapter.setDatas(patients, new IndexableAdapter.DataLoadCallback<PatientWithFilte>() {
                                    @Override
                                    public void onLoaded(List<PatientWithFilte> data) {
                                        ProgressDialogHelper.getInstance().dismiss();
                                    }
                                });
                                // Shows the total as 共N人; 5 patients read 共5人.
                                tvPatientNum.setText("共" + patients.size() + "人");
                                defaultPageView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }
}
