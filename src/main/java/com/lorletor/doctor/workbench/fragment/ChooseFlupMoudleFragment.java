/*
 * Shows survey template groups in an expandable list, from which the user ticks templates for the
 * user ids passed in the arguments. initView reads userIds and surveyType and hides the default
 * group indicator. initData requests the templates for the staff's organisation and the survey
 * type. onMoudlesLoaded parses the JSON into the adapter and rotates each group's arrow on click.
 * Callers read the ticked ids through getResultIds, which gives an empty list until data has
 * loaded.
 */
package com.lorletor.doctor.workbench.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.workbench.adapter.MoudleExpandableAdapter;
import com.lorletor.doctor.workbench.bean.MoudleGroup;

import java.util.ArrayList;

public class ChooseFlupMoudleFragment extends BaseFragment implements View.OnClickListener {

    @ViewId(R.id.elv_moudles)
    private ExpandableListView elvMoudles;

    private MoudleExpandableAdapter moudleAdapter;
    private ArrayList<MoudleGroup> moudleGroups;
    /**
     * Only checked for non-null before loading; its contents are not sent with the request.
     */
    private ArrayList<String> userIds;
    private ArrayList<String> selectedIds;
    private Animation.AnimationListener arrowAnimationListener;
    /**
     * Defaults to an empty string when the argument is absent.
     */
    private String surveyType;

    @Override
    protected void initView() {

        // Redirects to login but keeps initialising; initData then skips the request because
        // userInfo is still null.
        if (userInfo == null) {
            Navigator.redirectToLogin(getActivity());
        }

        // 隐藏默认的分组指示器
        elvMoudles.setGroupIndicator(null);

        if (getArguments() != null) {
            userIds = getArguments().getStringArrayList("userIds");
            surveyType = getArguments().getString("surveyType", "");
        }
    }

    @Override
    protected void initData() {
        // The request runs only when userIds were passed and a user is logged in. Only orgId and surveyType are sent.
        if (userIds != null && userInfo != null) {
            // 查询问卷模版列表
            DoctorServiceRequests.searchSurveyMoudles(new LoadingCallback(getActivity()) {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    /** 网络链接错误 */
                    ToastUtil.show("网络链接错误，请稍后重试");
                }

                @Override
                public void onResult(String data, String status, String message) {
                    // Any status other than "SUCCESS" is dropped without feedback.
                    if ("SUCCESS".equals(status)) {
                        onMoudlesLoaded(data);
                    }
                }
            }, userInfo.staff.orgId, surveyType);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_flup_moudle;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * 获取选中的模版ID集合
     */
    public ArrayList<String> getResultIds() {
        // Before the data loads this returns a new empty list; afterwards it returns the adapter's
        // checked ids and also keeps them in selectedIds.
        if (moudleAdapter == null) {
            return new ArrayList<String>();
        }
        selectedIds = moudleAdapter.getCheckedIds();
        return selectedIds;
    }

    /**
     * 加载问卷模版完成之后
     *
     * @param data -> json for moutle group list
     */
    protected void onMoudlesLoaded(String data) {
        moudleGroups = JsonUtils.fromJson(data, new TypeReference<ArrayList<MoudleGroup>>() {
        });

        moudleAdapter = new MoudleExpandableAdapter(getActivity(), moudleGroups);
        elvMoudles.setAdapter(moudleAdapter);

        elvMoudles.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View groupItem, int groupPosition, long id) {
                ImageView iv_arrow = (ImageView) groupItem.findViewById(R.id
                        .iv_moudle_jiantou);
                /** 列表展开,向上箭头 */
                if (parent.isGroupExpanded(groupPosition)) {
                    RotateAnimation rotateAnimation = new RotateAnimation(90, 0,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation
                            .RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(200);
                    rotateAnimation.setFillAfter(true);
                    // A new listener bound to this row replaces the field before each animation,
                    // so each animation disables and re-enables its own row.
                    setupArrowAnimation(groupItem);
                    rotateAnimation.setAnimationListener(arrowAnimationListener);
                    iv_arrow.startAnimation(rotateAnimation);
                } else {
                    /** 列表关闭,向下箭头 */
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 90,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation
                            .RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(200);
                    rotateAnimation.setFillAfter(true);
                    setupArrowAnimation(groupItem);
                    rotateAnimation.setAnimationListener(arrowAnimationListener);
                    iv_arrow.startAnimation(rotateAnimation);
                }
                // Returning false leaves the expand or collapse to ExpandableListView's default
                // handling.
                return false;
            }
        });
    }

    /**
     * Keeps the clicked row disabled from the start of the arrow animation until its end.
     */
    private void setupArrowAnimation(final View itemView) {

        arrowAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //禁用事件
                itemView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //启用事件
                itemView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

    }
}
