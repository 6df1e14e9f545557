/*
 * Collects an ID card number, checks it locally and then with the server, and hands the server's
 * reply string to whoever registered through setListener. The Next button is the only click
 * source. verifyIdCard rejects empty or locally invalid input with a toast before any network
 * call. A non-empty reply is forwarded to the listener, while an empty one shows the server
 * message or a generic busy toast.
 */
package com.lorletor.doctor.activity.login_reg;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.IdCardValidator;
import com.lorletor.doctor.helper.ApiCallback;

public class FillIDCardFragment extends BaseFragment {

    public static interface IdCardCallback {
        public void onIdCardVerified(String userid);
    }

    @ViewId(R.id.et_idCard)
    private EditText etIdCard;

    @ViewId(R.id.btn_next)
    private Button btnNext;

    /**
     * Set by the hosting activity; when it is null, a successful lookup is dropped silently.
     */
    private IdCardCallback listener;

    @Override
    protected void initView() {
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_fill_idcard;
    }

    public void setListener(IdCardCallback listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                verifyIdCard();
                break;
        }
    }

    private void verifyIdCard() {
        // Trimming first means input made only of spaces counts as empty.
        final String idCard = etIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.show("身份证号不能为空");
        } else if(IdCardValidator.isValid(idCard)) {
            UserApi.getUserMobileByIdCard(new ApiCallback(context) {
                @Override
                protected void onSuccess(String mobile, String code, String message) {
                    // The reply string is passed on unparsed; the hosting activity reads userId
                    // and mobile fields from it as JSON.
                    if (!TextUtils.isEmpty(mobile)) {
                        if (listener != null) {
                            listener.onIdCardVerified(mobile);
                        }
                    } else {
                        // Falls back to a fixed busy toast when the server gave no message.
                        if (TextUtils.isEmpty(message)) {
                            ToastUtil.show("系统忙碌，请稍后再试");
                        } else {
                            ToastUtil.show(message);
                        }
                    }
                }
            }, idCard);
        } else {
            ToastUtil.show("请输入正确的身份证号");
        }
    }
}
