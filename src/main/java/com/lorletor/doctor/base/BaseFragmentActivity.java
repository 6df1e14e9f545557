/*
 * Base activity for fragment-hosting screens that follows the same header-plus-content pattern:
 * optional shared header layout, header taps routed to hooks, user id read from the session, then
 * view injection and setup. Unlike BaseActivity, the header is on unless isHeadBarEnabled is
 * overridden. There is no theme switching and no staff id, and initData runs before initView.
 */
package com.lorletor.doctor.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewInjector;
import com.lorletor.core.base.BFActivity;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

/**
 * 基础的FragmentActivity
 */
public abstract class BaseFragmentActivity extends BFActivity {

    /**
     * 自定义的head
     */
    protected ViewHeadBar headBar;
    protected LinearLayout container;
    protected UserInfo userInfo;
    /**
     * 当前用户的UserId
     */
    protected String userId;
    /**
     * 是否让头部生效，false时直接显示内容视图
     */
    private boolean headBarEnabled = true;

    /**
     * 是否让头部生效，false时直接显示内容视图
     */
    protected boolean isHeadBarEnabled() {
        // Override to return false to use the content layout directly as the root without a
        // header.
        return true;
    }

    /**
     * 初始化头部
     */
    private void initHeadBar() {
        if (headBarEnabled) {
            headBar = (ViewHeadBar) findViewById(R.id.ActivityBaseHead_viewHeadBar);
            container = (LinearLayout) findViewById(R.id.ActivityBaseHead_llContainer);
            headBar.setOnClickListener(new ViewHeadBar.OnClickListener() {
                @Override
                public void onClick(View v, ViewHeadBar.ViewHeadType whichType) {
                    switch (whichType) {
                        case LEFT_DEFAULT:
                            onHeadLeftClick();
                            break;
                        case CENTER_TEXT:
                            onHeadCenterClick();
                            break;
                        case RIGHT_DEFAULT:
                            onHeadRightClick();
                            break;
                        case IMAGE_MORE:
                            onHeadMoreClick();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * @return 返回内容视图LayoutId
     */
    protected abstract int getContentLayoutId();

    /**
     * @return 最终视图LayoutId
     */
    @Override
    protected final int getLayoutId() {
        return headBarEnabled ? R.layout.activity_base_head : getContentLayoutId();
    }

    /**
     * 头部左边按钮点击事件回调
     */
    protected void onHeadLeftClick() {
        onBackPressed();
    }

    protected void onHeadCenterClick() {

    }

    protected void onHeadRightClick() {

    }

    protected void onHeadMoreClick() {

    }

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate so getLayoutId reflects the subclass's choice.
        headBarEnabled = isHeadBarEnabled();
        super.onCreate(savedInstanceState);
        initHeadBar();
        userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            userId = "";
        } else {
            // When a session exists, its user part must be non-null, because userId is read here
            // without a check.
            userId = "" + userInfo.user.userId;
        }
        try {
            if (headBarEnabled) {
                View view = View.inflate(this, getContentLayoutId(), null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                container.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Here initData runs before initView, so initData must not rely on anything initView
            // sets up.
            ViewInjector.inject(currentActivity, currentActivity);
            initData();
            initView();
        }

    }
}
