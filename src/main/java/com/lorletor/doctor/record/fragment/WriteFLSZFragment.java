/*
 * Lets a user enter a peak-flow value by hand, pick a measurement time, a time period and
 * symptoms, and send it to the server for the patient from the fragment arguments. Periods are
 * fetched once in initView and again whenever they are missing, the first one becoming the
 * selection; symptoms come back from XYSymptomActivity through onActivityResult. Tapping confirm
 * hides the keyboard, then checks the value, period, symptoms and time in order, and only if all
 * pass calls submitFlsz. A successful response opens FlszResultActivity with the returned
 * testDataId and finishes the host MeasureActivity.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.FlszResultActivity;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.XYSymptomActivity;
import com.lorletor.doctor.record.adapter.XYTestTimeAdapter;
import com.lorletor.doctor.record.bean.SymptomBean;
import com.lorletor.doctor.record.bean.XYTestTimeBean;
import com.lorletor.doctor.record.view.PickTimeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手写峰流速值功能Fragment <class_name>WriteFLSZFragment</class_name>
 *
 */
public class WriteFLSZFragment extends BaseFragment {

    @ViewId(R.id.et_flsz)
    private EditText etFlsz;
    @ViewId(R.id.tv_time)
    private TextView tvTime;
    @ViewId(R.id.writeFlsz_rl_time)
    private RelativeLayout rlTime;
    @ViewId(R.id.writeFlsz_rl_period)
    private RelativeLayout rlPeriod;
    @ViewId(R.id.writeFlsz_rl_symptom)
    private RelativeLayout rlSymptom;
    @ViewId(R.id.tv_period)
    private TextView tvPeriod;
    @ViewId(R.id.tv_symptom)
    private TextView tvSymptom;
    @ViewId(R.id.writeFlsz_ll_bottom)
    private LinearLayout llBottom;
    @ViewId(R.id.writeFlsz_pickTimeView)
    private PickTimeView pickTimeView;
    @ViewId(R.id.tv_sure)
    private TextView tvSure;

    /**
     * Obtained in initView and used at the top of onClick so every tap first hides the soft
     * keyboard.
     */
    private InputMethodManager inputMethodManager;

    private String selectedTime;

    /**
     * Stays null until the request in loadPeriods succeeds; showPeriodPopup is only reached when
     * it is non-empty.
     */
    private ArrayList<XYTestTimeBean> periods; //服务端返回回来的列表
    /**
     * Required before submitting, since submitFlsz reads its id directly.
     */
    private XYTestTimeBean selectedPeriod; //选中的时段
    /**
     * Never null after initView: onActivityResult replaces a null or empty result with a new empty
     * list, so the size check in onClick can run safely.
     */
    private ArrayList<SymptomBean> symptoms;
    /**
     * Set from the edit text on confirm and possibly normalised before being sent.
     */
    private String flowValue;//峰流速值
    private String testDataId;

    /**
     * 获取时段列表，默认选中第一个时段
     */
    private void loadPeriods() {
        //时段列表
        ApiRequests.getXyTestTimes(new ApiCallback(context) {
            @Override
            protected void onSuccess(String data, String code, String message) {
                // The response is parsed into the period list with the kpi code FLSZ; on each
                // success the first entry becomes the selection, which also overrides any earlier
                // pick.
                periods = JsonUtils.fromJson(data,new TypeReference<ArrayList<XYTestTimeBean>>() {});
                if(periods!=null&&periods.size()>0){
                    selectedPeriod = periods.get(0);
                    tvPeriod.setText(selectedPeriod.name + "");
                }
            }
        },"FLSZ");
    }

