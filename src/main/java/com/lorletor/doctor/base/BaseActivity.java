/*
 * Base activity that wraps each screen's content in a shared header layout unless the subclass
 * opts out, picks a large or small text theme from a cached preference in initBeforeContent, and
 * reads the logged-in user's ids from the session. onCreate captures isHeadBarEnabled before
 * calling super.onCreate, wires the header, inflates the content layout into the container,
 * injects views, then calls initView and initData in that order. Header taps are routed to
 * overridable hooks. onResume and onPause report page start and end to MobclickAgent under the
 * class's simple name.
 */
package com.lorletor.doctor.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewInjector;
import com.lorletor.core.base.BFActivity;
import com.lorletor.core.common.cache.CacheHelper;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends BFActivity {

    /**
     * 自定义的head
     */
    protected ViewHeadBar headBar;
    protected LinearLayout container;
    protected UserInfo userInfo;
    /**
     * 当前用户的UserId
     */
    protected String userId, staffId;
    /**
     * 是否让头部生效，false时直接显示内容视图
     */
    private boolean headBarEnabled = true;

    /**
     * 是否让头部生效，false时直接显示内容视图
     */
    protected abstract boolean isHeadBarEnabled();

    /**
     * 初始化头部
     */
    private void initHeadBar() {
        // When the header is disabled, headBar and container stay null, so subclasses must not use
        // them.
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
        // With the header on, the root is the shared head layout and the content is added to its
        // container in onCreate; with it off, the content layout is the root itself.
        return headBarEnabled ? R.layout.activity_base_head : getContentLayoutId();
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
    protected void initBeforeContent() {
        super.initBeforeContent();
        // 根据设置切换主题
        if (CacheHelper.getBoolean(UserPrefKeys.isLargeTextSizeKey, true)) {
            UserApplication.setThemeId(R.style.theme_large);
        } else {
            UserApplication.setThemeId(R.style.theme_small);
        }
        // Applies the id just stored in UserApplication, so the application-wide theme id and this
        // activity's theme always match.
        setTheme(UserApplication.getThemeId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so that getLayoutId, which depends on this flag, sees the
        // subclass's choice and not the field's default of true.
        headBarEnabled = isHeadBarEnabled();
        super.onCreate(savedInstanceState);
        initHeadBar();

        // Both ids fall back to empty strings instead of null when the session or its user or
        // staff part is missing; a user whose userId is 42 gives "42".
        userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            userId = "";
            staffId = "";
        } else {
            if (userInfo.user != null) {
                userId = "" + userInfo.user.userId;
            } else {
                userId = "";
            }
            if (userInfo.staff != null) {
                staffId = "" + userInfo.staff.staffId;
            } else {
                staffId = "";
            }
        }
        // Inflation failures are only printed; the finally block still injects views and runs
        // setup, so the subclass initialises even without its content view.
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
            // Injection runs after the content is added to the container, so fields bound to views
            // from the content layout can be found.
            ViewInjector.inject(currentActivity, currentActivity);
            initView();
            initData();
        }
    }

    /**
     * 头部左边按钮点击事件回调
     */
    protected void onHeadLeftClick() {
        // By default the left header button behaves like the system back key.
        onBackPressed();
    }

    protected void onHeadCenterClick() {

    }

    protected void onHeadRightClick() {

    }

    protected void onHeadMoreClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Using the simple class name gives each subclass its own page name in the analytics
        // reports.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
