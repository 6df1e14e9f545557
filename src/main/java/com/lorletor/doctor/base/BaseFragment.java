/*
 * Base fragment that mirrors the activity bases: its root view is the shared header layout with
 * the content layout placed inside the container, or the content layout alone when the header is
 * disabled. onCreateView keeps the root view across calls. It detaches the root from any old
 * parent and adds content only while the container is empty. It then injects views and runs
 * initView and initData every time. The fragment also reads user and staff ids from the session,
 * routes header taps to hooks, holds a workbench selection callback, and tracks visibility through
 * onHiddenChanged.
 */
package com.lorletor.doctor.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewInjector;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.workbench.listener.StringSelectionListener;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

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
        if (headBarEnabled) {
            headBar = (ViewHeadBar) rootView
                    .findViewById(R.id.ActivityBaseHead_viewHeadBar);
            container = (LinearLayout) rootView
                    .findViewById(R.id.ActivityBaseHead_llContainer);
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
                        default:
                            break;
                    }
                }
            });
        }

    }

    /**
     * @return 最终视图LayoutId
     */
    protected final int getRootLayoutId() {
        // Depends on headBarEnabled, which onCreateView sets first; a call before that sees the
        // default of true.
        return headBarEnabled ? R.layout.activity_base_head
                : getContentLayoutId();
    }

    /**
     * @return 返回内容视图LayoutId
     */
    protected abstract int getContentLayoutId();


    /**
     * 头部左边按钮点击事件回调
     */
    protected void onHeadLeftClick() {
        // The default left action finishes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    protected void onHeadCenterClick() {

    }

    protected void onHeadRightClick() {

    }

    /**
     * Kept across onCreateView calls, so a recreated fragment view reuses the same tree, and the
     * layout chosen at first inflation stays fixed.
     */
    protected View rootView;
    protected Context context;
    /**
     * Changed only in onHiddenChanged; stays false until that method runs.
     */
    protected boolean userVisible = false;

    /**
     * Null until setWorkbenchCallback is called.
     */
    protected StringSelectionListener workbenchCallback;

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        // Read before getRootLayoutId is used below, because that method picks the layout from
        // this flag.
        headBarEnabled = isHeadBarEnabled();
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
                // A staffId of 7 gives "7"; with no staff part the id is an empty string.
                staffId = userInfo.staff.staffId + "";
            } else {
                staffId = "";
            }
        }

        if (rootView == null) {
            rootView = View.inflate(getActivity(), getRootLayoutId(), null);
        }
        // A cached root may still be attached to its previous container; Android throws
        // IllegalStateException if a view that has a parent is added again.
        ViewGroup mViewGroup = ((ViewGroup) rootView.getParent());
        if (mViewGroup != null) {
            mViewGroup.removeView(rootView);
        }
        context = getActivity();
        initHeadBar();
        try {
            // The empty-container check keeps the content from being added a second time when the
            // cached root already holds it.
            if (headBarEnabled && container.getChildCount() <= 0) {
                View view = View.inflate(getActivity(), getContentLayoutId(), null);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                container.addView(view, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ViewInjector.inject(this, rootView);
            initView();
            initData();
            // Returning inside finally discards any exception thrown above, so the caller always
            // receives rootView.
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener returns false, so touches on the root are not consumed and pass on as
        // usual.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Starts the activity through the fragment, so the result is delivered to this fragment's
     * onActivityResult.
     */
    public void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void setWorkbenchCallback(StringSelectionListener workbenchCallback) {
        this.workbenchCallback = workbenchCallback;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        // The flag is the hidden state; stores its inverse in userVisible only after the
        // superclass has handled it.
        super.onHiddenChanged(isVisibleToUser);
        this.userVisible = !isVisibleToUser;
    }
}
