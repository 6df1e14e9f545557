/*
 * Focusable popup list, 130 dp wide, of adviser names. setAdvisers fills the list, and a tap hands
 * the matching Adviser to the owning HelperChatActivity and then closes the popup.
 */
package com.lorletor.doctor.synergy.gallery;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.workbench.HelperChatActivity;
import com.lorletor.doctor.workbench.bean.Adviser;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the advisers; picking one shows that adviser's chat.
 */
public class AdviserPopup extends PopupWindow {
    private final HelperChatActivity activity;
    private final ListView listView;

    public AdviserPopup(HelperChatActivity activity) {
        // The ListView built here becomes the content view and is read back through
        // getContentView, since no field can be set before super() runs.
        super(new ListView(activity), AppUtils.dpToPx(130), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        listView = (ListView) getContentView();
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setAdvisers(final List<Adviser> advisers) {
        // names keeps the same order as advisers, so a list position indexes straight back into
        // advisers; an adviser with an empty STAFF_NAME gets a default label instead.
        List<String> names = new ArrayList<>();
        for (Adviser adviser : advisers) {
            names.add(TextUtils.isEmpty(adviser.STAFF_NAME) ? "我的助手" : adviser.STAFF_NAME);
        }
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.showAdviser(advisers.get(position));
                dismiss();
            }
        });
    }
}
