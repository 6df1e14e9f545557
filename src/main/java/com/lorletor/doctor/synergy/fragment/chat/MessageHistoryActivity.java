/*
 * Hosts two history tabs for one group: a picture grid and a list of messages addressed to the
 * user. The group name from the intent is handed to both fragments before either is shown, and the
 * radio group decides which one fills the container.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;

public class MessageHistoryActivity extends BaseFragmentActivity {

	@ViewId(R.id.ActivityMessageHistory_tvSearch)
	private TextView tvSearch;
	@ViewId(R.id.ActivityMessageHistory_radioGroup)
	private RadioGroup radioGroup;

	private LinearLayoutManager layoutManager;

	/**
	 * Each fragment instance lives as long as the activity, so switching tabs puts the same object
	 * back with its oppositeName still set.
	 */
	private MessageHistoryPicFragment picFragment = new MessageHistoryPicFragment();
	private MessageHistoryToMeFragment toMeFragment = new MessageHistoryToMeFragment();

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_message_history;
	}

	@Override
	protected void initView() {
		String oppositeName = getIntent().getStringExtra("groupName");

		picFragment.setOppositeName(oppositeName);
		toMeFragment.setOppositeName(oppositeName);

		radioGroup.check(R.id.ActivityMessageHistory_rbMe);

	}

	@Override
	protected void initData() {
		headBar.setTitle("历史消息");

		tvSearch.setOnClickListener(this);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each selection replaces whatever fragment is in the container; any other checked
				// id changes nothing.
				switch (checkedId) {
				case R.id.ActivityMessageHistory_rbPic:
					getSupportFragmentManager().beginTransaction().replace(R.id.container, picFragment).commit();
					break;
				case R.id.ActivityMessageHistory_rbMe:
					getSupportFragmentManager().beginTransaction().replace(R.id.container, toMeFragment).commit();
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
	}
}