    /**
     * 时段弹出框
     */
    private void showPeriodPopup() {
        // The popup lists the same periods list, so item positions map directly onto indexes of
        // periods.
        View v = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
        ListView lv = (ListView) v.findViewById(R.id.lv_pop_window);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_pop_title);
        tvTitle.setText("请选择时段");
        tvTitle.setVisibility(View.GONE);
        XYTestTimeAdapter adapter = new XYTestTimeAdapter(periods,context);
        lv.setAdapter(adapter);
        // The last argument makes the popup focusable, so it receives touches before the screen
        // behind it.
        final PopupWindow popupWindow = new PopupWindow(v,
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT, true);
        // 弹出窗口全屏
        popupWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 用于设置popuwindow里面构件的宽和高
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layoutParams);
        // Tapping anywhere on the popup background, outside a list row, closes it without changing
        // the selection.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                popupWindow.dismiss();
                // Updates both the selection used by submitFlsz and the label the user sees.
                selectedPeriod = periods.get(position);
                tvPeriod.setText(selectedPeriod.name);
            }
        });
        //居中显示
        popupWindow.showAtLocation(tvTime, Gravity.CENTER, 0, 0);
    }

    /**
     * 添加峰流速数据
     */
    private void submitFlsz()
    {
        // The period is sent by its id, along with the current symptom list and the time string
        // checked in onClick.
        ApiRequests.addFlszTestData(new ApiCallback(context) {
            @Override
            protected void onSuccess(String data, String code, String message) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    testDataId = jsonObject.optString("testDataId");
                    // The result screen is only started while the fragment is still attached,
                    // because startActivity on a detached fragment throws IllegalStateException.
                    if (isAdded()) {
                        Intent intent = new Intent(context,FlszResultActivity.class);
                        intent.putExtra("testDataId",testDataId);
                        startActivity(intent);
                        ((MeasureActivity)context).finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },userId,selectedTime,flowValue,selectedPeriod.id,symptoms,"1");
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_write_flsz;
    }

    @Override
    protected void initView() {
        userId = getArguments().getString("patientUserId");
        // Fetched from the fragment context; initView must run before any click reaches onClick.
        inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        /*设置时间选择区*/
        selectedTime=DateUtils2.formatDateTime(new Date(System.currentTimeMillis()).getTime());
        rlTime.setOnClickListener(this);
        tvTime.setText(selectedTime);
        /*设置症状控件*/
        symptoms = new ArrayList<>();
        tvSymptom.setText("无症状");
        rlPeriod.setOnClickListener(this);
        rlSymptom.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        /*时间选择控件*/
        pickTimeView.setViewType(2);
        pickTimeView.setOnSelectedChangeListener(new PickTimeView.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(PickTimeView pickView, long timeStamp) {
                selectedTime = DateUtils2.formatDateTime(timeStamp);
                tvTime.setText(selectedTime);
            }
        });
        // Starts fetching periods as soon as the view is built; a failed fetch leaves periods null
        // and the period row retries it.
        loadPeriods();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the symptom screen started in onClick; other request or result
        // codes are ignored.
        switch (requestCode){
            case 2:
                switch (resultCode){
                    case 0:
                        // The symptom screen returns the list under the same key, selectedList,
                        // that was used to send the current selection.
                        symptoms = (ArrayList<SymptomBean>) data.getSerializableExtra("selectedList");
                        // Names are joined with commas, so a list of A and B gives the label A,B.
                        if(symptoms!=null&&symptoms.size()>0){
                            String sym = "";
                            for (int i = 0; i < symptoms.size(); i++) {
                                if(i==0){
                                    sym = symptoms.get(i).name;
                                }else{
                                    sym += ","+symptoms.get(i).name;
                                }
                            }
                            tvSymptom.setText(sym);
                        }else{
                            // An empty or missing result resets to an empty list and the default
                            // label rather than keeping the old symptoms.
                            symptoms = new ArrayList<>();
                            tvSymptom.setText("无症状");
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Done before the switch so the keyboard from the value field does not cover the picker or
        // popup.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 2);
        switch (v.getId())
        {
            case R.id.writeFlsz_rl_time:
                pickTimeView.setVisibility(View.VISIBLE);
                break;
            case R.id.writeFlsz_rl_period://时段
                // Reuses fetched periods when present; otherwise the tap only triggers a new fetch
                // and the user must tap again.
                if(periods!=null&&periods.size()>0){
                    showPeriodPopup();
                }else{
                    loadPeriods();
                }
                break;
            case R.id.writeFlsz_rl_symptom://弹出症状
                Intent intent = new Intent(context,XYSymptomActivity.class);
                intent.putExtra("selectedList",symptoms);
                intent.putExtra("kpiCode","FLSZ");
                // Passes the current list so the symptom screen can start with it selected.
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_sure:
                flowValue = etFlsz.getText().toString().trim();
                if("".equals(flowValue)){
                    ToastUtils.show("请输入峰流速值！");
                    break;
                }
                // Stays -1 when the text does not parse as an int, so neither range check below
                // rejects it and flowValue keeps the typed text.
                int flowvalueInt = -1;
                try {
                    // A parsed value is always re-serialised below, so 0350 becomes 350 before
                    // sending.
                    flowvalueInt = Integer.parseInt(flowValue);
                } catch (Exception e) {
                }
                if(flowvalueInt>1000){
                    ToastUtils.show("对不起，峰流速值不能超过1000！");
                    break;
                }
                if(flowvalueInt==0){
                    ToastUtils.show("对不起，峰流速值不能为0！");
                    break;
                }
                // Only values that parsed are rewritten; for -1 the raw text is kept.
                if(flowvalueInt>-1){
                    flowValue = flowvalueInt+"";
                }
                // A missing period triggers a fresh fetch so the next confirm can succeed.
                if(selectedPeriod==null){
                    ToastUtils.show("请选择时段");
                    loadPeriods();
                    break;
                }
                // Symptoms are optional only when the selected period is named exactly 无; for any
                // other period at least one symptom must be chosen.
                if(!"无".equals(selectedPeriod.name)){
                    if(symptoms.size()==0){
                        ToastUtils.show("请选择症状！");
                        break;
                    }
                }
                try {
                    selectedTime = tvTime.getText().toString().trim();
                    // The label must follow this pattern to be checked; a parse failure is only
                    // printed and submission still goes ahead.
                    Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(selectedTime);
                    long diff = time.getTime()-new Date().getTime();
                    // A positive difference means the chosen time lies after now, for example a
                    // time one minute ahead gives about 60000 ms, so it is rejected.
                    if(diff>0){
                        ToastUtils.show("对不起，测量时间不能超过当前时间！");
                        break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reached only after every check above passed or was skipped.
                submitFlsz();
                break;
        }
    }





}
