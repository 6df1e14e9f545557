/*
 * Base activity that always uses the header. onCreate wires the header bar and container, reads
 * the user id from the session, appends the subclass's content layout to the container, injects
 * views, then runs initData before initView. It extends BActivity and has no switch for disabling
 * the header.
 */
package com.lorletor.doctor.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewInjector;
import com.lorletor.core.base.BActivity;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

/**
 * 描述：公用包含head的activity
 */
public abstract class BaseHeadActivity extends BActivity {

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

    private void initHeadBar() {
        // Expects both header ids to exist in the layout set during super.onCreate; otherwise
        // setOnClickListener below fails on a null headBar.
        headBar = (ViewHeadBar)findViewById(R.id.ActivityBaseHead_viewHeadBar);
        container = (LinearLayout)findViewById(R.id.ActivityBaseHead_llContainer);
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

    /**
     * 头部左边按钮点击事件回调
     */
    protected void onHeadLeftClick() {
        // Closes the activity directly instead of going through onBackPressed.
        finish();
    }

    protected void onHeadCenterClick() {

    }

    protected void onHeadRightClick() {

    }

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * @return 返回内容视图LayoutId
     */
    protected abstract int getContentLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeadBar();

        userInfo = UserSession.getUserInfo();
        if(userInfo == null){
            userId = "";
        }else{
            // As in the other bases, a session without its user part fails here.
            userId = ""+userInfo.user.userId;
        }

        View view = View.inflate(this, getContentLayoutId(), null);
        // Added with the container's default layout params and without the try/catch the other
        // bases use, so an inflation failure aborts onCreate before injection.
        container.addView(view);
        ViewInjector.inject(currentActivity, currentActivity);
        initData();
        initView();
    }

}
