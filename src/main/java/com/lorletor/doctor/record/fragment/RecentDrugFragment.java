/*
 * Lists the recent prescription drugs for one admission. initView reads the ids from the
 * arguments, initData requests drugs by admissionId, and the success callback parses the reply
 * into drugs and hands it to showDrugs.
 */
package com.lorletor.doctor.record.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.RecentDrugAdapter;
import com.lorletor.doctor.record.bean.RecentDrugBean;

import java.util.ArrayList;

/**
 * 最近处方药
 */
public class RecentDrugFragment extends BaseFragment {

	@ViewId(R.id.rl_no_data)
	private RelativeLayout rlNoDta;

	@ViewId(R.id.fragmentRecentDrug_lv_drug)
	private ListView lvDrug;

	private String targetId, admissionId,createDate;
	private ArrayList<RecentDrugBean> drugs;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_recent_drug;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

		@Override
		protected void initView() {
			// Without arguments every id stays null, and the request is sent with a null
			// admissionId.
			if(getArguments()!=null){
				admissionId = getArguments().getString("ADMISSION_ID");
				createDate = getArguments().getString("CREATE_DATE");
				targetId = getArguments().getString("targetId");
			}
		}

	@Override
	protected void initData() {
		// Only onSuccess is overridden, so on failure neither the list nor the no-data view is
		// changed.
		ApiRequests.getRecentDrug(new ApiCallback(context) {
			
			@Override
			protected void onSuccess(String data, String status, String successCode) {
				drugs = JsonUtils.fromJson(data, new TypeReference<ArrayList<RecentDrugBean>>() {
				});
				showDrugs();
			}
			
		},admissionId);
	}

	private void showDrugs() {
		// A null parse result or an empty list shows the no-data layout; otherwise a new adapter
		// replaces the list's contents.
		if (drugs != null && drugs.size() > 0) {
			rlNoDta.setVisibility(View.GONE);
			RecentDrugAdapter adapter = new RecentDrugAdapter(drugs, context);
			lvDrug.setAdapter(adapter);
		} else {
			rlNoDta.setVisibility(View.VISIBLE);
		}
	}

	

	@Override
	public void onClick(View v) {
		
	}
}
