/*
 * Changes the signed-in user's password using the old, new and repeated entries. Each button press
 * trims the three fields and rejects, in order, empty fields, entries that
 * TextHelper.isValidPassword refuses, a new password that differs from its repeat, and a new
 * password equal to the old one; each failure gets its own toast and an early return. Only then is
 * the update sent with the userId inherited from BaseActivity. A SUCCESS reply closes the screen,
 * and any other reply shows the server's message.
 */
package com.lorletor.doctor.activity.login_reg;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.TextHelper;

public class ResetPassActivity extends BaseActivity {

    @ViewId(R.id.et_pre_pass)
    private EditText etPrePass;
    @ViewId(R.id.et_new_pass)
    private EditText etNewPass;
    @ViewId(R.id.et_re_pass)
    private EditText etRePass;
    @ViewId(R.id.btn_ok)
    private Button btnOk;
    /**
     * These are filled on each press of the button and passed to the request. Nothing else reads
     * them.
     */
    private String prePass;
    private String newPass;
    private String confirmPass;

    @Override
    protected int getContentLayoutId()
    {   
        return R.layout.activity_reset_pass;
    }

    @Override
    protected void initView()
    {
        headBar.setTitle(getString(R.string.title_changepass));
    }

    @Override
    protected boolean isHeadBarEnabled()
    {
        return true;
    }

    @Override
    protected void initData()
    {
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.btn_ok:
                newPass = etNewPass.getText().toString().trim();
                prePass = etPrePass.getText().toString().trim();
                confirmPass = etRePass.getText().toString().trim();

                // Emptiness is checked first, so an empty field gets the empty-password message
                // rather than the format one.
                if (TextUtils.isEmpty(newPass) || TextUtils.isEmpty(prePass) || TextUtils.isEmpty(confirmPass)) {
                    ToastUtil.show("密码不能为空");
                    return;

                }
                if(TextHelper.isValidPassword(prePass) && TextHelper.isValidPassword(newPass)&&TextHelper.isValidPassword(confirmPass)){
                    
                }
                else {
                    ToastUtil.show(getString(R.string.input_pass_reg));
                    return;
                    
                }

                if (!newPass.equals(confirmPass)) {
                    ToastUtil.show("两次密码输入不一致");
                    return;
                }

                // Example: old "abc123" with new and repeat "abc123" passes every earlier check
                // but stops here.
                if (newPass.equals(prePass)) {
                    ToastUtil.show("原密码与新密码不能相同");
                    return;
                }
                UserApi.updatePasswordNoConfirm(new LoadingCallback(currentActivity) {
                    
                    @Override
                    public void onResult(String res_db, String resultCode, String resultMsg)
                    {
                        if ("SUCCESS".equals(resultCode)) {
                            ToastUtil.show("密码修改成功");                       
                            finish();
                        }else {
                            ToastUtil.show(resultMsg);
                        }
                        
                    }
                    
                    @Override
                    public void onError(String res_db, String resultCode)
                    {
                        // A transport error only shows a failure toast, and the screen stays open
                        // with the entries.
                        ToastUtil.show("修改密码失败");                       
                        
                    }
                }, userId, prePass, newPass);

                break;
        }
    }

}
