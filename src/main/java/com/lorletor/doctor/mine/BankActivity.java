/*
 * Manages bank cards in one container that switches between three fragments: a list of saved
 * cards, an add-card form and a confirm step. The head bar's right button opens the form. btn_next
 * checks the form and opens the confirm step, and a second press there submits the card through
 * addBankCard, which returns to the list on success. Which fragments are hidden decides what both
 * onClick and handleBack do, and the show...Ui helpers set the button and title for each step.
 */
package com.lorletor.doctor.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.LuhnUtils;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.fragment.ListFragment;
import com.lorletor.doctor.mine.adapter.BankCardAdapter;
import com.lorletor.doctor.mine.fragment.AddCardFragment;
import com.lorletor.doctor.mine.fragment.ConfirmBankNumberFragment;
import com.lorletor.doctor.mine.model.BankCard;

import java.util.ArrayList;

public class BankActivity extends BaseActivity {
    @ViewId(R.id.btn_next)
    private Button btnNext;

    /**
     * A new one is created each time the form passes its checks; non-null means a confirm step has
     * been reached at least once.
     */
    private ConfirmBankNumberFragment confirmFragment;
    /**
     * Null until the head bar's right button is first used; btn_next ignores presses while it is
     * null.
     */
    private AddCardFragment addCardFragment;
    private ListFragment listFragment;
    /**
     * Kept so the same callback can be set on listFragment again whenever the list comes back into
     * view.
     */
    private ListFragment.ListCallback listLoader;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_banks;
    }

    @Override
    protected void initView() {
        showListUi();
        btnNext.setOnClickListener(this);
        listLoader = new ListFragment.ListCallback() {
            @Override
            public void onLoaderReady(LoadingCallback callback) {
                UserApi.getUserBankCardList(callback, userId);
            }

            @Override
            public void onDataLoaded(String data, RecyclerView recyclerView) {
                // Empty data leaves the list untouched; otherwise the parsed cards are cached
                // under BankCardList and shown in a vertical list.
                if (!TextUtils.isEmpty(data)) {
                    ArrayList<BankCard> caches = JsonUtils.fromJson(data, new TypeReference<ArrayList<BankCard>>() {
                    });
                    CacheHelper.put("BankCardList", caches);
                    LinearLayoutManager lm = new LinearLayoutManager(currentActivity);
                    lm.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(lm);
                    recyclerView.setAdapter(new BankCardAdapter(currentActivity, caches));
                }
            }
        };
        listFragment = new ListFragment();
        // The list is added as the first visible step, then given listLoader to fetch and show the
        // cards.
        fragmentManager.beginTransaction().add(R.id.fl_root, listFragment).show(listFragment).commit();
        listFragment.setListener(listLoader);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // A new AddCardFragment is added on each press, and the list is hidden, not removed, so
        // back can show it again.
        showAddCardUi();
        addCardFragment = new AddCardFragment();
        fragmentManager.beginTransaction().add(R.id.fl_root, addCardFragment).hide(listFragment).show(addCardFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onHeadLeftClick() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // The button does nothing until a card form exists. When addCardFragment.isHidden() is
                // false, the input is checked and the confirm step opens; otherwise the card is
                // submitted.
                if (addCardFragment != null) {
                    if (!addCardFragment.isHidden()) {
                        // Checks run in order and stop at the first failure: name, empty number,
                        // Luhn checksum, bank name. An invalid name returns with no toast from
                        // this method. For example, 79927398713 passes the checksum, while
                        // 79927398710 fails it and shows 银行卡号不正确.
                        if (!TextHelper.isChineseName(addCardFragment.getAccountName()))
                            return;
                        if (TextUtils.isEmpty(addCardFragment.getBankNumber())) {
                            ToastUtil.show("银行卡号不能为空");
                        } else if (!LuhnUtils.isLuhnValid(addCardFragment.getBankNumber())) {
                            ToastUtil.show("银行卡号不正确");
                        } else if (TextUtils.isEmpty(addCardFragment.getBankName())) {
                            ToastUtil.show("银行卡所属银行名不能为空");
                        } else {
                            confirmFragment = new ConfirmBankNumberFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("bankName", addCardFragment.getBankName());
                            // The value from getBankNumber() is used as the card number.
                            bundle.putString("bankNumber", addCardFragment.getBankNumber());
                            confirmFragment.setArguments(bundle);
                            showConfirmUi();
                            // The form is hidden rather than removed, so addBankCard can still
                            // read its inputs from behind the confirm step.
                            fragmentManager.beginTransaction().add(R.id.fl_root, confirmFragment).hide(addCardFragment).show(confirmFragment).commitAllowingStateLoss();
                        }
                    } else {
                        // 添加银行卡
                        addBankCard();
                    }
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack(); // 处理返回按钮
            // The back key is handled by handleBack in every screen state, and super.onKeyDown is
            // not called for it; other keys go to super.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void addBankCard() {
        LoadingCallback loader = new LoadingCallback() {
            @Override
            public void onError(String code, String message) {
                ToastUtil.show(message);
            }

            @Override
            public void onResponse(String key, String alert, String content) {
                // Success means the alert equals SUCCESS; any other response shows its content,
                // and a null content appears as the text "null".
                if ("SUCCESS".equals(alert)) {
                    ToastUtil.show("添加成功");
                    showListUi();
                    // On return to the list, listLoader is set on listFragment again, the same as
                    // when leaving the form with back.
                    fragmentManager.beginTransaction().hide(confirmFragment).show(listFragment).commitAllowingStateLoss();
                    listFragment.setListener(listLoader);
                } else {
                    ToastUtil.show("" + content);
                }
            }
        };
        String accountNumber = addCardFragment.getBankNumber();
        String accountName = addCardFragment.getAccountName();
        String accountBank = addCardFragment.getBankName();
        UserApi.addUserBankCard(loader, userId, accountName, accountBank, accountNumber);
    }

    private void handleBack() {
        // When listFragment.isHidden() is false, the activity closes. Otherwise the result depends on
        // addCardFragment.isHidden() and on whether a confirm step was created.
        if (listFragment.isHidden()) {
            // If the list is hidden and no form was ever created, the press does nothing; the same
            // holds when the form is hidden and no confirm step exists.
            if (addCardFragment != null) {
                if (addCardFragment.isHidden()) {
                    if (confirmFragment != null) {
                        showAddCardUi();
                        fragmentManager.beginTransaction().hide(confirmFragment).show(addCardFragment).commitAllowingStateLoss();
                    }
                } else {
                    // Leaving the form goes straight back to the list; the form fragment stays in
                    // the container, hidden.
                    showListUi();
                    fragmentManager.beginTransaction().hide(addCardFragment).show(listFragment).commitAllowingStateLoss();
                    listFragment.setListener(listLoader);
                }
            }
        } else {
            super.onHeadLeftClick();
        }
    }

    /**
     * In the form step the next button reads 下一步 and the right view is hidden while the form is
     * showing.
     */
    private void showAddCardUi() {
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText("下一步");
        headBar.setTitle("添加银行卡");
        headBar.hideRightView();
    }

    /**
     * In the list step the next button is gone, and the right image is the way into the form
     * through onHeadRightClick.
     */
    private void showListUi() {
        btnNext.setVisibility(View.GONE);
        headBar.setTitle(getString(R.string.titile_withdraw));
        headBar.setRightImageView(R.drawable.icon_cash_add);
    }

    /**
     * In the confirm step the same button reads 完成, and a press now leads to addBankCard because
     * the form is hidden.
     */
    private void showConfirmUi() {
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText("完成");
        headBar.setTitle("确认卡号");
        headBar.hideRightView();
    }

}
