/*
 * Three-item menu whose clicks start the matching screen through SynergyNavigator.
 */
package com.lorletor.doctor.synergy.gallery;

import android.app.Activity;
import android.view.View;

import com.lorletor.doctor.synergy.SynergyNavigator;

/**
 * 工作组右上角“+”菜单：新建任务、发起群聊、添加好友
 */
public class AddTaskPopup extends ContainerPopup implements View.OnClickListener {
    private final String[] items = {"新建任务", "发起群聊", "添加好友"};

    public AddTaskPopup(Activity activity) {
        super(activity);
        for (String item : items) {
            addTextItem(item, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Closes the menu before navigating.
        dismiss();
        // Picks the action by the clicked item's text, so the labels in items must stay distinct;
        // any text other than the first two opens add-friends.
        CharSequence text = ((android.widget.TextView) v).getText();
        if (items[0].contentEquals(text)) {
            SynergyNavigator.startTaskNew(activity, null);
        } else if (items[1].contentEquals(text)) {
            SynergyNavigator.startCreateWorkCircle(activity, null);
        } else {
            SynergyNavigator.startAddFriends(activity);
        }
    }
}
