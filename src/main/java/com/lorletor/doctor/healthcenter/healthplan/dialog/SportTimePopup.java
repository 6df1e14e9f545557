/*
 * Builds a popup with a title bar (取消, title, 确定) above an empty body. The body is then filled by
 * setup, with one or two WheelView columns, or by show, with a RecyclerView of sport items. 确定
 * closes the popup and calls onConfirm with each wheel's selected text. A column that was not
 * built is reported as null, so list mode always gets two nulls. 取消 only closes the popup.
 */
package com.lorletor.doctor.healthcenter.healthplan.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.healthcenter.healthplan.adapter.AlertTimesAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.record.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动计划的选择弹框：一列或两列滚轮（setup），或运动项目列表（show）。
 * 点确定后关闭，并以各列选中的文字回调 onConfirm，没有的列为 null。
 */
public abstract class SportTimePopup extends PopupWindow {
    private final Context context;
    private final TextView titleView;
    private final LinearLayout body;
    /**
     * Stays null until setup adds the wheel; onConfirm relies on that to report a missing column.
     */
    private WheelView valueWheel;
    private WheelView unitWheel;
    /**
     * Set only by show, so getAdapter returns null in wheel mode.
     */
    private AlertTimesAdapter adapter;

    public SportTimePopup(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        // The cancel button keeps the default listener from button(), so it closes the popup
        // without a callback.
        bar.addView(button("取消"));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        TextView confirmView = button("确定");
        // Replaces the dismiss-only listener set in button(), so confirm both closes the popup and
        // reports the selection.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirm(valueWheel == null ? null : valueWheel.getSeletedItem(),
                        unitWheel == null ? null : unitWheel.getSeletedItem());
            }
        });
        bar.addView(confirmView);
        root.addView(bar);
        body = new LinearLayout(context);
        root.addView(body);
        setContentView(root);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Every button closes the popup when clicked unless its listener is replaced afterwards.
     * Padding is in pixels.
     */
    private TextView button(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(40, 30, 40, 30);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Adds one more equal-width column to the body each time it is called, so calling setup twice
     * adds extra columns. Both items and selected are compared as text.
     */
    private WheelView addWheel(Object[] items, Object selected, int offset) {
        List<String> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(String.valueOf(item));
        }
        WheelView wheel = new WheelView(context, null);
        // Set before setItems, so the offset applies when the items are laid out.
        wheel.setOffset(offset);
        wheel.setItems(texts);
        // An unmatched selection gives indexOf -1, which max turns into row 0. With items {1,2,3}
        // and selected 5, the wheel starts at "1", and a null selection matches only an item whose
        // text is "null".
        wheel.setSeletion(Math.max(0, texts.indexOf(String.valueOf(selected))));
        body.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * 一列滚轮
     *
     * @param offset 选中项上下各显示的项数
     */
    public void setup(Object[] values, Object selected, int offset, String title) {
        titleView.setText(title);
        valueWheel = addWheel(values, selected, offset);
    }

    /**
     * 两列滚轮：数值与单位
     */
    public void setup(Object[] values, Object selected, Object[] units, Object selectedUnit, int offset, String title) {
        // Builds the value column first, so it sits to the left of the unit column and fills the
        // first onConfirm argument.
        setup(values, selected, offset, title);
        unitWheel = addWheel(units, selectedUnit, offset);
    }

    /**
     * 运动项目列表：在 selected 里的项显示删除，其余显示添加，点击交给 listener
     */
    public void show(OnItemActionListener listener, ArrayList<PlanCriteria.SportItem> items,
                     ArrayList<PlanCriteria.SportItem> selected, String title) {
        titleView.setText(title);
        // The adapter receives both lists: items in selected show a delete action and the rest
        // show an add action. The listener handles each tap.
        adapter = new AlertTimesAdapter(context, items, selected);
        adapter.setItemListener(listener);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Added with the same weight as a wheel, so the list fills the body's width.
        body.addView(recyclerView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Lets the caller refresh the list after the listener changes the selected items.
     */
    public AlertTimesAdapter getAdapter() {
        return adapter;
    }

    /**
     * Receives the selected wheel texts; list mode always passes null for both.
     */
    protected abstract void onConfirm(String value, String unit);
}
