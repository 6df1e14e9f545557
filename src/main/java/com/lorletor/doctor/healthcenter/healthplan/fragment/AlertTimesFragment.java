/*
 * Edits a list of alert times, plus a period type and period value, that arrive in the fragment
 * arguments, and hands them back to the calling activity. initView reads the arguments, shows the
 * period label and value, and binds the times to a four-column grid adapter whose item callback
 * deletes a time. onClick opens a dropdown for the period type or a time picker that appends a new
 * time, or saves. Saving checks that the period value is an integer, writes everything back into
 * the same arguments Bundle and finishes the activity with RESULT_OK. The delete callback, the
 * picker and the save path all share the alertTimes list, and each change re-sets the adapter and
 * the count label.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.healthcenter.healthplan.adapter.AlertTimeAdapter;
import com.lorletor.doctor.healthcenter.healthplan.dialog.OptionListPopup;
import com.lorletor.doctor.healthcenter.healthplan.dialog.TimePickerPopup;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnIndexedItemListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.AlertTime;

import java.util.ArrayList;

public class AlertTimesFragment extends BaseFragment{

    @ViewId(R.id.fragmentAlertTimes_recyclerView)
    private RecyclerView recyclerView;
    @ViewId(R.id.fragmentAlertTimes_tvTimes)
    private TextView tvTimes;
    @ViewId(R.id.fragmentAlertTimes_tvAdd)
    private TextView tvAdd;

    @ViewId(R.id.fragmentAlertTimes_tvPeriodType)
    private TextView tvPeriodType;
    @ViewId(R.id.fragmentAlertTimes_etPeriodValue)
    private EditText etPeriodValue;

    @ViewId(R.id.fragmentAlertTimes_btnSave)
    private Button btnSave;

    /**
     * Working list of times: the delete callback and the time picker change it in place, and save
     * returns it as it is.
     */
    private ArrayList<AlertTime> alertTimes;
    private int parentPosition;

    /**
     * Kept as a one-based numeric string, so "1", "2" and "3" index periodTypeNames at the value
     * minus one.
     */
    private String periodType;
    private String periodValue;

    private AlertTimeAdapter adapter;

    private String[] periodTypeNames;
    /**
     * Kept so save can write the results back into the same Bundle that carried the input; that
     * Bundle then becomes the result intent's extras.
     */
    private Bundle arguments;
    @Override
    protected void initView() {
        // Display labels for the period types (week, day, month); position 0 maps to type "1", so
        // the array order defines the numeric codes sent back.
        periodTypeNames = new String[]{"周", "日","月"};

        arguments = getArguments();
        if (arguments != null) {
            alertTimes = (ArrayList<AlertTime>) arguments.getSerializable("alertTimes");
            if (alertTimes == null)
                alertTimes = new ArrayList<AlertTime>();
            parentPosition = arguments.getInt("parentPosition",-1);
            periodType = arguments.getString("periodType","");
            periodValue = arguments.getString("periodValue","");
            int periodTypeInt=1;

            // A non-numeric periodType, including the "" default, falls back to type 1, and
            // periodType itself is reset so save returns "1". Example: "" throws
            // NumberFormatException, and the label shows periodTypeNames[0].
            try {
                periodTypeInt = Integer.parseInt(periodType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                periodType = 1+"";
                periodTypeInt=1;
            }
            tvPeriodType.setText(periodTypeNames[periodTypeInt-1]);
            etPeriodValue.setText(periodValue);

            // A missing alertTimes list starts as an empty one, so the grid, the adapter and the
            // count label are always set.
            if (alertTimes != null) {
                // Four times per row in a vertical grid.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
                adapter = new AlertTimeAdapter(context, alertTimes);
                adapter.setListener(new OnIndexedItemListener() {
                    @Override
                    public void onIndexedItem(int position, Object item) {
                        // Removes the item object passed back, not the index, then gives the list
                        // back to the adapter and refreshes the count label.
                        alertTimes.remove(item);
                        adapter.setItems(alertTimes);
                        tvTimes.setText(alertTimes.size() + "次");
                    }
                });
                recyclerView.setAdapter(adapter);
                tvTimes.setText(alertTimes.size() + "次");
            }
        }

        tvAdd.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvPeriodType.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_alerttimes;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragmentAlertTimes_tvPeriodType:
                OptionListPopup popup = new OptionListPopup(context, periodTypeNames, tvPeriodType.getWidth()) {
                    @Override
                    public void onItemSelected(int position) {
                        // Converts the zero-based popup position to the one-based code; for
                        // example, position 2 stores "3".
                        periodType=(position+1)+"";
                        tvPeriodType.setText(periodTypeNames[position]);
                    }
                };
                popup.showAsDropDown(tvPeriodType);
                break;
            case R.id.fragmentAlertTimes_tvAdd:
                TimePickerPopup timePickerPopup = new TimePickerPopup(context) {
                    @Override
                    public void onTimeSelected(String hour, String mins) {
                        if (alertTimes == null)
                            alertTimes = new ArrayList<AlertTime>();

                        AlertTime alertTime = new AlertTime();
                        // The time is stored as hour:mins exactly as the picker supplies them, so
                        // "8" and "30" give "8:30".
                        alertTime.alertTime = hour + ":" + mins;

                        alertTimes.add(alertTime);
                        adapter.setItems(alertTimes);
                        tvTimes.setText(alertTimes.size() + "次");
                    }
                };
                timePickerPopup.showAtLocation(tvAdd, Gravity.CENTER,0,0);
                break;
            case R.id.fragmentAlertTimes_btnSave:
                Intent intent = new Intent();
                if(arguments!=null){
                    // The list is written before validation. A failed check below still leaves the
                    // edited list in arguments, but no result is set until both checks pass.
                    arguments.putSerializable("alertTimes", alertTimes);
                    String text = TextHelper.getTrimmedText(etPeriodValue);
                    // A null trimmed text counts as empty input and blocks saving with a toast.
                    if (text == null) {
                        ToastUtil.show("预警频率不能为空");
                        return;
                    }
                    int value=0;
                    try {
                        // Parsing normalises the value, so "007" is saved as "7"; non-digits or
                        // numbers beyond int range stop the save with a toast.
                        value = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ToastUtil.show("预警频率只能是数字");
                        return;
                    }
                    arguments.putString("periodValue", value + "");
                    arguments.putString("periodType", periodType);
                }

                // The result extras are the whole original arguments Bundle, so the caller also
                // gets back parentPosition and anything else it passed in.
                intent.putExtras(arguments);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
        }
    }

}
