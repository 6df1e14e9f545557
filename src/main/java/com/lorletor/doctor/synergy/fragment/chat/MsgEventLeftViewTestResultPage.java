/*
 * Renders an incoming test-result warning card in the chat. It always shows the warning badge and
 * icon and offers two actions plus a tap on the content. setData copies fields from the message
 * JSON into instance fields, and onClick reads them later, so setData must run before a tap can
 * act. The "view" action opens the result with its source ids, the "handle" action opens warning
 * handling for the result id, and a tap elsewhere re-reads kpiCode and testDataId from the bound
 * message and passes null sources. When isDone is "Y", the handle action is labelled as handled
 * and disabled.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.entity.MessageItem;
import com.talbetix.imchat.chatview.MsgBaseView;

public class MsgEventLeftViewTestResultPage extends MsgBaseView {

    private RelativeLayout contentLayout;
    TextView msgText;
    ImageView cardIcon;
    private TextView dataWarnView;
    TextView goText;
    TextView pressText;

    /**
     * Filled from the JSON key spelled "testResulId" and used only by the handle-warning action.
     */
    private String testResultId;

    private String kpiCode;
    private String userId;
    private String kpiName;
    private String userName;
    private String age;
    private String sex;
    private String testDataId;
    private String sourceKpiCode;
    private String sourceTestDataId;
    /**
     * Only the exact value "Y" counts as handled; null or any other value leaves the handle action
     * enabled.
     */
    private String isDone;  //预警是否已处理


    public MsgEventLeftViewTestResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void bindViews() {
        super.bindViews();
        msgText = (TextView) findViewById(R.id.tv_msg);
        cardIcon = (ImageView) findViewById(R.id.iv_card);
        goText = (TextView) findViewById(R.id.tv_go);
        pressText = (TextView) findViewById(R.id.tv_press);
        dataWarnView = (TextView) findViewById(R.id.tv_dataWarn);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);

        nickNameText = (TextView) findViewById(R.id.tv_name);
        avatar = (RoundImageView) findViewById(R.id.iv_avatar);

        /**
         * 1、点此查看按钮  查看用户提交指标数据
         * 2、处理预警        跳转到预警处理页面
         * 3、内容           查看用户提交指标数据
         */
        contentView = contentLayout;
        // Both action texts are made visible and clickable here, and the content block also routes
        // to onClick.
        goText.setVisibility(View.VISIBLE);
        goText.setOnClickListener(this);
        pressText.setVisibility(View.VISIBLE);
        pressText.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_event_left_test_result_page;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches on view id; the default branch covers the content block and any other view
        // that reaches this listener.
        switch (v.getId()) {
            case R.id.tv_go:
                Navigator.routeResult(getContext(), kpiCode, testDataId, sourceKpiCode, sourceTestDataId);
                break;
            case R.id.tv_press:
                Navigator.startDealWarnWay(getContext(), testResultId);
                break;
            default:
                // Unlike the "view" action, this branch reads the ids from the current message
                // content and passes null for both source ids.
                String content = currentMessage.getContent();
                //数据查阅
                String p_kpiCode = JsonUtils.getJsonString(content, "kpiCode");
                String p_testDataId = JsonUtils.getJsonString(content, "testDataId");
                if (p_kpiCode != null && p_testDataId != null) {
                    Navigator.routeResult(getContext(), p_kpiCode, p_testDataId, null, null);
                }
                break;
        }

    }

    @Override
    public void setData(MessageItem message) {
        super.setData(message);
        ((RoundImageView) avatar).setUserHeadUrlToImUserId(message.getInfoEntity().getUserName());
        String content = message.getContent();
        String msg = JsonUtils.getJsonString(content, "msg");

        kpiCode = JsonUtils.getJsonString(content, "kpiCode");
        userId = JsonUtils.getJsonString(content, "userId");
        kpiName = JsonUtils.getJsonString(content, "kpiName");
        userName = JsonUtils.getJsonString(content, "userName");
        age = JsonUtils.getJsonString(content, "age");
        sex = JsonUtils.getJsonString(content, "sex");
        testDataId = JsonUtils.getJsonString(content, "testDataId");
        isDone = JsonUtils.getJsonString(content, "isDone");
        sourceTestDataId = JsonUtils.getJsonString(content, "sourceTestDataId");
        sourceKpiCode = JsonUtils.getJsonString(content, "sourceKpiCode");
        testResultId = JsonUtils.getJsonString(content, "testResulId");


        msgText.setText(msg);

        dataWarnView.setVisibility(View.VISIBLE);
        cardIcon.setImageResource(R.drawable.icon_card_warning);

        // isDone null or anything other than "Y" keeps the action enabled with the "handle
        // warning" text; "Y" shows "handled" and disables it so taps are ignored.
        if (isDone == null || !isDone.equals("Y")) {
            pressText.setText("处理预警");
            pressText.setEnabled(true);
        } else {
            pressText.setText("已处理");
            pressText.setEnabled(false);
        }
    }
}
