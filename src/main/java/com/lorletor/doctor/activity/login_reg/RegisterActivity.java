/*
 * Collects a phone number, SMS code, real name, ID-card number and a repeated password, and
 * submits them to register an account. Checking the send-code box requests a code and starts a
 * countdown that ticks once a second on a java.util.Timer thread. Each tick locks the activity,
 * checks that it is still the task held in countdownTask, updates countdown and posts the label
 * change to the UI thread. A failed send (resetSendCodeButton) and onDestroy cancel the timer and
 * clear countdownTask under the same lock, so stale ticks stop. The register button checks each
 * field in turn and, on a SUCCESS reply, stores the returned user and closes the screen.
 */
package com.lorletor.doctor.activity.login_reg;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.JsonUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.IdCardValidator;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.common.util.UserInfoFile;
import com.lorletor.doctor.model.User;
import com.lorletor.doctor.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    @ViewId(R.id.btn_reg)           private Button   btnReg;
    @ViewId(R.id.cb_send_code)      private CheckBox cbSendCode;
    @ViewId(R.id.et_check_mode)     private EditText etCheckMode;
    @ViewId(R.id.et_pass)           private EditText etPass;
    @ViewId(R.id.et_re_pass)        private EditText etRePass;
    @ViewId(R.id.et_reg_phone_number) private EditText etPhoneNumber;
    @ViewId(R.id.et_idcard)         private EditText etIdCard;
    @ViewId(R.id.et_true_name)      private EditText etTrueName;
    /**
     * Each ivCloseN clears one field: 1 phone, 2 code, 3 name, 4 ID card, 5 password, 6 repeated
     * password. The same pairing is used in initView and onClick.
     */
    @ViewId(R.id.iv_close1)         private ImageView ivClose1;
    @ViewId(R.id.iv_close2)         private ImageView ivClose2;
    @ViewId(R.id.iv_close3)         private ImageView ivClose3;
    @ViewId(R.id.iv_close4)         private ImageView ivClose4;
    @ViewId(R.id.iv_close5)         private ImageView ivClose5;
    @ViewId(R.id.iv_close6)         private ImageView ivClose6;

    /**
     * Replaced by a new Timer on every send, because the countdown's last tick,
     * resetSendCodeButton and onDestroy all cancel it.
     */
    Timer         timer     = new Timer();
    /**
     * Seconds left before another code may be requested. The timer thread decrements it and hands the UI
     * thread a copy. It goes back to 60 when it reaches zero or when a send fails.
     */
    private int    countdown = 60;
    /** The task whose ticks may still change countdown; guarded by this activity. */
    private TimerTask countdownTask;
    /**
     * Only the send-code listener writes this. register reads the phone field again instead of
     * using it.
     */
    private String phone     = "";

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_reg;
    }

    @Override
    protected void initView()
    {
        headBar.setTitle("注册");
        cbSendCode.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        ivClose1.setOnClickListener(this);
        ivClose2.setOnClickListener(this);
        ivClose3.setOnClickListener(this);
        ivClose4.setOnClickListener(this);
        ivClose5.setOnClickListener(this);
        ivClose6.setOnClickListener(this);
        // Each watcher toggles only the icon of its own field, so these pairs must match the cases
        // in onClick.
        etPhoneNumber.addTextChangedListener(new ClearIconWatcher(ivClose1));
        etCheckMode.addTextChangedListener(new ClearIconWatcher(ivClose2));
        etTrueName.addTextChangedListener(new ClearIconWatcher(ivClose3));
        etIdCard.addTextChangedListener(new ClearIconWatcher(ivClose4));
        etPass.addTextChangedListener(new ClearIconWatcher(ivClose5));
        etRePass.addTextChangedListener(new ClearIconWatcher(ivClose6));

    }

    @Override
    protected boolean isHeadBarEnabled()
    {
        return true;
    }

    @Override
    protected void initData()
    {
        // Runs on user clicks and also on each setChecked call that changes the state, including
        // the setChecked(false) at the end of a countdown or a reset. With isChecked false, no
        // code is sent.
        cbSendCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The number is read again on every change, so editing it during a countdown does
                // not affect the code already requested.
                phone = etPhoneNumber.getText().toString().trim();
                if (!TextUtils.isEmpty(phone) && TextHelper.isValidMobile(phone)) {
                    cbSendCode.setChecked(isChecked);

                    if (cbSendCode.isChecked() == true) {
                        // Disabled so the user cannot request a second code during the countdown.
                        // The countdown's tick also uses this flag to tell whether the countdown
                        // is still running.
                        cbSendCode.setEnabled(false);
                        sendVerifyCode(phone);

                        // Example: countdown starts at 60. The first tick, one second after
                        // scheduling, makes it 59 and shows 59 seconds. The sixtieth tick reaches
                        // 0, restores 60, cancels the timer from inside its own task and
                        // re-enables the box.
                        final TimerTask task = new TimerTask() {
                            @Override
                            public void run()
                            {
                                synchronized (RegisterActivity.this) {
                                    // A tick that was already waiting for the lock when a reset
                                    // cleared or replaced the task returns here, so it cannot
                                    // decrement the fresh countdown.
                                    if (countdownTask != this) {
                                        return;
                                    }
                                    countdown--;

                                    if (countdown == 0) {
                                        countdown = 60;
                                        countdownTask = null;
                                        timer.cancel();
                                        runOnUiThread(new Runnable() {
                                            public void run()
                                            {
                                                cbSendCode.setEnabled(true);
                                                cbSendCode.setText("发送验证码");
                                                cbSendCode.setChecked(false);
                                            }
                                        });
                                    } else {
                                        // Copied while the lock is held, because the UI runnable
                                        // runs later, after further ticks may have changed
                                        // countdown.
                                        final int left = countdown;
                                        runOnUiThread(new Runnable() {

                                            public void run()
                                            {
                                                // If a failed send re-enabled the box between this
                                                // tick and this runnable, the label set by
                                                // resetSendCodeButton is kept.
                                                if (!cbSendCode.isEnabled()) {
                                                    cbSendCode.setText("重新发送" + left + "(s)");
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        // countdownTask is set before schedule, so the first tick already sees
                        // itself as current.
                        try {
                            // a cancelled Timer cannot be reused
                            timer.cancel();
                            timer = new Timer();
                            synchronized (RegisterActivity.this) {
                                countdownTask = task;
                            }
                            // The first tick comes after one second, then one tick each second.
                            timer.schedule(task, 1000, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.show("请输入正确的手机号码");
                    cbSendCode.setChecked(false);
                }

            }

        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.iv_close1:
                etPhoneNumber.setText("");
                break;
            case R.id.iv_close2:
                etCheckMode.setText("");
                break;
            case R.id.iv_close3:
                etTrueName.setText("");
                break;
            case R.id.iv_close4:
                etIdCard.setText("");
                break;
            case R.id.iv_close5:
                etPass.setText("");
                break;
            case R.id.iv_close6:
                etRePass.setText("");
                break;
            case R.id.btn_reg:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * 发送短信接口
     * 
     * @param mobile
     */
    private void sendVerifyCode(String mobile)
    {

        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("手机号不能为空");
        } else if (!TextHelper.isValidMobile(mobile)) {
            ToastUtil.show("请输入合法的手机号码");
        } else if (TextHelper.isValidMobile(mobile)) {

            // 调用发送短信接口
            UserApi.getConfirmCode(new LoadingCallback(currentActivity) {

                // A network error, and any reply other than code "0" with a message, restores the
                // button so the user can ask again at once.
                @Override
                public void onError(String res_db, String resultCode)
                {
                    resetSendCodeButton();
                }

                @Override
                public void onResult(String json, String resultCode, String resultMsg)
                {
                    // Code "0" with a non-empty message counts as success, and the countdown
                    // already running is left alone.
                    if ("0".equals(resultCode) && !TextUtils.isEmpty(resultMsg)) {
                    } else if ("3".equals(resultCode)) {
                        ToastUtil.show("该手机号已经被注册");
                        resetSendCodeButton();
                    } else {
                        ToastUtil.show("" + resultMsg);
                        resetSendCodeButton();
                    }
                }
            }, mobile, "1");
        } else {
            ToastUtil.show("请输入正确的手机号");
        }
    }

    /**
     * 注册按钮点击
     */
    private void register()
    {
        // Checks run in the order below and stop at the first failure, so at most one toast is
        // shown.
        String phoneNumber = TextHelper.getTrimmedText(etPhoneNumber);
        String sendcode = TextHelper.getTrimmedText(etCheckMode);
        String password = TextHelper.getTrimmedText(etPass);
        String rePassword = TextHelper.getTrimmedText(etRePass);
        String trueName = TextHelper.getTrimmedText(etTrueName);
        String idCard = TextHelper.getTrimmedText(etIdCard);

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show("手机号码不能为空");
            return;
        }

        if (TextUtils.isEmpty(sendcode)) {
            ToastUtil.show("验证码不能为空");
            return;
        }

        if (TextUtils.isEmpty(trueName)) {
            ToastUtil.show("姓名不能为空");
            return;
        }
        // An empty ID number and one that IdCardValidator rejects get the same message.
        if (TextUtils.isEmpty(idCard)) {

            ToastUtil.show("请输入合法的身份证号码");
            return;

        } else if (IdCardValidator.isValid(idCard) == false) {
            ToastUtil.show("请输入合法的身份证号码");
            return;
        }

        // Both entries are compared after trimming, so spaces around either one do not cause a
        // mismatch.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword) || !password.equals(rePassword)) {
            ToastUtil.show("密码为空或两次密码不匹配！");
            return;
        }

        // Bounds are inclusive: a 6- or 16-character password passes, while "abc12" (5 characters)
        // or a 17-character one is rejected. Only the length is checked here.
        if (password.length() > 16 || password.length() < 6) {
            ToastUtil.show("密码必须是6到16位的数字或者字母");
            return;
        }

        RequestParams params = new RequestParams();
        params.putParam("mobile", phoneNumber);
        params.putParam("confirm", sendcode);
        params.putParam("password", password);
        params.putParam("userName", trueName);
        params.putParam("idCard", idCard);

        // 调用注册服务端接口提交数据
        UserApi.register(new LoadingCallback(currentActivity) {

            @Override
            public void onError(String res_db, String resultCode)
            {
                // A transport error only shows a toast, and the form keeps its contents for
                // another try.
                ToastUtil.show("注册失败，请检测网络");

            }

            @Override
            public void onResult(String res_db, String resultCode, String resultMsg)
            {
                try {
                    if ("SUCCESS".equals(resultCode)) {
                        // res_db must parse as a JSON object. Otherwise JSONException is caught
                        // below, the stack trace is printed, and the screen stays open with no
                        // message.
                        JSONObject jsonObj = new JSONObject(res_db);
                        // optString gives an empty string when "user" is absent. The user is saved
                        // only if parsing yields an object, but success is shown and the screen
                        // closes either way.
                        String user = jsonObj.optString("user");
                        User newUser = JsonUtil.parseObject(user, User.class);
                        if (newUser != null) {
                            UserInfo newUserInfo = new UserInfo();
                            newUserInfo.user = newUser;
                            UserInfoFile.saveUserInfo(newUserInfo, currentActivity);
                        }

                        ToastUtil.showSuccess("注册成功");
                        currentActivity.finish();
                    } else {
                        ToastUtil.show("" + resultMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, phoneNumber, sendcode, password, trueName, idCard);
    }

    /**
     * Clearing countdownTask under the lock makes any tick still queued on the old timer return
     * without effect. Re-enabling the box afterwards also makes a tick's pending label update skip
     * itself.
     */
    private void resetSendCodeButton()
    {
        synchronized (this) {
            timer.cancel();
            countdownTask = null;
            countdown = 60;
        }
        cbSendCode.setChecked(false);
        cbSendCode.setText("发送验证码");
        cbSendCode.setEnabled(true);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the timer thread so that no tick posts to a destroyed activity.
        synchronized (this) {
            timer.cancel();
            countdownTask = null;
        }
        super.onDestroy();
    }
    /**
     * Shows a field's clear icon while the field has text and hides it when the field is empty.
     * setText("") in onClick triggers it too, so clearing a field also hides its icon.
     */
    class ClearIconWatcher implements TextWatcher{
        private ImageView clearIcon;
        public ClearIconWatcher(ImageView clearIcon){
            this.clearIcon=clearIcon;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
                if (s!=null&&s.length()>0) {
                    clearIcon.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the icon's space, so the layout does not
                    // shift.
                    clearIcon.setVisibility(View.INVISIBLE);
                }
            
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            
        }

    }

}
