/*
 * Three-row popup menu for a group chat session; each row opens another screen for that session
 * and then closes the menu.
 */
package com.lorletor.doctor.synergy.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.fragment.chat.MessageHistoryActivity;
import com.lorletor.doctor.synergy.util.DensityUtil;
import com.ixrelor.imkit.entity.SessionItem;

/**
 * Menu of a group chat: the group's settings, its team info and its message history.
 */
public class GroupMenuPopup extends BasePopup implements View.OnClickListener {
    private final SessionItem session;
    private final LinearLayout menu;

    public GroupMenuPopup(Activity activity, SessionItem session) {
        super(activity);
        this.session = session;
        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        addItem("群设置");
        addItem("团队信息");
        addItem("历史消息");
        setContentView(menu);
    }

    private void addItem(String title) {
        // 12 dp converted to pixels for this screen; rows get twice that amount on the left and
        // right sides.
        int padding = DensityUtil.dpToPx(activity, 12);
        TextView item = new TextView(activity);
        item.setText(title);
        item.setTextColor(Color.BLACK);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setOnClickListener(this);
        menu.addView(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by the row's position in menu, so it depends on the order of the addItem
        // calls in the constructor: 0 is settings, 1 is team info, and any other row is message
        // history.
        switch (menu.indexOfChild(v)) {
            case 0:
                SynergyNavigator.startWorkCircle(activity, session);
                break;
            case 1:
                SynergyNavigator.startGroupInfo(activity, session);
                break;
            default:
                // The history screen gets the session's opposite name under the "groupName" extra
                // rather than the session itself.
                activity.startActivity(new Intent(activity, MessageHistoryActivity.class)
                        .putExtra("groupName", session.getOppositeName()));
                break;
        }
        dismiss();
    }
}
