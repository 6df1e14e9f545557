/*
 * Binds assessment tasks to list rows and opens the assessment report web page that a row's
 * actions allow. createView inflates a row and stores a ViewHolder as its tag, and bindView fills
 * it from the task at that position. What a row offers depends on task.status: "4" opens the
 * report for viewing from the row, "1" shows a button that opens it for editing or viewing, and
 * any other status offers nothing. Each access is checked through hasJdpgPermission against the
 * session user read once in the constructor.
 */
package com.lorletor.doctor.healthcenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.healthcenter.model.AssessmentTask;
import com.lorletor.doctor.model.UserInfo;

import java.util.List;

public class AssessmentTaskAdapter extends BaseViewAdapter<AssessmentTask> {
    private UserInfo userInfo;

    /**
     * The base class is given the task list and the context later used for inflation, strings and
     * navigation.
     */
    public AssessmentTaskAdapter(List<AssessmentTask> data, Context context) {
        super(data, context);
        // The session user is read once here and only a toast reports a missing user, permission
        // set or staff. The click handlers below check userInfo.userPermission and userInfo.user
        // before reading them.
        userInfo = UserSession.getUserInfo();
        if (userInfo == null || userInfo.userPermission == null || userInfo.staff == null) {
            ToastUtil.show(context.getString(R.string.login_exception));
        }
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = View.inflate(context, R.layout.item_normaltask, null);
        holder.tvRecordName = (TextView) view.findViewById(R.id.tv_record_name);
        holder.tvRecordTime = (TextView) view.findViewById(R.id.tv_record_time);
        holder.tvPatientSexAge = (TextView) view.findViewById(R.id.tv_patientSexAge);
        holder.tvFlupPatient = (TextView) view.findViewById(R.id.tv_flupPatient);
        holder.tvFlupStatus = (TextView) view.findViewById(R.id.tv_flupStatus);
        holder.tvDealResult = (TextView) view.findViewById(R.id.tv_dealResult);
        holder.btnSeeFlup = (Button) view.findViewById(R.id.btn_seeFlup);
        holder.tvItem2Name = (TextView) view.findViewById(R.id.tv_Item2Name);
        holder.tvItem1Name = (TextView) view.findViewById(R.id.tv_Item1Name);
        holder.tvRightTime = (TextView) view.findViewById(R.id.tv_rightTime);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each status branch below sets the button visibility and the row
        // click listener, undoing whatever a previous task left on this view.
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final AssessmentTask task = getItem(position);
            holder.tvItem1Name.setText("评估类型：");
            holder.tvItem2Name.setText("评估项目：");
            holder.tvRecordName.setText(task.surveyMoudleName);
            holder.tvRecordTime.setText(task.templateTypeName);
            holder.tvFlupPatient.setText(task.userName);
            // The plan date is shown at the right edge, and the two item labels are fixed texts
            // for the assessment type and item rows.
            holder.tvRightTime.setVisibility(View.VISIBLE);
            holder.tvRightTime.setText(task.planDate);
            // Joins the non-empty parts in the order sex, age, illness, separated by "|" inside
            // full-width parentheses. For example, sex "F", age "45" and an empty illness give
            // "（F|45）". When all three are empty, the text is cleared.
            if (TextUtils.isEmpty(task.userIll)) {
                if (TextUtils.isEmpty(task.sex)) {
                    if (!TextUtils.isEmpty(task.age)) {
                        holder.tvPatientSexAge.setText("（" + task.age + "）");
                    } else {
                        holder.tvPatientSexAge.setText("");
                    }
                } else {
                    if (!TextUtils.isEmpty(task.age)) {
                        holder.tvPatientSexAge.setText("（" + task.sex + "|" + task.age + "）");
                    } else {
                        holder.tvPatientSexAge.setText("（" + task.sex + "）");
                    }

                }
            } else {
                if (TextUtils.isEmpty(task.sex)) {
                    if (!TextUtils.isEmpty(task.age)) {
                        holder.tvPatientSexAge.setText("（" + task.age + "|" + task.userIll + "）");
                    } else {
                        holder.tvPatientSexAge.setText("（" + task.userIll + "）");
                    }

                } else {
                    if (!TextUtils.isEmpty(task.age)) {
                        holder.tvPatientSexAge.setText("（" + task.sex + "|" + task.age + "|" + task.userIll + "）");

                    } else {
                        holder.tvPatientSexAge.setText("（" + task.sex + "|" + task.userIll + "）");
                    }

                }
            }
            holder.tvFlupStatus.setText(task.statusName);
            // Status "4": the button is hidden, and a tap anywhere on the row opens the report
            // with type=3 if the user has VIEW permission for this status. An empty statusName
            // falls back to a fixed completed label.
            if ("4".equals(task.status)) {
                holder.btnSeeFlup.setVisibility(View.GONE);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasJdpgPermission(task.status, "VIEW")) {
                            // The report URL carries the record id, the operator's user id and a
                            // type. The user is non-null here because hasJdpgPermission returned
                            // true.
                            String targetPath = ApiConfig.ASSESSMENT_REPORT_URL + "recordId=" + task.assessmentReportId +
                                    "&operatorUserId=" + userInfo.user.userId + "&type=3";
                            Navigator.startWebViewWithTitle(context, targetPath, "阶段评估报告");
                        } else {
                            ToastUtil.show(context.getString(R.string.no_user_permission));
                        }
                    }
                };
                holder.btnSeeFlup.setOnClickListener(listener);
                convertView.setOnClickListener(listener);
                if (TextUtils.isEmpty(task.statusName)) {
                    holder.tvFlupStatus.setText("已完成");
                }
            } else if ("1".equals(task.status)) {
                // Status "1": the row itself is made inert and only the button acts. It opens the
                // report with type=2 when EDIT is allowed, otherwise with type=3 when VIEW is
                // allowed, using the template type name as the page title. Without either, it
                // shows a no-permission toast.
                holder.btnSeeFlup.setVisibility(View.VISIBLE);
                holder.btnSeeFlup.setText("总结");
                convertView.setOnClickListener(null);
                if (TextUtils.isEmpty(task.statusName)) {
                    holder.tvFlupStatus.setText("待总结");
                }
                holder.btnSeeFlup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasJdpgPermission(task.status, "EDIT")) {//编辑
                            String targetPath = ApiConfig.ASSESSMENT_REPORT_URL + "recordId=" + task.assessmentReportId +
                                    "&operatorUserId=" + userInfo.user.userId + "&type=2";
                            Navigator.startWebViewWithTitle(context, targetPath, task.templateTypeName);
                        } else if (hasJdpgPermission(task.status, "VIEW")) { //查看
                            String targetPath = ApiConfig.ASSESSMENT_REPORT_URL + "recordId=" + task.assessmentReportId +
                                    "&operatorUserId=" + userInfo.user.userId + "&type=3";
                            Navigator.startWebViewWithTitle(context, targetPath, task.templateTypeName);
                        } else {
                            ToastUtil.show(context.getString(R.string.no_user_permission));
                        }
                    }
                });

            } else {
                // Other statuses get no action; an empty statusName leaves the label empty, since
                // no fallback applies here.
                holder.btnSeeFlup.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            }
        }
    }

    /**
     * Requires a session user, its permission set and its user record, and only then asks the
     * permission set whether the "JDPG" module allows op at the given status. Any missing part
     * yields false, so callers show the no-permission toast instead of failing.
     */
    private boolean hasJdpgPermission(String status, String op) {
        return userInfo != null && userInfo.userPermission != null && userInfo.user != null
                && userInfo.userPermission.getValueByName("JDPG", status, op);
    }

    /**
     * Caches the row's child views so bindView avoids repeated findViewById lookups.
     */
    class ViewHolder {
        public TextView tvRecordName;
        public TextView tvRecordTime;
        public TextView tvFlupPatient;
        public TextView tvPatientSexAge;
        public TextView tvFlupStatus;
        public TextView tvDealResult;
        public TextView tvItem1Name;
        public TextView tvItem2Name;

        public TextView tvRightTime;

        public Button btnSeeFlup;
    }
}
