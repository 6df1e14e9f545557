/*
 * Renders warning rows for monitored patients in two states. A row whose status is "1" shows the
 * handled block: who handled it, when, and how. Any other status shows the pending block, with a
 * handle button and a contact button that calls the contact API and, on success, opens the blood
 * glucose screen. Fields shared by both states are filled afterwards: measurement time, warning
 * time, masked name, avatar and sex/age. What handling means is left to the subclass through
 * onHandle. A Glide request manager and the logged-in user are captured once, when the adapter is
 * built.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.IdCardValidator;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.widget.CornerTransformation;
import com.lorletor.doctor.workbench.bean.WarnBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class WarnMonitorAdapter extends BaseViewAdapter<WarnBean> {
    /**
     * Created once from the adapter's context, so avatar loads follow that context's lifecycle.
     */
    private final RequestManager glideManager;
    //默认头像
    private final int placeholderRes = R.drawable.icon_user_head_80;

    /**
     * Read once in the constructor, so a login change made afterwards is not seen by this adapter.
     */
    private final UserInfo currentUser;

    public WarnMonitorAdapter(List<WarnBean> data, Context context) {
        super(data, context);
        glideManager = Glide.with(this.context);
        currentUser = UserSession.getUserInfo();
    }


    @Override
    protected View createView(int position, ViewGroup parent) {
        // Every child view is looked up once here and kept in a WarnMonitorHolder on the tag,
        // which bindView reads back.
        View view = View.inflate(context, R.layout.item_warn_monitor, null);
        WarnMonitorHolder holder = new WarnMonitorHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tv_username);
        holder.warnTimeView = (TextView) view.findViewById(R.id.tv_time);
        holder.testTimeView = (TextView) view.findViewById(R.id.itemWarnMonitor_tv_testTime);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
        holder.dealStatusView = (TextView) view.findViewById(R.id.tv_deal_status);
        holder.warnIcon = (ImageView) view.findViewById(R.id.iv_warnIcon);

        holder.dealTimeView = (TextView) view.findViewById(R.id.tv_dealTime);
        holder.dealWayView = (TextView) view.findViewById(R.id.tv_dealWay);
        holder.dealWay2View = (TextView) view.findViewById(R.id.tv_dealWay2);
        holder.dealWayLayout = (LinearLayout) view.findViewById(R.id.ll_dealWay);
        holder.dealWay2Layout = (LinearLayout) view.findViewById(R.id.ll_dealWay2);
        holder.docInfoView = (TextView) view.findViewById(R.id.tv_docNameAndType);
        holder.sexAgeView = (TextView) view.findViewById(R.id.tv_sexAge);
        holder.dealResultLayout = (RelativeLayout) view.findViewById(R.id.rl_dealResult);
        holder.opinionLayout = (LinearLayout) view.findViewById(R.id.ll_opinion);
        holder.opinionView = (TextView) view.findViewById(R.id.tv_opinion);

        holder.waitDealLayout = (RelativeLayout) view.findViewById(R.id.rl_waitDeal);//联系处理布局
        holder.alreadyDealLayout = (RelativeLayout) view.findViewById(R.id.rl_areadyDeal);//已处理布局

        holder.userRecordView = (TextView) view.findViewById(R.id.tv_userRecord);
        holder.contactView = (TextView) view.findViewById(R.id.tv_contact);


        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(int position, View view, ViewGroup parent) {
        final WarnBean warn = getItem(position);
        WarnMonitorHolder holder = (WarnMonitorHolder) view.getTag();
        TextView dealStatusView = holder.dealStatusView;

        // Only the exact string "1" counts as handled; null, empty or any other status takes the
        // pending branch. Both branches set the visibility, text, colours and click listener of
        // the shared status view, so a recycled row does not keep the other state's look.
        if ("1".equals(warn.status)) {//已处理
                holder.contactView.setVisibility(View.GONE);
                holder.waitDealLayout.setVisibility(View.GONE);
                holder.alreadyDealLayout.setVisibility(View.VISIBLE);

                holder.dealStatusView.setBackgroundResource(R.color.white);
                holder.dealStatusView.setTextColor(context.getResources().getColor(R.color.gray_9));
                holder.dealStatusView.setText("已处理");
                // Tapping the status of a handled row only shows a toast; no request is sent.
                holder.dealStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show("该条预警已处理");
                    }
                });
                // Shows "我" when the handler is the logged-in staff member. Otherwise it shows the
                // handler's name and type: dealStaffName "A" and dealStaffTypeName "B" give
                // "A(B)". When a user is present, currentUser.staff must be non-null.
                if (currentUser != null) {
                    String staffId = currentUser.staff.staffId;
                    if (staffId != null && staffId.equals(warn.dealStaffId)) {
                        holder.docInfoView.setText("我");
                    } else {
                        holder.docInfoView.setText(warn.dealStaffName + "(" + warn.dealStaffTypeName + ")");
                    }
                } else {
                    holder.docInfoView.setText(warn.dealStaffName + "(" + warn.dealStaffTypeName + ")");
                }

                // Only the first deal-way line is shown, although both receive the same text.
                holder.dealWay2Layout.setVisibility(View.GONE);
                holder.dealWayLayout.setVisibility(View.VISIBLE);
                //处理时间
                holder.dealTimeView.setText(DateUtils2.toMinuteText(warn.dealTime));//格式化时间
                //干预方式
                holder.dealWayView.setText(warn.dealWay);
                holder.dealWay2View.setText(warn.dealWay);
                // A null or empty opinion hides the opinion block.
                if (warn.opinion == null || "".equals(warn.opinion)) {
                    holder.opinionLayout.setVisibility(View.GONE);
                } else {
                    holder.opinionLayout.setVisibility(View.VISIBLE);
                    holder.opinionView.setText(warn.opinion);
                }

        } else {//待处理

                // The pending state hides the opinion block, so a recycled handled row does not
                // show its old opinion.
                holder.opinionLayout.setVisibility(View.GONE);
                holder.contactView.setVisibility(View.VISIBLE);
                holder.contactView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the warning's testResulId to the contact API. Navigation happens
                        // only on success, passing the warning's userId and the warning itself.
                        ApiRequests.contactPatients(new ApiCallback(context) {
                            @Override
                            protected void onSuccess(String data, String listData, String message) {
                                Navigator.startBloodGlucoseByWarn(context, warn.userId, warn, null);
                            }

                        }, warn.testResulId);
                    }
                });
                holder.waitDealLayout.setVisibility(View.VISIBLE);
                holder.alreadyDealLayout.setVisibility(View.GONE);


                holder.dealStatusView.setBackgroundResource(R.drawable.radius_main_5);
                holder.dealStatusView.setTextColor(context.getResources().getColor(R.color.white));
                holder.dealStatusView.setText("处理");
                // Delegates to the subclass. Any exception thrown from onHandle is printed, and
                // the click otherwise has no effect.
                holder.dealStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            onHandle(warn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        }

        //数据产生时间
        if (!TextUtils.isEmpty(warn.testTime)) {
            // A space means both date and time are present. For NL and TZ only the date is kept;
            // other codes are cut to minutes. A value without a space is shown as it is. An empty
            // testTime shows the label alone.
            if (warn.testTime.contains(" ")) {//如果包含日期和时间
                switch (warn.kpiCode) {
                    case "NL":
                        holder.testTimeView.setText("测量时间：" + DateUtils2.formatWithPattern(warn.testTime, "yyyy-MM-dd"));
                        break;
                    case "TZ":
                        holder.testTimeView.setText("测量时间：" + DateUtils2.formatWithPattern(warn.testTime, "yyyy-MM-dd"));
                        break;
                    default:
                        holder.testTimeView.setText("测量时间：" + DateUtils2.toMinuteText(warn.testTime));
                        break;
                }
            } else {//测量时间
                holder.testTimeView.setText("测量时间：" + warn.testTime);
            }
        } else {
            holder.testTimeView.setText("测量时间：");
        }

        //预警时间，精确到分钟
        if (!TextUtils.isEmpty(warn.uploadTime)) {
            // A value containing a space must match yyyy-MM-dd HH:mm:ss. It is shown with the
            // seconds dropped and two spaces between date and time. Text that does not match
            // leaves just the label.
            if (warn.uploadTime.contains(" ")) {//如果包含完整的日期时间yyyy-MM-dd HH:mm:ss
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(warn.uploadTime);
                    String timeStr = new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(date);
                    holder.warnTimeView.setText("预警时间：" + timeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.warnTimeView.setText("预警时间：");
                }

            } else {//如果只有年月日,判断日期是否合法 预警时间
                try {
                    // SimpleDateFormat is lenient by default, so an out-of-range month or day
                    // rolls forward into a later date instead of failing. Only text that does not
                    // match the pattern's shape reaches the catch. Parsing and then formatting
                    // again normalises the value, so a one-digit month or day gains a leading
                    // zero.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(warn.uploadTime);
                    String timeStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
                    holder.warnTimeView.setText("预警时间：" + timeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.warnTimeView.setText("预警时间：");
                }

            }
        } else {
            holder.warnTimeView.setText("预警时间：");
        }
        //用户姓名，如果身份证正确就掩码
        String userName = null;
        // A missing name is shown as "未知".
        if (TextUtils.isEmpty(warn.userName)) {
            userName = "未知";
        } else {
            userName = warn.userName;
        }

        // A name that validates as an ID-card number is replaced by the result of
        // TextHelper.maskIdCard before display.
        if (IdCardValidator.isValid(userName)) //身份证掩码处理
            userName = TextHelper.maskIdCard(userName);

        holder.nameView.setText(userName);

        //内容
        holder.contentView.setText(warn.dataDets.testValue);


        //用户头像
        if (!TextUtils.isEmpty(warn.imgUrl)) {
            // Loads the avatar with rounded corners (radius argument 5). The default head image
            // stands in while loading and when the load fails.
            glideManager.load(warn.imgUrl).transform(new CornerTransformation(context, 5)).placeholder(placeholderRes).error(placeholderRes).into(holder.warnIcon);
        } else {
            // With no URL, the default head image is loaded through Glide with the same rounded
            // corners. This also replaces any avatar a recycled row still held.
            glideManager.load(placeholderRes).transform(new CornerTransformation(context, 5)).into(holder.warnIcon);
        }

        //性别，年龄，疾病
        if (TextUtils.isEmpty(warn.mainIll)) {
            // For example, sex "男", age 60 and no main illness give "（男|60岁）"; with mainIll "X"
            // the text becomes "（男|60岁|X）".
            holder.sexAgeView.setText("（" + warn.sex + "|" + warn.age + "岁）");
        } else {
            holder.sexAgeView.setText("（" + warn.sex + "|" + warn.age + "岁|" + warn.mainIll + "）");
        }

        // Opens the patient's record for the warning's userId. This listener is set in both
        // states.
        holder.userRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startContentWithPageZero(context, warn.userId);
            }
        });
    }

    /**
     * Called from a pending row's handle button with that row's warning.
     */
    protected abstract void onHandle(WarnBean warnBean);

    /**
     * Per-row cache of the child views, filled once in createView.
     */
    class WarnMonitorHolder {
        public TextView nameView;
        public TextView warnTimeView;
        public TextView testTimeView;
        public TextView contentView;
        public TextView dealStatusView;
        public TextView dealTimeView;
        public TextView dealWayView;
        public TextView dealWay2View;
        public LinearLayout dealWay2Layout;
        public LinearLayout dealWayLayout;
        public TextView docInfoView;
        public TextView sexAgeView;
        public ImageView warnIcon;

        public RelativeLayout dealResultLayout;
        public LinearLayout opinionLayout;
        public TextView opinionView;

        public RelativeLayout waitDealLayout;
        public RelativeLayout alreadyDealLayout;

        public TextView userRecordView;//用户档案
        public TextView contactView;//联系用户
    }

}
