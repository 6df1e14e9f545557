/*
 * Withdraws money from the user's balance to a bound bank card. The balance arrives as the
 * "RemMoney" intent extra. Cards come from the "BankCardList" cache or, when that is empty, from
 * UserApi; parseCards re-caches them and then either preselects the first card or opens the picker
 * dialog. showCard displays whichever card is in selectedCard, which withdraw later reads. The
 * amount field keeps at most two decimals, and withdraw checks the amount against a 100 minimum
 * and the balance before sending the request, closing the screen on SUCCESS.
 */
package com.lorletor.doctor.mine;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.OnIndexSelectedListener;
import com.lorletor.doctor.mine.adapter.BankCardAdapter;
import com.lorletor.doctor.mine.model.BankCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder;

import java.util.ArrayList;

/**
 * 提现界面
 */
public class MoneyActivity extends BaseActivity {

    @ViewId(R.id.ll_chooseCard)
    private LinearLayout llChooseCard;

    @ViewId(R.id.iv_bankIcon)
    private ImageView ivBankIcon;
    @ViewId(R.id.tv_bankName)
    private TextView tvBankName;
    @ViewId(R.id.tv_bankNum)
    private TextView tvBankNum;

    @ViewId(R.id.et_money)
    private EditText etMoney;
    @ViewId(R.id.btn_money)
    private Button btnMoney;

    @ViewId(R.id.tv_cardRemMoney)
    private TextView tvRemMoney;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private int screenWidth;
    private int screenHeight;

    /**
     * Cached copy of the card list. When it is null or empty, a tap on the card bar fetches the
     * cards from the server before showing the picker.
     */
    private ArrayList<BankCard> bankCards;
    /**
     * The card used by withdraw; it is set to the first card on load or to the picker's choice.
     */
    private BankCard selectedCard;
    /**
     * Example: with no "RemMoney" extra it is 0.0, so every amount fails the upper-bound check in
     * withdraw.
     */
    private double remainingMoney;

    private void showCard(BankCard card) {
        // Without an image URL the icon is hidden instead of showing the default image.
        if (TextUtils.isEmpty(card.imgUrl)) {
            ivBankIcon.setVisibility(View.GONE);
        } else {
            ivBankIcon.setVisibility(View.VISIBLE);
            imageLoader.displayImage(card.imgUrl, ivBankIcon, imageOptions);
        }
        tvBankName.setText(card.bankName);
        // Numbers longer than four characters show only a trailing slice after 尾号; for
        // "6222021234", substring(5) gives "21234". Null or short numbers are shown as they are.
        if (!(card.cardNo == null) && card.cardNo.length() > 4) {
            tvBankNum.setText("尾号" + card.cardNo.substring(card.cardNo.length() - 5));
        } else {
            tvBankNum.setText(card.cardNo);
        }
    }

    /**
     * toShow is true for a tap on the card bar, which opens the picker, and false for the silent
     * load in initData, which only preselects the first card.
     */
    private void parseCards(String response, boolean toShow) {
        if (!TextUtils.isEmpty(response)) {
            bankCards = JsonUtils.fromJson(response, new TypeReference<ArrayList<BankCard>>() {
            });
            if (bankCards != null && bankCards.size() >= 0) {
                // The fetched list is cached so later visits can skip the request.
                CacheHelper.put("BankCardList", bankCards);
                if (toShow) {
                    showCardPicker(bankCards);
                } else if (bankCards.size() > 0) {
                    selectedCard = bankCards.get(0);
                    showCard(selectedCard);
                }
            }
        }
    }

