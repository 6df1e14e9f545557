/*
 * Lets the user pick a reminder time and hands it back to the caller, finishing with RESULT_OK and
 * an intent carrying the label under "RemindInfo" and a numeric code under "RemindType". Nine rows
 * come from string resources; tapping row n returns that row's text with remindValues[n], and the
 * separate no-reminder view returns code 0. initData creates the adapter and listeners, and
 * initView fills the rows and marks the label passed in, so initData must have run first. A public
 * static map translates the numeric codes back to display text.
 */
package com.lorletor.doctor.synergy.task.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.synergy.task.activity.adapter.SingleChoiceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提醒时间
 * 
 */
public class RemindActivity extends BaseFragmentActivity {
	@ViewId(R.id.ActivityRemind_listView)
	private ListView listView;
	
	@ViewId(R.id.ActivityRemind_llNoRemind)
	private View llNoRemind;
	
	// 选项adapter
	private SingleChoiceAdapter adapter;
	
	/**
	 * Filled in a fixed order whose positions line up with remindValues.
	 */
	private List<String> remindOptions=new ArrayList<String>();

	/**
	 * Received from the caller under the same key returnResult writes back.
	 */
	private String remindInfo="";
	
	/**
	 * Indexed by list position: row 0 gives 100 and row 2, the fifteen-minutes-before option,
	 * gives 102. With nine rows only the first nine entries, 100 to 108, can be chosen here.
	 */
	private int[] remindValues={100, 101, 102, 103, 104, 105, 106, 107, 108, 200, 201, 202, 203};
	
	/**
	 * Code 0 is the no-reminder choice; the 100 codes match the rows above, and the 200 codes
	 * carry their own labels.
	 */
	public static Map<Integer, String> remindLabels=new HashMap<Integer, String>();
	static {
		remindLabels.put(0, "不提醒");
		remindLabels.put(100, "当天");
		remindLabels.put(101, "开始前5分钟");
		remindLabels.put(102, "开始前15分钟");
		remindLabels.put(103, "开始前30分钟");
		remindLabels.put(104, "开始前1小时");
		remindLabels.put(105, "开始前2小时");
		remindLabels.put(106, "开始前1天(上午 9:00)");
		remindLabels.put(107, "开始前2天(上午 9:00)");
		remindLabels.put(108, "一周前");
		remindLabels.put(109, "");
		
		remindLabels.put(200, "当天");
		remindLabels.put(201, "开始前1天(上午 9:00)");
		remindLabels.put(202, "开始前2天(上午 9:00)");
		remindLabels.put(203, "开始前1星期");
	}
	
	@Override
	protected void initView() {
		// Cleared first so a repeated initView doesn't append the nine rows twice.
		remindOptions.clear();
		remindOptions.add(getResources().getString(R.string.calendar_the_day));
		remindOptions.add(getResources().getString(R.string.calendar_before_5));
		remindOptions.add(getResources().getString(R.string.calendar_before_15));
		remindOptions.add(getResources().getString(R.string.calendar_before_30));
		remindOptions.add(getResources().getString(R.string.calendar_before_one_hour));
		remindOptions.add(getResources().getString(R.string.calendar_before_two_hour));
		remindOptions.add(getResources().getString(R.string.calendar_before_one_day));
		remindOptions.add(getResources().getString(R.string.calendar_before_two_day));
		remindOptions.add(getResources().getString(R.string.calendar_before_one_week));
		
		remindInfo=getIntent().getStringExtra("RemindInfo");
		// Uses the adapter created in initData, so that method must run before this one.
		adapter.setSelectedValue(remindInfo);
		adapter.replaceItems(remindOptions);
	}

	@Override
	protected void initData() {
		headBar.setTitle("提醒时间");
		adapter=new SingleChoiceAdapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes both lists.
				returnResult(remindOptions.get(position), remindValues[position]);
			}
		});
		// The activity itself handles this click in onClick, returning code 0.
		llNoRemind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// 提醒选项：不提醒
			case R.id.ActivityRemind_llNoRemind:
				returnResult(getResources().getString(R.string.calendar_not_remind), 0);
				break;
		}
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_remind;
	}
	
	/**
	 * 结束activity, 返回提醒时间 
	 */
	private void returnResult(String label, int type) {
		// Both extras go back to the caller, which reads the label and the code under these two
		// keys.
		Intent intent=new Intent();
		intent.putExtra("RemindInfo", label);
		intent.putExtra("RemindType", type);
		setResult(RESULT_OK, intent);
		finish();
	}
}
