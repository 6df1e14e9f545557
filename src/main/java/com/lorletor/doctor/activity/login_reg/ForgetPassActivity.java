/*
 * Runs the two-step password reset inside one container. It first adds FillIDCardFragment to
 * fl_survey; when that fragment reports a verified ID, it builds a ForgetPassFragment from the
 * reply and swaps it in by hiding the first. The activity is the ID fragment's callback, so the
 * reply arrives in onIdCardVerified. Back from either the head bar or the hardware key goes
 * through goBack, which steps from the reset form back to the ID form before finishing.
 */
package com.lorletor.doctor.activity.login_reg;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.TextHelper;

public class ForgetPassActivity extends BaseActivity implements FillIDCardFragment.IdCardCallback  {

    private FillIDCardFragment idCardFragment;
    private ForgetPassFragment forgetPassFragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_survey;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        headBar.setTitle("重置密码");
    }

    @Override
    protected void initData() {
        idCardFragment = new FillIDCardFragment();
        // Registers this activity as the listener; without it the ID fragment's successful lookups
        // would go nowhere.
        idCardFragment.setListener(this);
        fragmentManager.beginTransaction()
                .add(R.id.fl_survey, idCardFragment)
                .show(idCardFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onHeadLeftClick() {
        goBack();
    }

    /**
     * Both the head-bar back button and the hardware back key come here. The activity stays open
     * only when both fragments exist, idCardFragment.isHidden() is true and forgetPassFragment.isHidden() is
     * false. In that case it runs the transaction on the two fragments instead of finishing.
     */
    private void goBack() {
        if (idCardFragment != null) {
            if (!idCardFragment.isHidden()) {
                this.finish();
            } else {
                if (forgetPassFragment != null) {
                    if (!forgetPassFragment.isHidden()) {
                        // Hiding the reset form calls its onHiddenChanged(true), which stops the
                        // countdown timer and restores the send-code button, so showing it again
                        // starts clean.
                        fragmentManager.beginTransaction().hide(forgetPassFragment).show(idCardFragment).commitAllowingStateLoss();
                    } else {
                        this.finish();
                    }
                } else {
                    this.finish();
                }
            }
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning without calling super means the default back handling never runs;
            // goBack alone decides.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onIdCardVerified(String userid) {
        try {
            // The reply is JSON text despite the parameter name; a parsing failure lands in the
            // catch below and shows the busy toast.
            String userId = JsonUtils.getJsonString(userid, "userId");
            String mobile = JsonUtils.getJsonString(userid, "mobile");
            if (TextHelper.isValidMobile(mobile)) {
                forgetPassFragment = new ForgetPassFragment();
                Bundle b = new Bundle();
                // These keys must match the ones ForgetPassFragment.initView reads from its
                // arguments.
                b.putString("userId", userId);
                b.putString("mobile", mobile);
                forgetPassFragment.setArguments(b);
                // The ID fragment is hidden, not removed, so goBack can show it again with its
                // input intact.
                fragmentManager.beginTransaction()
                        .add(R.id.fl_survey, forgetPassFragment)
                        .hide(idCardFragment)
                        .show(forgetPassFragment)
                        .commitAllowingStateLoss();
            } else {
                ToastUtil.show("没有绑定合法的手机号");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("系统忙碌，请稍后再试");
        }
    }
}
