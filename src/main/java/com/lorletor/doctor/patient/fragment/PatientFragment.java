/*
 * Hosts two tabs inside `fl_patient_content`, a session list and a patient list, and switches
 * between them with the child fragment manager. The session fragment is added and selected when
 * the view is built. The patient list is created on the first contacts tap. Which tab view is
 * selected records which child is currently shown. Each tab tap logs an `ActionStats` event, the
 * search icon opens `SearchPatientMessageActivity`, and the refresh icon, visible only on the
 * contacts tab, starts a `PatientFilterCache` refresh.
 */
package com.lorletor.doctor.patient.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.patient.cache.PatientFilterCache;

public class PatientFragment extends BaseFragment {
    @ViewId(R.id.tv_contacts)
    private TextView tvContacts;
    @ViewId(R.id.tv_session)
    private TextView tvMessage;

    @ViewId(R.id.iv_search)
    private ImageView ivSearch;
    @ViewId(R.id.iv_contact_fresh)
    private ImageView ivContactFresh;
    /**
     * Null until contacts is first tapped.
     */
    private Fragment contactFragment;
    private Fragment sessionFragment;

    @Override
    protected void initView() {
        sessionFragment = new SessionFragment();
        getChildFragmentManager().beginTransaction().add(R.id.fl_patient_content, sessionFragment).commit();
        tvContacts.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        // Marks the message tab as selected to match the session fragment added just above.
        tvMessage.setSelected(true);
    }

    @Override
    public void initData() {
        ivSearch.setOnClickListener(this);
        ivContactFresh.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_patient;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(getActivity(), SearchPatientMessageActivity.class));
                break;
            case R.id.tv_contacts:
                ivContactFresh.setVisibility(View.VISIBLE);
                if (contactFragment == null) {
                    contactFragment = new PatientListFragment();
                    getChildFragmentManager().beginTransaction().add(R.id.fl_patient_content, contactFragment).commit();
                }
                // Switches only when the message tab is the selected one, so repeated taps on
                // contacts just log the event.
                if (tvMessage.isSelected()) {
                    getChildFragmentManager().beginTransaction().show(contactFragment).hide(sessionFragment).commit();
                    tvMessage.setSelected(false);
                    tvContacts.setSelected(true);
                }
                // Logged on every contacts tap, even when that tab is already shown.
                ActionStats.collectEvent("1", "患者_患者列表");
                break;
            case R.id.tv_session:
                ivContactFresh.setVisibility(View.GONE);
                // `contactFragment` is set whenever this branch runs, because the contacts tab can
                // only become selected after the contacts branch created it.
                if (tvContacts.isSelected()) {
                    getChildFragmentManager().beginTransaction().show(sessionFragment).hide(contactFragment).commit();
                    tvMessage.setSelected(true);
                    tvContacts.setSelected(false);
                }
                ActionStats.collectEvent("1", "患者_消息列表");
                break;
            case R.id.iv_contact_fresh:
                // A refresh is started only when the cache is not already loading. The list's
                // loading view appears only if the list has been created.
                if (!PatientFilterCache.getInstance().isLoading()) {
                    PatientFilterCache.getInstance().refreshIfIdle();
                    if (contactFragment != null) {
                        ((PatientListFragment) contactFragment).showLoading();
                    }
                }

                break;
        }
    }
}
