/*
 * Binds health-plan tasks to list rows and routes each row's button to the plan screen that the
 * task status and the user's permissions allow. The constructor fills a code-to-label table for
 * statuses and creates one Glide request manager for row avatars. bindView fills the texts, the
 * avatar and the action button from the task, and attaches the click handlers. The button handler
 * reads the session user at click time and checks "JKJH" permissions for the task's status. It
 * then chooses between the plan chooser, the plan content screen and a no-permission toast.
 */
package com.lorletor.doctor.healthcenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.healthcenter.model.HealthPlanTask;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.widget.CornerTransformation;

import java.util.HashMap;
import java.util.List;

public class HealthPlanTaskAdapter extends BaseViewAdapter<HealthPlanTask> {
    /**
     * Maps status codes to labels. Code "4" and any unlisted code have no entry, so get returns
     * null and the status label is shown empty.
     */
    private final HashMap<String, String> statusNames = new HashMap<>();
    private final RequestManager glideManager;
    private final int placeholderResId;

    public HealthPlanTaskAdapter(List<HealthPlanTask> data, Context context) {
        super(data, context);
        statusNames.put("1", "待制定");
        statusNames.put("2", "待确认");
        statusNames.put("3", "待调整");
        statusNames.put("5", "已终止");
        statusNames.put("6", "已过期");
        statusNames.put("7", "执行中");
        statusNames.put("8", "草稿");
        // Glide ties these avatar requests to the given context.
        glideManager = Glide.with(context);
        placeholderResId = R.drawable.icon_user_head_80;
    }

    @Override protected View createView(int position, ViewGroup parent) {
        HealthPlanViewHolder holder = new HealthPlanViewHolder();
        View view = View.inflate(context, R.layout.item_healthplan_task, null);
        holder.tvRecord = (TextView) view.findViewById(R.id.tv_record);
        holder.tvTeamName = (TextView) view.findViewById(R.id.tv_team_name);
        holder.tvIll = (TextView) view.findViewById(R.id.tv_ill);
        holder.tvItem2Content = (TextView) view.findViewById(R.id.tv_Item2Content);
        holder.tvRecordTime = (TextView) view.findViewById(R.id.tv_record_time);
        holder.tvPatientSexAge = (TextView) view.findViewById(R.id.tv_patientSexAge);
        holder.tvFlupPatient = (TextView) view.findViewById(R.id.tv_flupPatient);
        holder.tvFlupStatus = (TextView) view.findViewById(R.id.tv_flupStatus);
        holder.tvDealResult = (TextView) view.findViewById(R.id.tv_dealResult);
        holder.btnSeeFlup = (Button) view.findViewById(R.id.btn_seeFlup);
        holder.ivIcon = (ImageView) view.findViewById(R.id.itemHealthPlan_iv_icon);
        view.setTag(holder);
        return view;
    }

