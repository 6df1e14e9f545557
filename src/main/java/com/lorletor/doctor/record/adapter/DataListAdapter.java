/*
 * Lists measurement readings for one kind of data, chosen by dataType: 1 (blood pressure) and 2
 * (pulse) both read from the XYBean list, and 3 (blood sugar) reads from the XTBean list.
 * getCount, getItem and getView all switch on the same dataType, which is fixed at construction,
 * while setData swaps the list contents and asks the list to redraw. Each row uses data_list_item
 * with time, unit, value and count fields. The value turns red when the reading's alertGrade is
 * "3" and gray otherwise.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.XTBean;
import com.lorletor.doctor.record.bean.XYBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Both lists belong to the adapter. The constructor and setData copy into them with addAll, so
     * later changes to the caller's lists are not seen, and the lists passed in must be non-null.
     */
    private List<XYBean> xyItems = new ArrayList<>();
    private List<XTBean> xtItems = new ArrayList<>();

    private int dataType;

    public DataListAdapter(Context context, int dataType, List<XYBean> xyItems, List<XTBean> xtItems) {
        this.context = context;
        this.xyItems.addAll(xyItems);
        this.xtItems.addAll(xtItems);
        this.dataType = dataType;
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss text into yyyy年MM月dd日 HH:mm, dropping the seconds. If parsing
     * fails, the trace is printed and an empty string is returned, so the row shows no time.
     */
    private String formatTestTime(String testTime) {
        String date = "";
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(testTime);
            date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Clearing before addAll replaces the contents rather than appending to them.
     * notifyDataSetChanged then makes the list call getCount and getView again.
     */
    public void setData(List<XYBean> xyItems, List<XTBean> xtItems) {
        this.xyItems.clear();
        this.xtItems.clear();
        this.xyItems.addAll(xyItems);
        this.xtItems.addAll(xtItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        // Any dataType other than 1, 2 or 3 gives a count of 0, so the list stays empty.
        switch (dataType) {
            case 1:
            case 2:
                count = xyItems.size();
                break;
            case 3:
                count = xtItems.size();
                break;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // As in getCount, an unknown dataType yields null here.
        Object bean = null;
        switch (dataType) {
            case 1:
            case 2:
                bean = xyItems.get(position);
                break;
            case 3:
                bean = xtItems.get(position);
                break;
        }
        return bean;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every row and convertView is never reused, so fields left
        // unset, such as the count on pulse rows, start blank.
        convertView = LayoutInflater.from(context).inflate(R.layout.data_list_item,
                null);
        // 测量时间
        TextView tvTestTime = (TextView) convertView.findViewById(R.id.tv_testtime);
        // 单位
        TextView tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
        // 数值
        TextView tvValue = (TextView) convertView.findViewById(R.id.tv_value);
        // 测量次数
        TextView tvTestCount = (TextView) convertView.findViewById(R.id.tv_test_count);
        switch (dataType) {
            // 血压
            case 1:
                XYBean xyBean = xyItems.get(position);
                tvTestTime.setText(formatTestTime(xyBean.testTime));
                tvUnit.setText("mmHg");
                // Systolic and diastolic values join with a slash; for example, 120 and 80 show as
                // 120/80.
                tvValue.setText(xyBean.highTension + "/" + xyBean.lowTension);
                // The count text is set only when testCount is non-empty; otherwise the field
                // stays as inflated.
                if (!TextUtils.isEmpty(xyBean.testCount)) {
                    tvTestCount.setText(xyBean.testCount + "次");
                }
                if (xyBean.alertGrade != null && xyBean.alertGrade.equals("3")) {
                    tvValue.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    tvValue.setTextColor(context.getResources().getColor(R.color.gray_3));
                }
                break;
            // 脉搏
            case 2:
                xyBean = xyItems.get(position);
                tvTestTime.setText(formatTestTime(xyBean.testTime));
                tvUnit.setText("次/分钟");
                // Concatenating with an empty string passes a String, so the CharSequence overload
                // of setText is used whatever the field's type.
                tvValue.setText(xyBean.heartRate + "");
                if (xyBean.alertGrade != null && xyBean.alertGrade.equals("3")) {
                    tvValue.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    tvValue.setTextColor(context.getResources().getColor(R.color.gray_3));
                }
                break;
            // 血糖
            case 3:
                XTBean xtBean = xtItems.get(position);
                tvTestTime.setText(formatTestTime(xtBean.testTime));
                tvUnit.setText("mmol/L");
                tvValue.setText(xtBean.testValueStr + "");
                if (xtBean.alertGrade != null && xtBean.alertGrade.equals("3")) {
                    tvValue.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    tvValue.setTextColor(context.getResources().getColor(R.color.gray_3));
                }
                break;
        }

        return convertView;
    }
}
