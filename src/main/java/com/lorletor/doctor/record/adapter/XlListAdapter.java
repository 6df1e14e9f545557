/*
 * Feeds a flat list of heart-rate readings to a list view, one freshly inflated row per reading
 * with its formatted time, source device, rate in beats per minute and an alert color.
 * formatTestTime converts the stored time string for display.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.XLBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * 展示心率值的列表的Adapter
 *
 */
public class XlListAdapter extends BaseAdapter {

    /**
     * Own copy of the items, filled by the constructor and replaceItems, so a caller's later list
     * changes show only after replaceItems.
     */
    private List<XLBean> items=new ArrayList<>();
    private Context context;

    public XlListAdapter(Context context, List<XLBean> items) {
        this.context=context;
        this.items.addAll(items);
    }

    public void replaceItems(List<XLBean> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= LayoutInflater.from(context).inflate(R.layout.data_list_item, null);
        TextView time=(TextView)view.findViewById(R.id.tv_testtime);
        TextView unitTxt=(TextView)view.findViewById(R.id.tv_unit);
        TextView valueTxt=(TextView)view.findViewById(R.id.tv_value);
        TextView testCountTxt=(TextView)view.findViewById(R.id.tv_test_count);
        XLBean bo=items.get(position);
        time.setText(formatTestTime(bo.testTime));
        // testType must be non-null; "XY" labels the row as a blood pressure monitor, "XD" as an
        // ECG device, and any other type keeps the layout's default text.
        if (bo.testType.equals("XY")) {
            testCountTxt.setText("血压计");
        } else if (bo.testType.equals("XD")) {
            testCountTxt.setText("心电仪");
        }
        unitTxt.setText("次/分钟");
        valueTxt.setText(""+bo.rate);
        // Red only for alertGrade "3"; a null or any other grade uses gray_3.
        if(bo.alertGrade!=null&&bo.alertGrade.equals("3")){
            valueTxt.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            valueTxt.setTextColor(context.getResources().getColor(R.color.gray_3));
        }
        return view;
    }

    /**
     * Rewrites yyyy-MM-dd HH:mm:ss into a year-month-day form with Chinese markers plus HH:mm,
     * dropping the seconds; a string that fails to parse yields an empty string, so the row shows
     * no time.
     */
    private String formatTestTime(String testTime) {
        String time = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date testDate = formatter.parse(testTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            time = sdf.format(testDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
