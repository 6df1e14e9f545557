/*
 * Shows one breath measurement fetched by test id: the value, the result text, a marker placed
 * along a horizontal scale, an optional user note and an optional survey link. initView starts the
 * request, and its callback passes the JSON to parseResult, which fills a fresh BreathBean and
 * calls bindData. bindData is the one place that sets the views from the bean. Saving or deleting
 * the note goes through saveSymptom, whose success callback writes the new note into the bean and
 * calls bindData again, so the screen redraws from the bean. The isWrite extra decides whether the
 * note editor and the survey link are shown at all.
 */
package com.lorletor.doctor.record;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.NoticePopup;
import com.lorletor.doctor.record.bean.BreathBean;

import org.json.JSONObject;

/**
 * 呼吸详情
 */
public class BreathResultActivity extends BaseActivity {
    @ViewId(R.id.tv_breath_value)
    private TextView tvBreathVal;
    @ViewId(R.id.et_symDesc)
    private EditText etSymDesc;
    @ViewId(R.id.btn_save)
    private Button btnSave;
    @ViewId(R.id.tv_edit)
    private TextView tvEdit;
    @ViewId(R.id.tv_del)
    private TextView tvDel;
    @ViewId(R.id.ll_symdesc)
    private LinearLayout llSymDesc;
    @ViewId(R.id.tv_symdesc)
    private TextView tvSymDesc;