    @Override protected void bindView(int position, View convertView, ViewGroup parent) {
        if ( convertView != null ) {
            // The holder was set as the tag in createView; its views are overwritten on each bind
            // because rows are reused.
            HealthPlanViewHolder holder = (HealthPlanViewHolder) convertView.getTag();
            final HealthPlanTask task = getItem(position);
            holder.tvRecordTime.setText(task.beginTime + " ~ " + task.endTime);
            holder.tvFlupPatient.setText(task.userName);
            holder.tvIll.setText(task.mainIll);
            holder.tvTeamName.setText(task.teamName);
            holder.tvRecord.setVisibility(View.VISIBLE);
            holder.tvItem2Content.setText(task.productName);

            // With an image URL, the avatar loads with the corner transformation and falls back to
            // the default head image while loading or on failure. Without one, the default image
            // itself is loaded through Glide with the same transformation, which also replaces any
            // avatar a recycled row still shows.
            if ( !TextUtils.isEmpty(task.imgUrl) ) {
                glideManager
                        .load(task.imgUrl)
                        .transform(new BitmapTransformation[]{new CornerTransformation(context, 5)})
                        .placeholder(placeholderResId)
                        .error(placeholderResId)
                        .into(holder.ivIcon);
            } else {
                glideManager
                        .load(placeholderResId)
                        .transform(new BitmapTransformation[]{new CornerTransformation(context, 5)})
                        .into(holder.ivIcon);
            }


            // Tapping the record text opens the page of the patient this task belongs to.
            holder.tvRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startPatientActivityByWarn(context, task.userId, null, 0);
                }
            });

            // Same sex|age joining as elsewhere but with half-width parentheses. When both are
            // empty, the text is cleared.
            if ( TextUtils.isEmpty(task.sex) ) {
                if ( !TextUtils.isEmpty(task.age) ) {
                    holder.tvPatientSexAge.setText("(" + task.age + ")");
                } else {
                    holder.tvPatientSexAge.setText("");
                }
            } else {
                if ( !TextUtils.isEmpty(task.age) ) {
                    holder.tvPatientSexAge.setText("(" + task.sex + "|" + task.age + ")");
                } else {
                    holder.tvPatientSexAge.setText("(" + task.sex + ")");
                }
            }

            // Only codes "1", "2", "3" and "7" show the action button, each with its own label;
            // every other status hides it.
            holder.tvFlupStatus.setText(statusNames.get(task.status));
            if ( "1".equals(task.status) ) {//制定
                holder.btnSeeFlup.setVisibility(View.VISIBLE);
                holder.btnSeeFlup.setText("制定计划");
            } else if ( "2".equals(task.status) ) {//确认
                holder.btnSeeFlup.setVisibility(View.VISIBLE);
                holder.btnSeeFlup.setText("预览并确认");
            } else if ( "3".equals(task.status) ) {//调整
                holder.btnSeeFlup.setVisibility(View.VISIBLE);
                holder.btnSeeFlup.setText("调整");
            } else if ( "7".equals(task.status) ) {//执行中
                holder.btnSeeFlup.setVisibility(View.VISIBLE);
                holder.btnSeeFlup.setText("编辑");
            } else {
                holder.btnSeeFlup.setVisibility(View.GONE);
            }

            // The handler is attached again on every bind so that it captures this row's task; it
            // can only be tapped for statuses whose button is visible.
            holder.btnSeeFlup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo userInfo = UserSession.getUserInfo();
                    // A missing session user, permission set or staff record stops here with a
                    // login toast, so the branches below may read userInfo.staff.
                    if ( userInfo == null || userInfo.userPermission == null || userInfo.staff == null ) {
                        ToastUtil.show(context.getString(R.string.login_exception));
                    } else {
                        // The action branches are only tried when the status allows EDIT or
                        // CONFIRM; otherwise control falls through to the read-only detail view at
                        // the end.
                        if ( userInfo.userPermission.getValueByName("JKJH", task.status, "EDIT")
                                || userInfo.userPermission.getValueByName("JKJH", task.status, "CONFIRM") ) { //编辑     查看   调整
                            // Status "1" always returns from this branch. With EDIT it records the
                            // use and opens the plan chooser for the patient and plan ids. With
                            // only CONFIRM it records the use and shows the no-permission toast,
                            // never reaching the detail view.
                            if ( "1".equals(task.status) ) {
                                ActionStats.reportFunctionUse("健康计划_制定", DateUtils2.now());
                                if ( userInfo.userPermission.getValueByName("JKJH", task.status, "EDIT") ) {
                                    String targetPath = ApiConfig.HEALTH_PLAN_MAKE_URL + "staffId=" + userInfo.staff.staffId +
                                            "&healthyPlanTempId=" + task.healthyPlanTempId + "&healthyPlanId=" + task.healthyId +
                                            "&id=" +
                                            task.userId + "&staffRole=" + userInfo.staffRole + "&typeCode=healthy";
                                    Navigator.startHealthyChooser(context, task.userId, task.healthyId);
                                } else {
                                    ToastUtil.show(context.getString(R.string.no_user_permission));
                                }
                                return;

                            } else if ( "3".equals(task.status) || "2".equals(task.status) ) {      //调整或确认
                                if ( userInfo.userPermission.getValueByName("JKJH", task.status, "EDIT") || userInfo
                                        .userPermission.getValueByName("JKJH", task.status, "CONFIRM") ) { //有编辑权限
                                    // Status "2" for a staff member who is not the task's
                                    // approver, or who has no staff id, opens read-only and needs
                                    // VIEW; it passes the plan template id. For example, staffId
                                    // "s1" against approveStaffId "s2" takes this path. A matching
                                    // id instead opens the content screen below with a null
                                    // template id, as does every status "3" task.
                                    if ( "2".equals(task.status) && (userInfo.staff.staffId == null || !userInfo.staff
                                            .staffId.equals(task.approveStaffId)) ) {
                                        if ( userInfo.userPermission.getValueByName("JKJH", task.status, "VIEW") ) {
                                            ActionStats.reportFunctionUse("健康计划_调整", DateUtils2.now());
                                            String targetPath = ApiConfig.HEALTH_PLAN_DETAIL_URL + "healthyPlanId=" + task.healthyId + "&id=" +
                                                    task.userId;
                                            Navigator.startContent(context, task.userId, task.healthyId, task.healthyPlanTempId, false);
                                        } else {
                                            ToastUtil.show(context.getString(R.string.no_user_permission));
                                        }

                                    } else {
                                        String targetPath = ApiConfig.HEALTH_PLAN_EDIT_URL + "staffId=" + userInfo.staff.staffId +
                                                "&staffRole=" + userInfo.staffRole + "&healthyPlanTempId=" + task.healthyPlanTempId +
                                                "&healthyPlanId=" + task.healthyId + "&id=" + task.userId;
                                        Navigator.startContent(context, task.userId, task.healthyId, null, false);
                                    }
                                    return;
                                }

                            } else if ( "7".equals(task.status) ) {
                                // Status "7" opens the content screen only with EDIT; a user with
                                // just CONFIRM falls through to the detail view.
                                if ( userInfo.userPermission.getValueByName("JKJH", task.status, "EDIT") ) {
                                    //执行中编辑
                                    String targetPath = ApiConfig.HEALTH_PLAN_EDIT_URL + "staffId=" + userInfo.staff.staffId +
                                            "&staffRole=" + userInfo.staffRole + "&healthyPlanTempId=" + task
                                            .healthyPlanTempId + "&healthyPlanId=" + task.healthyId + "&id=" +
                                            task.userId;
                                    Navigator.startContent(context, task.userId, task.healthyId, task.healthyPlanTempId, false);
                                    return;
                                }
                            }
                        }
                        //其余情况查看详情
                        if ( userInfo.userPermission.getValueByName("JKJH", task.status, "VIEW") ) {
                            ActionStats.reportFunctionUse("健康计划_详情", DateUtils2.now());
                            String targetPath =
                                    ApiConfig.HEALTH_PLAN_DETAIL_URL + "healthyPlanId=" + task.healthyId + "&id=" + task.userId;
                            Navigator.startContent(context, task.userId, task.healthyId, task.healthyPlanTempId, false);
                        } else {
                            ToastUtil.show(context.getString(R.string.no_user_permission));
                        }
                    }
                }
            });
        }

    }

    /**
     * Caches the row's child views; createView stores it as the row's tag.
     */
    class HealthPlanViewHolder {
        public TextView  tvRecord;
        public TextView  tvTeamName;
        public TextView  tvIll;
        public TextView  tvRecordTime;
        public TextView  tvFlupPatient;
        public TextView  tvPatientSexAge;
        public TextView  tvFlupStatus;
        public TextView  tvDealResult;
        public Button    btnSeeFlup;
        public TextView  tvItem2Content;
        public ImageView ivIcon;
    }

}
