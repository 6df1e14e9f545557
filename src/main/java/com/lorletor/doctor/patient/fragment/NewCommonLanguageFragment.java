/*
 * Edits the text of one common phrase (常用语) and saves it when the head bar's "保存" button is
 * pressed. When `commonLanguage` is set, through the "content" argument or `setCommonLanguage`,
 * the save sends that entry's id. On success it writes the new text into the object and hands it
 * back to `CommonLanguageActivity`. When `commonLanguage` is null, the save sends an empty id and
 * uses the shared callback, which asks the activity to reload its list on success. The save
 * button's colour dims while the field is empty. The keyboard is raised on resume and whenever the
 * fragment is unhidden.
 */
package com.lorletor.doctor.patient.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.MessageApi;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.patient.model.CommonLanguage;

public class NewCommonLanguageFragment extends BaseFragment {
    @ViewId(R.id.edit_content)
    EditText editText;
    /**
     * Null means the text is saved with an empty id. Otherwise the save targets this entry's id
     * and updates its content.
     */
    CommonLanguage commonLanguage;

    /**
     * Passing true makes the field focusable again, requests focus and opens the soft keyboard.
     * Passing false removes focusability, so a tap cannot focus the field until the next call with
     * true, and it closes the keyboard using the field's window token.
     */
    private void setInputFocus(boolean isFocus) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isFocus) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            manager.showSoftInput(editText, 0);
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Used only for saves without an existing entry. It is built in `initView` so it exists before
     * the save button can be pressed.
     */
    LoadingCallback callback;

    @Override
    protected void initView() {
        callback = new LoadingCallback(getContext()) {
            @Override
            public void onError(String code, String message) {
                ToastUtil.show("网络链接错误，请稍后重试");
            }

            // Success is recognised here by the code "SUCCESS", which asks the activity to show
            // the list and reload it. Any other code shows the failure toast.
            @Override
            public void onError(String method, String code, String message) {
                if ("SUCCESS".equals(code)) {
                    if (getActivity() instanceof CommonLanguageActivity) {
                        ((CommonLanguageActivity) getActivity()).showLanguageListAndReload(true);
                    }
                } else {
                    ToastUtil.show("常用语设置失败");
                }
            }
        };

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Semi-transparent white (alpha 0x88) marks the save action as empty, and solid
                // white marks it as ready. The same rule is applied in `initData` so the colour is
                // right before the first edit.
                if (TextUtils.isEmpty(editText.getText())) {
                    headBar.setRightTextViewTextColor(0x88ffffff);
                } else {
                    headBar.setRightTextViewTextColor(Color.WHITE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        headBar.setTitle("常用语");
        headBar.setRightTextView("保存");
        // Evaluated before the argument text is applied. The `setText` below then fires
        // `afterTextChanged`, which recolours the button for the loaded text.
        if (TextUtils.isEmpty(editText.getText())) {
            headBar.setRightTextViewTextColor(0x88ffffff);
        } else {
            headBar.setRightTextViewTextColor(Color.WHITE);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            commonLanguage = (CommonLanguage) bundle.getSerializable("content");
            if (commonLanguage != null) {
                editText.setText(commonLanguage.getContent());
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_edittext;
    }

    /**
     * Replaces the target entry and the field text, and a null entry clears the field. The field
     * must already be bound, so this may only be called after the view exists.
     */
    public void setCommonLanguage(CommonLanguage commonLanguage) {
        this.commonLanguage = commonLanguage;
        if (commonLanguage != null) {
            editText.setText(commonLanguage.getContent());
        } else {
            editText.setText("");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment raises the keyboard. Hiding it leaves focus as it was.
        if (!hidden) {
            setInputFocus(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setInputFocus(true);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        final String text = editText.getText().toString();
        // Empty text sends nothing and shows no message.
        if (!TextUtils.isEmpty(text)) {
            if (commonLanguage != null) {
                MessageApi.updateCommonLanguage(new ApiCallback() {
                    @Override
                    protected void onSuccess(String method, String key, String message) {
                        // The content is changed and handed back only after the server reports
                        // success, and only when the host is `CommonLanguageActivity`. Otherwise
                        // the success is ignored.
                        if (getActivity() instanceof CommonLanguageActivity) {
                            commonLanguage.setContent(text);
                            ((CommonLanguageActivity) getActivity()).showLanguageList(commonLanguage);
                            // Drops focus and closes the keyboard once the list is shown again.
                            setInputFocus(false);
                        }
                    }
                }, staffId, text, commonLanguage.getUserCommonLanguageId());
            } else {
                MessageApi.updateCommonLanguage(callback, staffId, text, "");
            }

        }
    }

    @Override
    protected void onHeadLeftClick() {
        // Going back shows the list without reloading it.
        if (getActivity() instanceof CommonLanguageActivity) {
            ((CommonLanguageActivity) getActivity()).showLanguageListAndReload(false);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