    @ViewId(R.id.iv_progress)
    private ImageView iv_progress;    //水平进度条(暗条)
    @ViewId(R.id.ll_value)
    private LinearLayout ll_value;    //该标尺随着呼吸值位置移动
    @ViewId(R.id.rl_wenzhen)
    private RelativeLayout rl_wenzhen;//问诊跳转
    @ViewId(R.id.ll_wenzhen)
    private LinearLayout ll_wenzhen;  //问诊布局
    @ViewId(R.id.ll_edit)
    private LinearLayout ll_edit;     //编辑模块
    @ViewId(R.id.tv_wenzhen)
    private TextView tv_wenzhen;      //问诊结果
    @ViewId(R.id.tv_result)
    private TextView tv_result;       //测量结果
    private Context context;
    /**
     * Null until the first response or a successful save sets it; bindData reads it without a null
     * check, so bindData may only run after one of those.
     */
    private BreathBean breathBean;
    /**
     * Taken from the testId extra and used both to load the record and to save its note.
     */
    private String testId;
    /**
     * From the isWrite extra, false when absent; when false, bindData hides the editor, the save
     * button and the survey section.
     */
    private boolean editable;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_breath_result;
    }

    @Override
    protected void initView() {
        context = this;
        testId = getIntent().getStringExtra("testId");
        editable = getIntent().getBooleanExtra("isWrite", false);
        headBar.setTitle("呼吸");
        headBar.setRightTextView("历史数据");
        loadBreathData();
        tvEdit.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * 测量View的宽高
     *
     * @return 宽度
     */
    private int measureView(View view) {
        // Both specs are UNSPECIFIED, so the result is the view's natural content width, available
        // even before layout has run, rather than the width the view finally gets on screen.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int viewHeight = view.getMeasuredHeight();
        return view.getMeasuredWidth();
    }

    private void saveSymptom(boolean isClear) {
        final String symptom = etSymDesc.getText().toString().trim();
        // An empty note is refused for a normal save, but the delete path passes isClear as true,
        // so an empty string is sent to clear the note.
        if (TextUtils.isEmpty(symptom) && !isClear) {
            ToastUtil.showToast("备注信息不能为空");
            return;
        }

        ApiRequests.updateUserBreath(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String result, String totalPage, String totalRecord) {
                // The bean is created here if a save succeeds before the record has loaded, so
                // bindData below has something to read.
                if (breathBean == null) {
                    breathBean = new BreathBean();
                }
                breathBean.userSymptom = symptom;
                // Redraws from the bean: a non-empty note swaps the editor for the read-only
                // label, and an empty one reopens the editor when the screen is editable.
                bindData();
            }
        }, testId, symptom);
    }


    //根据呼吸值更改水平标尺的位置
    private void moveIndicator(int curVal) {
        //并更新标尺的 显示背景 动态位置,往左或者往右移动
        //左中右 对应的呼吸值 为 12、20、大于20
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int progressWidth = measureView(iv_progress);    //水平进度条  宽
        int valueWidth = measureView(ll_value);    //下方的标尺 宽
        // Each band puts the marker's centre at a fixed fraction of the bar, shifted by
        // (screenWidth - progressWidth)/2, which is the bar's left edge when the bar is centred on
        // the screen. With screenWidth 1080, progressWidth 800 and valueWidth 100, a value of 16
        // gives 800*40/100 + 140 - 50 = 410.
        int leftMargin = 0;
        // A negative value puts the marker at the left edge and leaves its background as it was.
        if (curVal < 0) {
            leftMargin = 0;
        } else if (curVal <= 12) {
            ll_value.setBackgroundResource(R.drawable.icon_33);
            leftMargin = progressWidth * 15 / 100 + (screenWidth - progressWidth) / 2 - valueWidth / 2;
        } else if (curVal <= 20) {
            ll_value.setBackgroundResource(R.drawable.icon_30);
            leftMargin = progressWidth * 40 / 100 + (screenWidth - progressWidth) / 2 - valueWidth / 2;
        } else {
            // Values from 21 to 100 share the right band; above 100 the marker is pushed flush to
            // the right screen edge and keeps whichever background it already had.
            if (curVal <= 100) {
                ll_value.setBackgroundResource(R.drawable.icon_34);
                leftMargin = progressWidth * 75 / 100 + (screenWidth - progressWidth) / 2 - valueWidth / 2;
            } else {
                leftMargin = screenWidth - valueWidth;
            }
        }
        // New params replace the existing ones, keeping only the computed left margin with a
        // wrap-content size.
        LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramss.setMargins(leftMargin, 0, 0, 0);
        ll_value.setLayoutParams(paramss);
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
        try {
            // breathBean is null until the record loads, so a tap before then throws inside this
            // try and is only logged. The user id comes from the response, not from the intent.
            Navigator.startRecordHistory(currentActivity, breathBean.userId, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDeleteNote() {
        NoticePopup popup = new NoticePopup(currentActivity, "确定要删除当前测量呼吸结果的备注信息吗？", 1, "取消", "确定") {

            @Override
            public void onConfirm() {
                // The field is cleared before saveSymptom reads it, so the request carries an
                // empty note.
                etSymDesc.setText("");
                saveSymptom(true);
                dismiss();
            }
        };
        popup.showAtLocation(tvDel, Gravity.CENTER, 0, 0);
    }

    private void showEditMode() {
        etSymDesc.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.VISIBLE);
        llSymDesc.setVisibility(View.GONE);
    }

    private void loadBreathData() {
        // The result arrives through the three-argument onError, whose first argument is handed to
        // parseResult as the JSON body; the two-argument overload does nothing.
        ApiRequests.getTestDataSummary(new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errorCode, String errorMessage) {
            }

            @Override
            public void onError(String errorCode, String errorMessage, String msg) {
                parseResult(errorCode);
            }
        }, testId);
    }

    private void bindData() {
        tvBreathVal.setText(breathBean.breatheVal);
        tv_result.setText(breathBean.testResult); // 测量结果
        // Hiding comes first, and the branches below reopen the editor only when the screen is
        // editable, so a read-only screen never shows it.
        if (!editable) {
            ll_edit.setVisibility(View.GONE);
            etSymDesc.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }
        // With no note, showEditMode runs only when editable. With a note, the read-only label
        // shows it and the editor stays hidden even on an editable screen until tv_edit is tapped.
        if (TextUtils.isEmpty(breathBean.userSymptom)) {// 没有备注
            if (editable) {// 显示编辑
                showEditMode();
            }

        } else {// 有备注信息
            llSymDesc.setVisibility(View.VISIBLE);
            tvSymDesc.setText(breathBean.userSymptom);
            etSymDesc.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }

        // The survey link needs both a survey id and an editable screen. Its click listener is
        // attached only here, so rl_wenzhen does nothing until a survey is shown.
        if (TextUtils.isEmpty(breathBean.surveyId) || !editable) {
            ll_wenzhen.setVisibility(View.GONE);
        } else {
            tv_wenzhen.setText(breathBean.surveyMoudleName);
            rl_wenzhen.setOnClickListener(this);
            ll_wenzhen.setVisibility(View.VISIBLE);
        }
        // breatheVal is null when dataDets was missing and may also be non-numeric; either makes
        // parseInt throw NumberFormatException. The fallback 0 then lands in the lowest band, not
        // in the negative-value branch.
        try {
            moveIndicator(Integer.parseInt(breathBean.breatheVal));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            moveIndicator(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveSymptom(false);
                break;
            case R.id.tv_edit:
                if (breathBean != null) {
                    // Prefills the editor with the saved note so editing starts from it; if
                    // nothing has loaded, the field keeps whatever it already holds.
                    etSymDesc.setText(breathBean.userSymptom);
                }
                showEditMode();
                break;
            case R.id.tv_del:
                confirmDeleteNote();
                break;
            case R.id.rl_wenzhen://问诊
                // userId and staffId are inherited from BaseActivity. surveyId is non-empty here,
                // because this listener is only attached when bindData finds a survey id.
                String url = ApiConfig.SURVEY_DETAIL_URL + "&recordId=" + breathBean.surveyId + "&userId=" + userId + "&staffId=" + staffId;
                Navigator.startWebViewWithTitle(currentActivity, url, "详情");
                break;
        }
    }

    /**
     * 解析后台返回的数据
     */
    protected void parseResult(String result) {
        // A new bean is built for every response, so a reload replaces any note written by an
        // earlier save with the server's value.
        breathBean = new BreathBean();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // If dataDets is absent the breath value stays unset and the other fields are still
            // bound.
            JSONObject dataDest = jsonObject.optJSONObject("dataDets");
            if (dataDest != null) {
                breathBean.breatheVal = dataDest.optString("HX_SUB");
            }
            // optString returns an empty string for a missing key, so these fields are never null,
            // unlike breatheVal, which stays null without dataDets.
            breathBean.userSymptom = jsonObject.optString("symptom");
            breathBean.testTime = jsonObject.optString("testTime");
            breathBean.testResult = jsonObject.optString("userAlertResult");
            breathBean.resultAdvice = jsonObject.optString("userHealthySuggest");
            breathBean.surveyId = jsonObject.optString("surveyId");
            breathBean.surveyMoudleName = jsonObject.optString("surveyMoudleName");
            breathBean.userId = jsonObject.optString("userId");//用于打开历史数据
            bindData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
