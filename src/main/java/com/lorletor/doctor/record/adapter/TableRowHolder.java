/*
 * Binds one row of the record table from a map holding a date key and its list of XTTableItem
 * readings. The constructor takes the first child of a RelativeLayout item view as the cell
 * container. bindData then fills every other child of that container: the first with the date
 * rewritten as MM-dd, the rest with the readings in list order, each tappable to open its result.
 * Item views that are not RelativeLayouts, such as BloodRecordTableAdapter's footer, get no
 * container and are left untouched.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.record.bean.XTTableItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

class TableRowHolder extends BaseViewHolder<HashMap<String, ArrayList<XTTableItem>>> {

    private LinearLayout llContainer;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private Context context;

    public TableRowHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        // Any other root leaves llContainer null. A RelativeLayout whose first child is not a
        // LinearLayout fails the cast.
        if (itemView instanceof RelativeLayout) {
            llContainer = (LinearLayout) ((RelativeLayout) itemView).getChildAt(0);
        }
        // dateFormat parses the map key as yyyy-MM-dd and timeFormat writes it back as MM-dd,
        // dropping the year.
        timeFormat = new SimpleDateFormat("MM-dd");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public void bindData(HashMap<String, ArrayList<XTTableItem>> map) {
        if (llContainer != null) {
            String testTime = null;
            ArrayList<XTTableItem> list = null;

            // The loop stops after the first key, so only one date and its list are bound. With
            // several keys, HashMap iteration order decides which one is bound.
            for (String key : map.keySet()) {
                testTime = key;
                list = map.get(key);
                break;
            }

            final int size = llContainer.getChildCount();
            // 子View隔一个取一个：第一个显示日期，其余依次对应list中的各项
            int row = 0;
            // i is recomputed as row*2, so only even child indices are visited. With 7 children,
            // indices 0, 2, 4 and 6 are rows 0 to 3, and index 6 shows list item 2.
            for (int i = 0; i < size; i = row * 2) {
                View child = llContainer.getChildAt(i);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    if (row == 0) {
                        try {
                            textView.setText(timeFormat.format(dateFormat.parse(testTime)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // row - 1 maps a cell to its list index, so the list needs at least one
                        // entry for every reading cell; with fewer entries, get throws.
                        final XTTableItem item = list.get(row - 1);

                        // Readings with an id are colored by isNormal and open the "XT" result on
                        // click. Readings without one have their text and listener cleared.
                        if (!TextUtils.isEmpty(item.testDataId)) {
                            // Only "Y" counts as normal. Any other value, including null, paints
                            // the reading red_f6.
                            if ("Y".equals(item.isNormal)) {
                                textView.setTextColor(context.getResources().getColor(R.color.gray_6));
                            } else {
                                textView.setTextColor(context.getResources().getColor(R.color.red_f6));
                            }
                            textView.setText(item.testValue);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 跳转到结果
                                    Navigator.routeResult(context, "XT", item.testDataId, null, null);
                                }
                            });
                        } else {
                            // Both are cleared because holders are recycled, and a reused cell
                            // would otherwise keep an earlier row's value and click target.
                            textView.setText("");
                            textView.setOnClickListener(null);
                        }
                    }
                }
                row++;
            }
        }
    }
}
