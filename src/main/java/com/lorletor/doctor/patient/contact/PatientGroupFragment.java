/*
 * Shows patients in groups in an expandable list with a pinned group header, and opens a chat with
 * a patient when a child row is tapped and the current user has the view permission.
 */
package com.lorletor.doctor.patient.contact;

import android.view.View;
import android.widget.ExpandableListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.patient.model.PatientFilteGroup;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.synergy.base.BaseFragment;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;

import java.util.ArrayList;

public class PatientGroupFragment extends BaseFragment {
    @ViewId(R.id.elv_patients)
    private PinnedHeaderExpandableListView elvPatients;
    /**
     * Indexed by the list's group position, each group's users by child position; the click
     * handler reads it directly.
     */
    ArrayList<PatientFilteGroup> groups;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_expandlistview;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

        // The pinned header uses the group row layout; inflating with the list as parent but
        // unattached gives it the list's layout params.
        View vHeader = getActivity().getLayoutInflater().inflate(R.layout.item_patient_group, elvPatients, false);
        elvPatients.setHeaderView(vHeader);

        // A null indicator removes the default expand arrow.
        elvPatients.setGroupIndicator(null);


        elvPatients.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                try {
                    // Only the HZDA/FF/VIEW permission opens the chat; otherwise a no-permission
                    // toast is shown.
                    if (currentUser.userPermission.getValueByName("HZDA", "FF", "VIEW")){

                        PatientWithFilte mPatientFilte = groups.get(groupPosition).users.get(childPosition);
                        Navigator.startPatientChat(context, mPatientFilte.userId + "", null);
                    }else {
                        ToastUtil.show(getString(R.string.no_user_permission));
                    }

                } catch (Exception e) {
                    // Any exception, such as a null groups or an index out of range, ends in a
                    // data-error toast instead of a crash.
                    e.printStackTrace();
                    ToastUtil.show(getString(R.string.data_err));
                }
                // Returning false reports the click as not handled.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