    private void showCardPicker(final ArrayList<BankCard> source) {
        // An empty list reaches here when a fetch triggered by a tap returned no cards, so the
        // user gets a message instead of an empty dialog.
        if (source == null || source.size() <= 0) {
            ToastUtil.show("未绑定银行或数据获取异常");
            return;
        }
        View view = LayoutInflater.from(currentActivity).inflate(R.layout.list, null);
        final RecyclerView lvData = (RecyclerView) view.findViewById(R.id.rv_list);
        final BankCardAdapter adapter = new BankCardAdapter(currentActivity, source, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(currentActivity); //线性布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//垂直排列
        lvData.setLayoutManager(layoutManager);
        lvData.setAdapter(adapter);
        final RecyclerView.ItemDecoration horDecoration = new Builder(this)
                .colorResId(R.color.line_light)
                .size(AppUtils.dpToPx(2))
                .build();
        lvData.addItemDecoration(horDecoration);
        ViewGroup.LayoutParams params = lvData.getLayoutParams();
        // The list is fixed at half the screen height measured in initView.
        params.height = screenHeight / 2;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lvData.setLayoutParams(params);
        final Dialog dlg = new Dialog(currentActivity);
        dlg.setContentView(view);
        dlg.setTitle("选择银行卡");
        adapter.setItemClickListener(new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                dlg.dismiss();
                // The index refers to the same source list the adapter was built from.
                selectedCard = source.get(index);
                showCard(selectedCard);
            }
        });
        dlg.show();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_money;
    }

    @Override
    protected void initView() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        // screenHeight later sizes the card picker list.
        screenHeight = wm.getDefaultDisplay().getHeight();

        imageLoader = ImageLoader.getInstance();
        imageOptions = ImageOptionsFactory.createOptions(R.drawable.icon_default_order_big);

        llChooseCard.setOnClickListener(this);
        btnMoney.setOnClickListener(this);

        // Missing extras fall back to 0.00, which blocks every withdrawal.
        remainingMoney = getIntent().getDoubleExtra("RemMoney", 0.00);

        headBar.setTitle(getString(R.string.title_money));
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressWarnings("AccessStaticViaInstance")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: typing a digit into "12.34" gives "12.345". The dot is at index 2 and
                // the text is longer than 2 + 2 + 1 = 5 characters, so it is cut back to "12.34".
                // The check before == 0 limits this to pure insertions.
                Editable text = etMoney.getText();
                int selectionEnd = Selection.getSelectionEnd(text);
                String string = text.toString();
                int dotIndex = string.indexOf(".");
                if (dotIndex != -1) {
                    if (before == 0) {
                        if (text.length() > dotIndex + 2 + 1) {
                            etMoney.setText(string.substring(0, dotIndex + 2 + 1));
                            text = etMoney.getText();
                            // The cursor is put back where it was, clamped to the end of the
                            // shorter text. setText re-enters this watcher, but the second pass
                            // finds the text short enough and stops.
                            Selection.setSelection(text,
                                    selectionEnd > etMoney.getText().length() ?
                                            text.length() : selectionEnd);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

        // The balance is printed in double form, so 250.5 appears as ￥250.5.
        tvRemMoney.setText("￥" + remainingMoney);
        etMoney.setHint("可转出余额：￥" + remainingMoney + "元");
        // When no cards are cached, the fetch runs silently with toShow false and only preselects
        // the first card.
        bankCards = (ArrayList<BankCard>) CacheHelper.get("BankCardList", new ArrayList());
        if (bankCards != null && bankCards.size() > 0) {
            selectedCard = bankCards.get(0);
            showCard(selectedCard);
        } else {
            requestCards(false);
        }
    }

    private void requestCards(final boolean toShow) {
        UserApi.getUserBankCardList(new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errMsg, String errCode) {
                ToastUtil.show(errCode);
            }

            @Override
            public void onResponse(String data, String code, String msg) {
                if ("SUCCESS".equals(code)) {
                    parseCards(data, toShow);
                } else {
                    ToastUtil.show(msg + "");
                }
            }
        }, userId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_chooseCard:
                // When no cards are held, the tap fetches them and the reply opens the picker
                // through parseCards.
                if (bankCards == null || bankCards.size() <= 0) {
                    requestCards(true);
                } else {
                    showCardPicker(bankCards);
                }
                break;
            case R.id.btn_money:
                withdraw();
                break;
            default:
                break;
        }
    }

    private void withdraw() {
        if (selectedCard == null) {
            ToastUtil.show("请选择提现的银行卡");
            return;
        }
        double inputMoney;
        try {
            // trim allows surrounding spaces. Empty or non-numeric input throws
            // NumberFormatException and shows the format message.
            inputMoney = Double.parseDouble(etMoney.getText().toString().trim());
            // Example: with a 500 balance, 99 and 501 are rejected while 100 and 500 pass.
            if (inputMoney < 100 || inputMoney > remainingMoney) {
                ToastUtil.show("提现金额不能小于100元，也不能大于当前余额");
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.show("请输入正确的提现金额");
            return;
        }

        UserApi.withdraw(new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errMsg, String errCode) {
                ToastUtil.show(errCode);
            }

            @Override
            public void onResponse(String data, String code, String msg) {
                if ("SUCCESS".equals(code)) {
                    ToastUtil.showSuccess(msg + "");
                    MoneyActivity.this.finish();
                } else {
                    ToastUtil.show(msg + "");
                }
            }
        }, userId, selectedCard.bankCardId, "" + inputMoney, 4);
    }
}
