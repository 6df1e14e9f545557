/*
 * Wrap-content popup with two actions for one contact: open group selection for them, or open a
 * centered DeleteGroupPopup to remove them. setGroupInfo must be called before a tap, because both
 * actions read the user name from groupInfo. Every tap closes this popup afterwards.
 */
package com.lorletor.doctor.synergy.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.ixrelor.imkit.entity.GroupInfo;

/**
 * Description: 人员信息
 */
public class PersonInfoPopup extends PopupWindow implements View.OnClickListener{
    private final View contentView;
    private TextView manageButton;
    private TextView deleteButton;
    private GroupInfo groupInfo;

    public PersonInfoPopup(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_person_info, null);

        manageButton = (TextView) contentView.findViewById(R.id.tv_group_manage);
        deleteButton = (TextView) contentView.findViewById(R.id.tv_friend_del);
        manageButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        initWindow();
    }

    private void initWindow() {
        // The content view is attached only after the constructor has already found and wired both
        // buttons in it.
        setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    public void onClick(View v) {
        if (v== manageButton){
            // Navigation uses the clicked view's context, while the delete branch uses the content
            // view's.
            SynergyNavigator.startSelectGroup(v.getContext(), groupInfo.getUserName());
        }
        else if (v==deleteButton){
            // The cast needs the context given to the constructor to be an Activity, since the
            // inflated content view carries that context.
            DeleteGroupPopup deleteGroupPopup = new DeleteGroupPopup((Activity) contentView.getContext());
            deleteGroupPopup.showDeleteFriend(groupInfo.getUserName());
            deleteGroupPopup.showCenter();
        }
        // Runs after either branch, so this popup closes even as the delete popup opens.
        dismiss();
    }
}
