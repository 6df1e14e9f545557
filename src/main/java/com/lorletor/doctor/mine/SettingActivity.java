/*
 * Settings screen that opens feedback, password change, about, and account management, and handles
 * logout. It also runs two toggles. The notification toggle starts or cancels IM notifications.
 * The text-size toggle saves the choice and switches the application theme. It then closes every
 * activity and reopens the main screen with settings on top, so the screens are rebuilt under the
 * new theme. Most actions also record a statistics event.
 */
package com.lorletor.doctor.mine;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.base.BFActivity;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.common.util.Navigator;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {

	@ViewId(R.id.rl_setAdvice)
	private RelativeLayout rlAdvice;
	@ViewId(R.id.rl_setChangePass)
	private RelativeLayout rlChangePass;
	@ViewId(R.id.rl_setAboutUs)
	private RelativeLayout rlAboutUs;
	@ViewId(R.id.btn_exit)
	private Button btnExit;
	@ViewId(R.id.tb_msgToggle)
	private ToggleButton toggle;
	@ViewId(R.id.rl_setMsgNotify)
	private RelativeLayout rlMsgNotify;
	@ViewId(R.id.rl_manageAccount)
	private RelativeLayout rlManageAccount;
	@ViewId(R.id.rl_changeTextSize)
	private RelativeLayout rlChangeTextSize;
	@ViewId(R.id.tb_changeTextSize)
	private ToggleButton tbChangeTextSize;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initView() {
		headBar.setTitle(getString(R.string.title_setting));
		rlAboutUs.setOnClickListener(this);
		rlAdvice.setOnClickListener(this);
		rlChangePass.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		rlManageAccount.setOnClickListener(this);
		// The initial state is set before the listener is attached, so restoring it does not log
		// an event or restart notifications.
		toggle.setChecked(IMUtil.getInstance().isNotify());
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Records the new state as an event parameter before the notifications are
				// switched.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("isRemindMsg", isChecked);
				ActionStats.collectEventWithParams("1", "设置_消息提示（开/关）", map);
				if (isChecked) {
					IMMessageManager.getInstance().startNotify();
				} else {
					IMMessageManager.getInstance().cancelNotify();
				}
			}
		});
		// Large text is assumed when no preference has been stored. As above, the state is set
		// before the listener so that it does not trigger a restart.
		tbChangeTextSize.setChecked(CacheHelper.getBoolean(UserPrefKeys.isLargeTextSizeKey, true));
		tbChangeTextSize.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("isLargeTextSize", isChecked);
				ActionStats.collectEventWithParams("1", "设置_大号字体", map);

				if (isChecked) {
					// The preference is saved before the activities are closed, so the screens
					// that are started again read the new value.
					CacheHelper.putBoolean(UserPrefKeys.isLargeTextSizeKey, true);
					UserApplication.setThemeId(R.style.theme_large);
				} else {
					CacheHelper.putBoolean(UserPrefKeys.isLargeTextSizeKey, false);
					UserApplication.setThemeId(R.style.theme_small);
				}
				// Every activity is closed, then the main screen is started and settings after it,
				// so settings ends up on top of a stack built under the new theme id.
				BFActivity.finishAll();
				Navigator.startMainActivity(SettingActivity.this);
				Navigator.startSetting(SettingActivity.this);
			}
		});
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setAdvice:// 意见反馈
			ActionStats.collectEvent("1", "设置_意见反馈");
			Navigator.startAdviceIntent(currentActivity);
			break;
		case R.id.rl_setChangePass:// 修改密码
			ActionStats.collectEvent("1", "设置_修改密码");
			Navigator.startResetPass(currentActivity);
			break;
		case R.id.rl_setAboutUs:// 关于我们
			ActionStats.collectEvent("1", "设置_关于我们");
			Navigator.startAboutUs(currentActivity);
			break;
		case R.id.rl_manageAccount:// 管理帐号
			Navigator.startManageAccount(currentActivity);
			break;
		case R.id.tb_msgToggle:// 消息提醒开关
			// Flips the toggle, which runs the change listener above as if the user had switched
			// it.
			toggle.setChecked(!toggle.isChecked());
			break;
		case R.id.btn_exit:// 退出
			ActionStats.collectEvent("1", "设置_退出登录");
			// Logout is passed the current user info held by the base activity.
			UserApi.logout(currentActivity, userInfo);
			break;
		}
	}
}
