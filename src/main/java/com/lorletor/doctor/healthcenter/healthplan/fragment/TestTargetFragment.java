/*
 * Edits minimum and maximum target values, one per sub-KPI. The arguments hold a serialized list
 * of existing targets and a JSON list of sub-KPIs. syncTargets brings the targets in line with the
 * sub-KPIs. A RecyclerView then lets the user edit them, and its text callbacks write straight
 * into the same list objects. Save validates the ranges and returns the list in the argument
 * bundle as the activity result.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.healthcenter.healthplan.adapter.TestTargetAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemTextChangeListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.SubKpi;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestTarget;

import java.util.ArrayList;
import java.util.Iterator;

public class TestTargetFragment extends BaseFragment {
	@ViewId(R.id.fragmentTestTarget_btnSave)
	private Button btnSave;
	@ViewId(R.id.fragmentTestTarget_recyclerView)
	private RecyclerView recyclerView;
	private Bundle args;
	private ArrayList<TestTarget> targets;
	private ArrayList<SubKpi> subKpis;

	// adds a target for every sub-KPI and drops targets whose sub-KPI is gone
	private void syncTargets() {
		if (subKpis != null) {
			if (targets == null)
				targets = new ArrayList<>();
			for (int i = 0; i < subKpis.size(); i++) {
				TestTarget t = new TestTarget();
				SubKpi subKpi = subKpis.get(i);
				t.subKpiCode = subKpi.subKpiCode;
				t.subKpiId = subKpi.subKpiId;
				t.kpiName = subKpi.subKpiName;

				if (!targets.contains(t)) {
					targets.add(t);
				}
			}
		}
		if (subKpis != null && targets != null) {
			for (Iterator<TestTarget> it = targets.iterator(); it.hasNext(); ) {
				TestTarget target = it.next();
				SubKpi subKpi = new SubKpi();
				subKpi.subKpiCode = target.subKpiCode;
				subKpi.subKpiId = target.subKpiId;
				subKpi.subKpiName = target.kpiName;
				if (!subKpis.contains(subKpi)) {
					// Removing through the iterator avoids a ConcurrentModificationException while
					// walking the list.
					it.remove();
				}
			}
		}
	}

	/**
	 * A null or empty list fails without a toast. A row is checked only when both bounds are
	 * filled, and the first bad row stops the check. Min "5" with max "3" fails, "5" with "5"
	 * passes, and "abc" triggers the number toast.
	 */
	private boolean validateTargets() {
		if (targets != null && !targets.isEmpty()) {
			for (TestTarget target : targets) {
				if (!TextUtils.isEmpty(target.targetValue) && !TextUtils.isEmpty(target.targetMaxValue)) {
					try {
						double begin = Double.parseDouble(target.targetValue);
						double end = Double.parseDouble(target.targetMaxValue);
						if (end < begin) {
							ToastUtils.show("目标最大值必须大于目标最小值");
							return false;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						ToastUtils.show("目标值必须是数字");
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void initView() {
		args = getArguments();
		if (args != null) {
			targets = (ArrayList<TestTarget>) args.getSerializable("testTargets");
			subKpis = JsonUtils.fromJson(args.getString("subTestTarget"), new TypeReference<ArrayList<SubKpi>>() {
			});
			syncTargets();
			// The adapter and the save listener are set up only when at least one target exists;
			// otherwise save does nothing.
			if (targets != null && !targets.isEmpty()) {
				LinearLayoutManager manager = new LinearLayoutManager(context);
				manager.setOrientation(LinearLayoutManager.VERTICAL);
				recyclerView.setLayoutManager(manager);
				TestTargetAdapter adapter = new TestTargetAdapter(context, targets);
				adapter.setListener(new OnItemTextChangeListener() {
					@Override
					public void onItemTextChanged(TextType type, int position, String text) {
						switch (type) {
							case BEGIN:
								// position indexes targets, the same list the adapter shows, so
								// edits change the objects that are later returned.
								targets.get(position).targetValue = text;
								break;
							case END:
								targets.get(position).targetMaxValue = text;
								break;
						}
					}
				});
				recyclerView.setAdapter(adapter);
				btnSave.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_testtarget;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fragmentTestTarget_btnSave:
				if (validateTargets()) {
					Intent intent = new Intent();
					if (args != null) {
						// Puts the edited list back under the key it was read from, so the caller
						// reads it the same way.
						args.putSerializable("testTargets", targets);
					}
					intent.putExtras(args);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				break;
		}
	}
}
