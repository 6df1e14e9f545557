/*
 * Lists the accounts cached under "login_user_list" and offers a way to sign in with another
 * account. initView sends clicks on the add row to this activity's onClick, which opens the login
 * screen with the key "addLoginUser".
 */
package com.lorletor.doctor.mine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.mine.adapter.LoginUserAdapter;

import java.util.ArrayList;

/**
 * 账号管理界面
 */
public class ManageAccountActivity extends BaseActivity {

    @ViewId(R.id.activityManageAccount_lv_list)
    private ListView listView;

    @ViewId(R.id.activityManageAccount_ll_add)
    private LinearLayout llAdd;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_manage_account;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        headBar.setTitle("账号管理");
        // The activity itself is the listener; onClick reacts only to this row's id.
        llAdd.setOnClickListener(this);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        // An empty list is passed as the default for when nothing is cached under this key.
        ArrayList list = CacheHelper.get("login_user_list", new ArrayList());
        listView.setAdapter(new LoginUserAdapter(list, currentActivity));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityManageAccount_ll_add:
                Navigator.startLoginWithKey(currentActivity, "addLoginUser");
                break;
        }
    }
}
