/*
 * Shows the masked mobile number from its arguments, requests a confirmation code for it, runs a
 * 60-second resend countdown, and submits the code with a new password. The send-code checkbox
 * drives the code request: checking it disables it and calls requestVerifyCode, and a successful
 * reply starts startCountdown. Either the countdown's end or resetSendButton re-enables it. The
 * single timer field is shared by startCountdown, resetSendButton, onHiddenChanged and
 * onDestroyView, each of which cancels it, so at most one countdown ticks.
 */
package com.lorletor.doctor.activity.login_reg;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.TextHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassFragment extends BaseFragment {

    @ViewId(R.id.tv_phone)
    private TextView tvPhone;

    @ViewId(R.id.et_check_mode)
    private EditText etCheckMode;

    @ViewId(R.id.et_pass)
    private EditText etPass;

    @ViewId(R.id.et_re_pass)
    private EditText etRePass;

    @ViewId(R.id.cb_send_code)
    private CheckBox cbSendCode;

    @ViewId(R.id.btn_reg)
    private Button btnReg;

    @ViewId(R.id.iv_close2)
    private ImageView ivClose2;

    @ViewId(R.id.iv_close5)
    private ImageView ivClose5;

    @ViewId(R.id.iv_close6)
    private ImageView ivClose6;

    /**
     * Both come from the arguments bundle: mobile is the target of the code request, and userId2
     * is the account passed to modifyUserPwd.
     */
    private String mobile;
    private String userId2;

    /**
     * Seconds left in the resend countdown; every reset path sets it back to 60.
     */
    private int countdown;
    /**
     * Starts with a Timer that schedules nothing; startCountdown cancels whatever is here and
     * stores its own new one.
     */
    Timer timer = new Timer();

    @Override
    protected void initView() {
        // Without arguments the phone line stays empty and mobile stays null, so requestVerifyCode
        // later stops at its empty-mobile toast.
        Bundle b = getArguments();
        if (b != null) {
            userId2 = b.getString("userId");
            mobile = b.getString("mobile");
            tvPhone.setText(getString(R.string.forget_phone, (Object) TextHelper.maskMobile(mobile)));
        }
        btnReg.setOnClickListener(this);
        ivClose2.setOnClickListener(this);
        ivClose5.setOnClickListener(this);
        ivClose6.setOnClickListener(this);
        etCheckMode.addTextChangedListener(new ClearTextWatcher(ivClose2));
        etPass.addTextChangedListener(new ClearTextWatcher(ivClose5));
        etRePass.addTextChangedListener(new ClearTextWatcher(ivClose6));
    }

    @Override
    protected void initData() {
        cbSendCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener also fires when resetSendButton unchecks the box; the isChecked
                // test keeps that from sending another request. Disabling first blocks repeat taps
                // while the request and countdown run.
                if (cbSendCode.isChecked()) {
                    cbSendCode.setEnabled(false);
                    requestVerifyCode();
                }
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_forget_pass;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close2:
                etCheckMode.setText("");
                break;
            case R.id.iv_close5:
                etPass.setText("");
                break;
            case R.id.iv_close6:
                etRePass.setText("");
                break;
            case R.id.btn_reg:
                modifyPassword();
                break;
        }
    }

    private void modifyPassword() {
        String confirmCode = TextHelper.getTrimmedText(etCheckMode);
        String pass1 = TextHelper.getTrimmedText(etPass);
        String pass2 = TextHelper.getTrimmedText(etRePass);
        if (TextUtils.isEmpty(confirmCode)) {
            ToastUtil.show("验证码不能为空");
        } else {
            // Checks run in order: code present, both passwords present and equal, length, then
            // userId2.
            if (!TextUtils.isEmpty(pass1) && !TextUtils.isEmpty(pass2) && pass1.equals(pass2)) {
                // Only the length is tested here, 6 to 16 characters inclusive: a 5-character
                // password is rejected, and a 16-character one passes.
                if (pass1.length() <=16 && pass1.length() >= 6) {
                    if (TextUtils.isEmpty(userId2)) {
                        ToastUtil.show("系统忙碌，请稍后再试");
                    } else {
                        UserApi.modifyUserPwd(new LoadingCallback(context) {
                            @Override
                            public void onResponse(String statCode, String apiCode, String errorMsg) {
                                // Only an apiCode of SUCCESS counts; on it the whole activity
                                // closes, ending the reset flow.
                                if ("SUCCESS".equals(apiCode)) {
                                    ToastUtil.show("密码更新成功");
                                    getActivity().finish();
                                } else {
                                    // The "" + turns a null message into the text null instead of
                                    // passing null to the toast.
                                    ToastUtil.show("" + errorMsg);
                                }
                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                ToastUtil.show("注册失败，请检测网络");
                            }
                        }, userId2, confirmCode, pass1);
                    }
                } else {
                    ToastUtil.show("密码必须是6到16位的数字或者字母");
                }
            } else {
                ToastUtil.show("密码为空或两次密码不匹配！");
            }
        }
    }

    /**
     * Runs with the checkbox already checked and disabled; the server paths either start the
     * countdown or call resetSendButton to re-enable it.
     */
    private void requestVerifyCode() {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("手机号不能为空");
        } else if(!TextHelper.isValidMobile(mobile)) {
            ToastUtil.show("请输入合法的手机号码");
        } else if (TextHelper.isValidMobile(mobile)) {
            UserApi.getConfirmCode(new LoadingCallback(context) {
                @Override
                public void onResponse(String statCode, String apiCode, String errorMsg) {
                    if ("SUCCESS".equals(apiCode)) {
                        startCountdown();
                    } else {
                        ToastUtil.show("" + errorMsg);
                        resetSendButton();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    resetSendButton();
                }
            }, mobile, "2");
        } else {
            ToastUtil.show("请输入正确的手机号");
        }
    }

    /**
     * Cancels but does not null the timer, so startCountdown's later cancel on it is harmless;
     * Timer.cancel may be called more than once.
     */
    private void resetSendButton() {
        if (timer != null) {
            timer.cancel();
        }
        countdown = 60;
        cbSendCode.setChecked(false);
        cbSendCode.setText("发送验证码");
        cbSendCode.setEnabled(true);
    }

    // 60秒倒计时
    private void startCountdown() {
        try {
            // Ticks start after 1 s and repeat every 1 s: the first tick shows 59, and the 60th
            // tick brings it to 0, which resets the button and cancels the timer.
            countdown = 60;

            if (timer != null) {
                timer.cancel();
            }
            // The local scheduler lets the task cancel its own timer even after the field has been
            // replaced or nulled.
            final Timer scheduler = new Timer();
            timer = scheduler;
            scheduler.schedule(new TimerTask() {

                @Override
                public void run() {
                    countdown--;
                    // Ticks run on the timer thread, so UI changes are posted with runOnUiThread.
                    // When getActivity() returns null the update is skipped, but counting goes on.
                    final FragmentActivity activity = getActivity();
                    if (countdown == 0) {
                        countdown = 60;
                        scheduler.cancel();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    cbSendCode.setEnabled(true);
                                    cbSendCode.setText("发送验证码");
                                    cbSendCode.setChecked(false);
                                }
                            });
                        }
                    } else {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Skips the text update once the button has been re-enabled,
                                    // for instance by resetSendButton.
                                    if (!cbSendCode.isEnabled()) {
                                        cbSendCode.setText("重新发送" + countdown + "(s)");
                                    }
                                }
                            });
                        }
                    }
                }
            }, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean flag) {
        super.onHiddenChanged(flag);
        // A flag of true means the fragment was just hidden, as goBack does when returning to the
        // ID form; the timer is nulled here, and resetSendButton then restores the button.
        if (flag) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            resetSendButton();
        }
    }

    @Override
    public void onDestroyView() {
        // Stopped before the views go away so no tick posts updates to a destroyed checkbox.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    class ClearTextWatcher implements TextWatcher {

        private ImageView clearButton;

        public ClearTextWatcher(ImageView clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE keeps the icon's layout space; clearing through the icon's click sets
            // empty text, which lands here and hides the icon again.
            if (s != null && s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
