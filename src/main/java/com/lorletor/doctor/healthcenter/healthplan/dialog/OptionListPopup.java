/*
 * Shows a white single-choice list in a popup. A tap closes the popup first and then reports the
 * tapped position to the subclass's onItemSelected. The popup is focusable and closes on an
 * outside touch.
 */
package com.lorletor.doctor.healthcenter.healthplan.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 选项列表弹框：点选一项后回调 onItemSelected 并关闭
 */
public abstract class OptionListPopup extends PopupWindow {

    /**
     * Starts with no row checked and sizes the height to its content.
     */
    public OptionListPopup(Context context, Object[] options, int width) {
        this(context, options, -1, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param checkedPosition 当前选中项，-1 表示无
     */
    public OptionListPopup(Context context, Object[] options, int checkedPosition, int width, int height) {
        super(width, height);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The activated layout highlights the checked row, because the list runs in single-choice
        // mode.
        listView.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_activated_1, options));
        // With a negative position no row is marked, so -1 means nothing is selected. An index
        // beyond the options is not guarded here.
        if (checkedPosition >= 0) {
            listView.setItemChecked(checkedPosition, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before the callback, so the callback runs with the popup already
                // closed.
                dismiss();
                onItemSelected(position);
            }
        });
        setContentView(listView);
        setFocusable(true);
        setOutsideTouchable(true);
        // The background drawable, together with focus and outside-touch, lets a touch outside or
        // the back key close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void onItemSelected(int position);
}
