/*
 * Popup with a name field that creates a friend group, or renames one once showEditGroup has set
 * it. The confirm button runs save(), which checks the trimmed name and sends a create or change
 * request with this popup as the response listener. On success, onResponse closes the popup and
 * tells GroupManageHelper, so registered listeners hear of the change.
 */
package com.lorletor.doctor.synergy.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.synergy.fragment.groupmanage.GroupManageHelper;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.entity.FriendGroupEntity;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

/**
 * 新建好友分组；showEditGroup 后为修改该分组的名称。成功后通知 GroupManageHelper。
 */
public class EditGroupPopup extends BasePopup implements OnResponseListener {
    private final TextView titleView;
    private final EditText nameEdit;
    /**
     * Null means create mode; once showEditGroup sets it, this instance stays in rename mode.
     */
    private FriendGroupEntity group;

    public EditGroupPopup(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(40, 40, 40, 40);
        titleView = new TextView(activity);
        titleView.setText("新建分组");
        root.addView(titleView);
        nameEdit = new EditText(activity);
        nameEdit.setHint("请输入分组名称");
        root.addView(nameEdit);
        LinearLayout buttons = new LinearLayout(activity);
        TextView cancel = addButton(buttons, "取消");
        TextView confirm = addButton(buttons, "确定");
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
                save();
            }
        });
        setContentView(root);
    }

    /**
     * Shared with DeleteGroupPopup: zero width with weight 1 gives every button added to parent an
     * equal share of the row.
     */
    static TextView addButton(LinearLayout parent, String text) {
        TextView button = new TextView(parent.getContext());
        button.setText(text);
        button.setPadding(0, 30, 0, 0);
        button.setGravity(android.view.Gravity.CENTER);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void showEditGroup(FriendGroupEntity group) {
        this.group = group;
        titleView.setText("修改分组");
        // Pre-fills the field with the current name; this only sets state, so the caller must
        // still show the popup.
        nameEdit.setText(group.getRelationGroupName());
    }

    private void save() {
        // Surrounding spaces are removed, so a name of only spaces counts as empty and no request
        // is sent.
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtil.show("分组名称不能为空");
        } else if (group == null) {
            FriendApi.getInstance().createFriendGroup(this, name);
        } else {
            FriendApi.getInstance().changeFriendGroup(this, name, group.getRelationGroupId());
        }
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    public void onResponse(Object result, String taskKey, boolean isCache) {
        // A null or unparsable result is dropped silently; a failed result keeps the popup open
        // and shows the server's message.
        BasePOJO pojo = result == null ? null : TTJSONUtil.convertJsonToCommonObj(result.toString(), BasePOJO.class);
        if (pojo == null) {
            return;
        }
        if (pojo.isResultSuccess()) {
            dismiss();
            GroupManageHelper.getInstance().notifyGroupChanged();
        } else {
            ToastUtil.show(pojo.getMessage());
        }
    }
}
