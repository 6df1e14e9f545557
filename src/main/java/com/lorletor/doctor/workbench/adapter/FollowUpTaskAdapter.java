/*
 * Shows one row per follow-up survey record: template name, send and fill times, patient name,
 * sex, age and main illness, an avatar, a status label and a reply/view button. createView
 * inflates the row and stores a FollowUpViewHolder in the view's tag. bindView reads that holder
 * back and fills it from the record at the position, so it relies on views built by createView.
 * The button's handler checks the record status against the session user's permissions before
 * opening the survey detail web page. The user-record link opens the patient screen for the
 * record's userId.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.record.bean.Record;
import com.lorletor.doctor.widget.CornerTransformation;

import java.util.List;

public class FollowUpTaskAdapter extends BaseViewAdapter<Record> {

    /**
     * One Glide request manager, bound to the adapter's context, serves every row's avatar load.
     */
    private final RequestManager imageLoader;
    private final int defaultIconRes;

    public FollowUpTaskAdapter(List<Record> items, Context context) {
        super(items, context);
        imageLoader = Glide.with(this.context);
        defaultIconRes = R.drawable.icon_user_head_80;
    }

    class FollowUpViewHolder {
        public Button replyButton;
        public TextView recordName, sendTime;
        public TextView patientName, sexAgeView, statusView;
        public ImageView iconView;
        public TextView fillTimeView, userRecordView;

    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        // Each call builds a fresh holder, and later binds reach it only through the tag set
        // below.
        FollowUpViewHolder holder = new FollowUpViewHolder();
        View convertView = View.inflate(context, R.layout.item_fluptask, null);
        holder.recordName = (TextView) convertView.findViewById(R.id.tv_record_name);
        holder.sendTime = (TextView) convertView.findViewById(R.id.itemFlup_tv_sendTime);
        holder.sexAgeView = (TextView) convertView.findViewById(R.id.tv_patientSexAge);
        holder.patientName = (TextView) convertView.findViewById(R.id.tv_flupPatient);
        holder.statusView = (TextView) convertView.findViewById(R.id.tv_flupStatus);
        holder.replyButton = (Button) convertView.findViewById(R.id.btn_seeFlup);
        holder.iconView = (ImageView) convertView.findViewById(R.id.itemFlup_iv_icon);
        holder.fillTimeView = (TextView) convertView.findViewById(R.id.itemFlup_tv_fillTime);
        holder.userRecordView = (TextView) convertView.findViewById(R.id.itemFlup_tv_userRecord);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            return;
        FollowUpViewHolder holder = (FollowUpViewHolder) convertView.getTag();

        final Record record = getItem(position);

        // An empty template name falls back to the label "模板", so the title is never blank.
        holder.recordName.setText(TextUtils.isEmpty(record.surveyMoudleName) ? "模板" : record.surveyMoudleName);
        holder.sendTime.setText(record.opTime);
        holder.patientName.setText(record.userName);
        // The main illness is appended only when present. With sex "男", age "45" and main illness
        // "高血压" the line reads "（男|45  高血压）"; without an illness it reads "（男|45）".
        if (!TextUtils.isEmpty(record.mainIll)) {
            holder.sexAgeView.setText("（" + record.sex + "|" + record.age + "  " + record.mainIll + "）");
        } else {
            holder.sexAgeView.setText("（" + record.sex + "|" + record.age + "）");
        }
            // With a URL, the avatar loads with a corner transformation of 5 and shows the default
            // head while loading or on error. Without one, the default drawable goes through the
            // same transformation, so both cases get matching corners.
            if(!TextUtils.isEmpty(record.imgUrl)){
                imageLoader.load(record.imgUrl).transform(new BitmapTransformation[]{new CornerTransformation(context,5)}).placeholder(defaultIconRes).error(defaultIconRes).into(holder.iconView);
        }else{
                imageLoader.load(Integer.valueOf(defaultIconRes)).transform(new BitmapTransformation[]{new CornerTransformation(context,5)}).into(holder.iconView);
        }
        // Status "0" (not filled) hides the button, "1" (filled) and "2" (viewed) show "回复", and
        // "3" (replied) shows "查看". Any other value sets neither the label nor the button, so a
        // reused row keeps what it showed before.
        if ("1".equals(record.status)) {
            holder.statusView.setText("已填写");
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.replyButton.setText("回复");
        } else if ("0".equals(record.status)) {
            holder.statusView.setText("未填写");
            holder.replyButton.setVisibility(View.GONE);
        } else if ("2".equals(record.status)) {
            holder.statusView.setText("已查看");
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.replyButton.setText("回复");
        } else if ("3".equals(record.status)) {
            holder.statusView.setText("已回复");
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.replyButton.setText("查看");
        }

        // The listener is created again on every bind, so it captures this row's record rather
        // than the one a recycled view last showed.
        holder.replyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When there is no session user, the data-error toast is shown and no status or
                // permission check runs.
                UserInfo userInfo = UserSession.getUserInfo();
                if (userInfo != null) {
                    if ("0".equals(record.status)) {
                        // 未填写，不可以回复
                        ToastUtil.show("未填写随访表");
                        return;
                    } else if (!"1".equals(record.status) && !"2".equals(record.status)) {
                        // 已回复等其他状态，检查查看权限
                        // 获取当前的模板名和状态值获得相应的操作权限
                        // 3代表状态已经回复，故查看的权限是"VIEW"
                        boolean view = userInfo.userPermission.getValueByName("SFRW",
                            record.status, "VIEW");
                        // Status "3", and any status other than "0", "1" or "2", reaches this
                        // branch and needs the "VIEW" permission for "SFRW" with this status.
                        if (view) {
                            // 上报功能使用统计
                            ActionStats.reportFunctionUse("随访任务_详情", DateUtils2.now());
                            // The base URL is joined with "&", so it is used as a link that
                            // already carries a query. recordId takes the record's surveyId, and
                            // staffId takes the current staff member's id.
                            String url = ApiConfig.SURVEY_RECORD_DETAIL_URL + "&recordId=" + record.surveyId + "&staffId="
                                    + userInfo.staff.staffId;
                            Navigator.startWebViewWithTitle(context, url, "随访表详情");
                        } else {
                            // 权限错误 --> 弹出无权限提示。
                            ToastUtil.show(context.getResources().getString(R.string.no_user_permission));
                        }

                    } else {
                        // 已填写或已查看，有回复权限后进入随访表详情
                        // 获取当前的模板名和状态值获得相应的操作权限
                        // 回复的权限是"REPLY"，查看结论的权限是 "VIEW"
                        boolean reply = userInfo.userPermission.getValueByName("SFRW",
                            record.status, "REPLY");
                        // Statuses "1" and "2" need the "REPLY" permission instead. On success
                        // they report the same usage event and open the same detail page as the
                        // view path.
                        if (reply) {
                            // 上报功能使用统计
                            ActionStats.reportFunctionUse("随访任务_详情", DateUtils2.now());
                            String url = ApiConfig.SURVEY_RECORD_DETAIL_URL + "&recordId=" + record.surveyId + "&staffId="
                                    + userInfo.staff.staffId;
                            Navigator.startWebViewWithTitle(context, url, "随访表详情");
                        } else {
                            // 权限错误 --> 弹出无权限提示。
                            ToastUtil.show(context.getResources().getString(R.string.no_user_permission));
                        }
                    }

                } else {
                    ToastUtil.show(context.getString(R.string.data_err));
                }
            }
        });

        holder.userRecordView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the patient screen for the record's user, passing null and 0 as they
                // stand.
                Navigator.startPatientActivityByWarn(context, record.userId, null, 0);
            }
        });
        // The fill time is set as given, with no formatting or empty check.
        holder.fillTimeView.setText(record.fillTime);
    }

}
