/*
 * Adapter for the list of accounts previously logged in on the device, each a map with keys
 * avatar, truename, logonAcct and staffTypeName. fillValues binds a row and marks the account that
 * matches the current UserSession login. Deleting any other account asks for confirmation in a
 * NoticePopup, then removes it from the list, writes the list back to cache under login_user_list
 * and refreshes. The current account cannot be deleted and shows a toast instead.
 */
package com.lorletor.doctor.mine.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.lorletor.doctor.R;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.helper.NoticePopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 历史登录用户listview的适配器
 */

public class LoginUserAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {

    /**
     * The list passed in is stored by reference, so removals here also change the caller's list,
     * and the same list is what gets cached.
     */
    private ArrayList<HashMap<String, String>> accounts;
    private Activity activity;
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;

    public LoginUserAdapter(ArrayList<HashMap<String, String>> accounts, Activity activity) {
        this.accounts = accounts;
        this.activity = activity;

        imageLoader = ImageLoader.getInstance();
        defaultOptions = ImageOptionsFactory.createOptions(R.drawable.user_icon);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {

        // Must match the SwipeLayout id in swipe_item_login_user, which generateView inflates.
        return R.id.manageAccountAdapter_swipeLayout;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        return View.inflate(activity, R.layout.swipe_item_login_user, null);
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        // 初始化控件
        ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.listview_iv_avatar); // 头像
        TextView tvName = (TextView) convertView.findViewById(R.id.listview_tv_name);  // 真实姓名
        TextView tvUserName = (TextView) convertView.findViewById(R.id.listview_tv_userName); // 登录用户名
        LinearLayout llIsLogin = (LinearLayout) convertView.findViewById(R.id.manageAccountAdapter_ll_isLogin); // 是否已登录
        ImageView ivDelete = (ImageView) convertView.findViewById(R.id.manageAccountAdapter_iv_delete); // 删除用户

        final HashMap<String, String> map = accounts.get(position);

        // 加载头像
        imageLoader.displayImage(map.get("avatar"), ivAvatar, defaultOptions);

        // 显示姓名
        tvName.setText(map.get("truename"));

        // Compared with the session's account to find the current user; a null value or no session
        // counts as not current.
        String logonAcct = map.get("logonAcct");

        // 显示人员类型
        tvUserName.setText(map.get("staffTypeName"));

        // Final so the delete listener can read it; it decides between confirming a delete and
        // showing a toast.
        final boolean current;

        // 恢复item状态
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.manageAccountAdapter_swipeLayout);

        // 如果是当前登录用户，则不显示滑动删除功能
        if (logonAcct != null && UserSession.getUserInfo() != null && logonAcct.equals(UserSession.getUserInfo().user.logonAcct)) {
                // The current account gets the logged-in marker and cannot be swiped.
                swipeLayout.setSwipeEnabled(false);
                llIsLogin.setVisibility(View.VISIBLE);
                current = true;
        } else {
            llIsLogin.setVisibility(View.GONE);
            swipeLayout.setSwipeEnabled(true);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // The delete area is revealed by dragging from the right edge; close(true) shuts a
            // reused row that may have been left open.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right,
                    convertView.findViewById(R.id.manageAccountAdapter_rl_delete));
            swipeLayout.close(true);
            current = false;
        }
        // Runs after both branches, so swiping ends up off for every row and deletion is reached
        // through the two click listeners below.
        swipeLayout.setSwipeEnabled(false);

        // 删除用户:点击事件接口
        View.OnClickListener onDelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!current) {
                    new NoticePopup(activity,
                            "确认要删除该账号吗？",
                            1,
                            "以后再说",
                            "确认删除") {
                        @Override
                        public void onConfirm() {
                            // Removes by the position captured at bind time, persists the
                            // shortened list, and notifies so every row rebinds with fresh
                            // positions.
                            accounts.remove(position);
                            CacheHelper.put("login_user_list", accounts);
                            LoginUserAdapter.this.notifyDataSetChanged();
                            dismiss();
                        }
                    }.showAtLocation(convertView, Gravity.CENTER, 0, 0);

                } else {
                    ToastUtil.show("不能删除当前登录账号");
                }
            }
        };

        // The revealed delete area and the delete icon share one listener, so both follow the same
        // current-account rule.
        convertView.findViewById(R.id.manageAccountAdapter_rl_delete).setOnClickListener(onDelClickListener);
        ivDelete.setOnClickListener(onDelClickListener);

    }

    @Override
    public int getCount() {
        // A null list gives an empty view.
        return accounts != null ? accounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }
}
