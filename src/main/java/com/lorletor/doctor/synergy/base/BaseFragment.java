/*
 * Base fragment that builds its view once and reuses it: each onCreateView refreshes the session
 * user, re-attaches the cached layout, binds annotated views, then calls initData before
 * initViews.
 */
package com.lorletor.doctor.synergy.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.core.annotation.ViewInjector;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    protected UserInfo  currentUser;
    protected String userId;

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read on every view creation, so userId is an empty string when no user is in the session
        // and follows the current user otherwise.
        currentUser = UserSession.getUserInfo();
        if(currentUser==null) userId="";
        else
            userId =currentUser.user.userId+"";

        // Inflated only on the first call; later calls hand back the same view object, so injected
        // fields keep pointing at the same views.
        if (rootView == null)
        {
            rootView = View.inflate(getActivity(), getLayoutResId(), null);
        }
        // 复用的rootView需先从原父布局中移除
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        // Set before injection and the hooks so subclasses can use it inside initData and
        // initViews.
        context = getActivity();
        ViewInjector.inject(this, rootView);

        initData();
        initViews();
        return rootView;
    }

    protected abstract int getLayoutResId();

    protected abstract void initData();

    protected abstract void initViews();
}
