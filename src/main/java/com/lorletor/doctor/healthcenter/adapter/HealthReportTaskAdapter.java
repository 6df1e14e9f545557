/*
 * Binds health report tasks into list rows and routes each row's button to a web page that depends
 * on the signed-in user's permissions. createView inflates item_normaltask and stores a ViewHolder
 * as the view tag. bindView reads that tag back, so it relies on every row view coming from
 * createView. On click, the current UserSession user is checked under "JKBG" for the task's
 * status, EDIT first and then VIEW. The matching ApiConfig URL is opened with
 * Navigator.startWebView; every other outcome only shows a toast.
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
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.healthcenter.model.HealthReportTask;
import com.lorletor.doctor.model.UserInfo;

import java.util.List;

public class HealthReportTaskAdapter extends BaseViewAdapter<HealthReportTask> {
    public HealthReportTaskAdapter(List<HealthReportTask> items, Context context) {
        super(items, context);
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        // The holder keeps the view lookups made once per inflated row, so rebinding a recycled
        // row needs no further findViewById calls.
        ViewHolder holder = new ViewHolder();
        View view = View.inflate(context, R.layout.item_normaltask, null);
        holder.recordName = (TextView) view.findViewById(R.id.tv_record_name);
        holder.recordTime = (TextView) view.findViewById(R.id.tv_record_time);
        holder.patientSexAge = (TextView) view.findViewById(R.id.tv_patientSexAge);
        holder.patientName = (TextView) view.findViewById(R.id.tv_flupPatient);
        holder.flupStatus = (TextView) view.findViewById(R.id.tv_flupStatus);
        holder.contentLabel = (TextView) view.findViewById(R.id.tv_Item2Name);
        holder.timeLabel = (TextView) view.findViewById(R.id.tv_Item1Name);
        holder.dealResult = (TextView) view.findViewById(R.id.tv_dealResult);
        holder.actionButton = (Button) view.findViewById(R.id.btn_seeFlup);

        // The tag is the only link between the row and its holder; bindView casts getTag()
        // straight back to ViewHolder.
        view.setTag(holder);
        return view;
    }
    @Override
    protected void bindView(int position, final View view, ViewGroup parent) {
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            final HealthReportTask task = getItem(position);

            // Both captions are set in code on every bind rather than taken from the layout.
            holder.timeLabel.setText("报告数据时间：");
            holder.contentLabel.setText("报告内容：");

            //赋值
            holder.recordName.setText(task.analysis);//报告内容
            holder.recordTime.setText(task.reportTerm);//数据时间

            //患者信息
            holder.patientName.setText(task.userName);

            // Sex and age are combined only from non-empty parts: sex "男" with age "45" gives
            // "（男|45）", age alone gives "（45）", sex alone gives "（男）". With neither, the text is
            // set to "", which clears anything left from a recycled row.
            if (TextUtils.isEmpty(task.sex)) {
                if (!TextUtils.isEmpty(task.age))
                    holder.patientSexAge.setText("（" + task.age + "）");
                else
                    holder.patientSexAge.setText("");
            } else {
                if (!TextUtils.isEmpty(task.age))
                    holder.patientSexAge.setText("（" + task.sex + "|" + task.age + "）");
                else
                    holder.patientSexAge.setText("（" + task.sex + "）");
            }


            //处理结果
            holder.flupStatus.setText(task.statusView);

            //item上的按钮
            if ("1".equals(task.status)) {
                // The caption follows the status: "1" shows 制定报告, "2" shows 预览并确认, and any other
                // value, including null, shows 查看.
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText("制定报告");
            } else if ("2".equals(task.status)) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText("预览并确认");
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText("查看");
            }
            // A new listener replaces the previous one on every bind, so a recycled row always
            // acts on the task bound to it last.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read at click time, not bind time, so a session change after the
                    // list was drawn is still taken into account.
                    UserInfo userInfo = UserSession.getUserInfo();

                    // All three checks are needed because the branches below read the permission
                    // object and staff.userId and staff.staffId; if any is null, only the
                    // login_exception toast appears.
                    if (userInfo != null && userInfo.userPermission != null && userInfo.staff != null) {
                        //1.拥有编辑权限，根据服务状态不同，点击跳转不同页面
                        if (userInfo.userPermission.getValueByName("JKBG", task.status, "EDIT")) {

                            //如果是待确认状态，只有总结者本人才能进入
                            if ("2".equals(task.status)) {
                                // For status "2", only the summarizer may continue. An empty
                                // summarizeUserId gives data_err, and a different user gives
                                // no_user_permission. The comparison is between strings, so a
                                // staff userId of 1024 matches a summarizeUserId of "1024".
                                if (TextUtils.isEmpty(task.summarizeUserId)) {//总结者为空
                                    ToastUtil.show(context.getString(R.string.data_err));
                                    return;
                                } else {
                                    if (!task.summarizeUserId.equals("" + userInfo.staff.userId)) {//不是总结者
                                        ToastUtil.show(context.getString(R.string.no_user_permission));
                                        return;
                                    }
                                }
                            }

                            //跳转到总结页面
                            ActionStats.reportFunctionUse("健康报告_总结", DateUtils2.now());
                            // SUMMARIZE_URL is followed directly by "&", so it must already carry
                            // a query string. The report id, both staff ids and the patient's
                            // userId are appended.
                            String url = ApiConfig.SUMMARIZE_URL
                                    + "&healthyReportId=" + task.healthyReportId
                                    + "&staffUserId=" + userInfo.staff.userId
                                    + "&staffId=" + userInfo.staff.staffId
                                    + "&userId=" + task.userId;
                            //启动webView
                            Navigator.startWebView(context, url, "健康报告", true);

                        } else if (userInfo.userPermission.getValueByName("JKBG", task.status, "VIEW")) {//2.拥有浏览权限，查看服务详情
                            // A user with VIEW but not EDIT permission is refused for status "1"
                            // and "2"; only other statuses open the detail page.
                            if ("1".equals(task.status) || "2".equals(task.status)) {
                                ToastUtil.show(context.getString(R.string.no_user_permission));

                            } else {
                                ActionStats.reportFunctionUse("健康报告_详情", DateUtils2.now());
                                // The detail URL carries only the report id and the staff user id.
                                String url = ApiConfig.DETAIL_URL
                                        + "&healthyReportId=" + task.healthyReportId
                                        + "&staffUserId=" + userInfo.staff.userId;

                                //启动webView详情页面
                                Navigator.startWebView(context, url, "健康报告", true);
                            }
                        } else {
                            //没有权限，提示用户
                            ToastUtil.show(context.getString(R.string.no_user_permission));
                        }
                    } else {
                        ToastUtil.show(context.getString(R.string.login_exception));
                    }


                }
            });


        }
    }



    /**
     * Holds the views looked up in createView; its fields are filled once per inflated row and
     * reused on every later bind.
     */
    class ViewHolder{
        public TextView recordName;
        public TextView recordTime;
        public TextView patientSexAge;
        public TextView patientName;
        public TextView flupStatus;
        public TextView timeLabel;
        public TextView contentLabel;
        public TextView dealResult;
        public Button actionButton;
    }
}
