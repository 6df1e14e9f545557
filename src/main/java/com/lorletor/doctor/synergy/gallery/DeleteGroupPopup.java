/*
 * Confirmation popup for leaving a group chat or deleting a friend. A showDeleteGroup or
 * showDeleteFriend call stores the target and sets the prompt. The confirm button then sends the
 * matching request with this popup as the response listener. onResponse closes the popup and
 * finishes the activity on success, or toasts the server's message. The show calls do not display
 * the popup, so a BasePopup show method must also be called.
 */
package com.lorletor.doctor.synergy.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.common.util.ToastUtil;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

/**
 * 确认退出群聊（showDeleteGroup）或删除好友（showDeleteFriend），成功后关闭当前页面
 */
public class DeleteGroupPopup extends BasePopup implements OnResponseListener {
    private final TextView messageView;
    private String sessionName;
    private String friendName;

    public DeleteGroupPopup(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(40, 40, 40, 40);
        messageView = new TextView(activity);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        // Both buttons come from EditGroupPopup's layout helper, so they split the row equally.
        TextView cancel = EditGroupPopup.addButton(buttons, "取消");
        TextView confirm = EditGroupPopup.addButton(buttons, "确定");
        root.addView(buttons);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored session name takes precedence over a friend name; with neither set,
                // confirm does nothing.
                if (sessionName != null) {
                    // Removes the current user, as given by IMUtil, from the group.
                    DiscussionGroupApi.getInstance().delGroupUser(DeleteGroupPopup.this, sessionName, IMUtil.getInstance().getUid());
                } else if (friendName != null) {
                    FriendApi.getInstance().deleteFriend(DeleteGroupPopup.this, friendName);
                }
            }
        });
        setContentView(root);
    }

    public void showDeleteGroup(String sessionName) {
        this.sessionName = sessionName;
        messageView.setText("确定退出该群聊？");
    }

    public void showDeleteFriend(String userName) {
        this.friendName = userName;
        messageView.setText("确定删除该好友？");
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    public void onResponse(Object result, String taskKey, boolean isCache) {
        // A null result, or one that does not parse to a BasePOJO, is ignored and the popup stays
        // open.
        BasePOJO pojo = result == null ? null : TTJSONUtil.convertJsonToCommonObj(result.toString(), BasePOJO.class);
        if (pojo == null) {
            return;
        }
        if (pojo.isResultSuccess()) {
            dismiss();
            activity.finish();
        } else {
            ToastUtil.show(pojo.getMessage());
        }
    }
}
