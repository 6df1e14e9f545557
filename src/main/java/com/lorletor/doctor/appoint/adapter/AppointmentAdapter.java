/*
 * Renders each appointment in one of two row layouts chosen by its numeric status: status 1 uses
 * the adviser layout with a deal button, any other value the doctor layout with a confirm button.
 * The status string is parsed to an int that also indexes statusNames for the label. Button clicks
 * cast the context to AppointmentActivity and call back with the row position, so the adapter must
 * be hosted by that activity. Each call inflates a fresh row; convertView is not reused and the
 * holders set as tags are not read back.
 */
package com.lorletor.doctor.appoint.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.appoint.AppointmentActivity;
import com.lorletor.doctor.appoint.bean.Appoint;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.widget.CornerTransformation;

import java.text.SimpleDateFormat;
import java.util.List;

public class AppointmentAdapter extends BaseListAdapter<Appoint> {

    /** 状态显示文字，下标即状态值 */
    private final String[] statusNames = {"", "申请中", "待就诊", "约诊失败", "已就诊", "已爽约", "已取消", "已拒绝"};

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final RequestManager imageLoader;
    private final int defaultAvatarRes;

    public AppointmentAdapter(List<Appoint> listData, Context context) {
        super(listData, context);
        // Glide requests are tied to this adapter's context.
        imageLoader = Glide.with(this.context);
        defaultAvatarRes = R.drawable.icon_user_head_80;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Appoint item = getItem(position);
        View view;

        // An empty or unparseable status stays 0, which shows the empty label at index 0 and
        // selects the doctor layout.
        int status = 0;
        if (!TextUtils.isEmpty(item.status)) {
            try {
                status = Integer.parseInt(item.status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (status == 1) {
            view = View.inflate(context, R.layout.item_appointement_adviser, null);
            final AdviserViewHolder viewHolder = new AdviserViewHolder();
            viewHolder.statusText = (TextView) view.findViewById(R.id.tv_status);
            viewHolder.username = (TextView) view.findViewById(R.id.tv_username);
            viewHolder.createTime = (TextView) view.findViewById(R.id.tv_create_time);
            viewHolder.illName = (TextView) view.findViewById(R.id.tv_illname);
            viewHolder.doctorName = (TextView) view.findViewById(R.id.tv_doctor);
            viewHolder.dealButton = (TextView) view.findViewById(R.id.tv_deal);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.itemAppointTask4Adviser_iv_icon);
            viewHolder.recordButton = (TextView) view.findViewById(R.id.itemAppointTask4Adviser_tv_record);
            view.setTag(viewHolder);

            // The parsed number and this string check can differ: "01" parses to 1 and takes this
            // layout, but fails equals("1") and hides the deal button.
            if (item.status.equals("1")) {
                viewHolder.dealButton.setVisibility(View.VISIBLE);
                viewHolder.dealButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AppointmentActivity) context).startVisit(position);
                    }
                });
            } else {
                viewHolder.dealButton.setVisibility(View.GONE);
            }
            viewHolder.doctorName.setText(item.staffName + "(" + item.depName + " | " + item.staffTypeName + ")");
            viewHolder.illName.setText(item.mainIll);
            // Codes of 8 or more exceed the table and show an empty label.
            viewHolder.statusText.setText(status < statusNames.length ? statusNames[status] : "");
            viewHolder.username.setText(item.userName + "(" + item.sex + " | " + item.age + ")");
            viewHolder.createTime.setText(item.createTime);

            if (!TextUtils.isEmpty(item.imgUrl)) {
                // Avatars get rounded corners of 5 through CornerTransformation; the default
                // avatar serves as placeholder while loading and as fallback on error.
                imageLoader.load(item.imgUrl).transform(new BitmapTransformation[]{new CornerTransformation(context, 5)}).placeholder(defaultAvatarRes).error(defaultAvatarRes).into(viewHolder.avatarView);
            } else {
                imageLoader.load(defaultAvatarRes).transform(new BitmapTransformation[]{new CornerTransformation(context, 5)}).into(viewHolder.avatarView);
            }

            viewHolder.recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the patient's record content by the item's userId.
                    Navigator.startContentWithPageZero(context, item.userId);
                }
            });
        } else {
            view = View.inflate(context, R.layout.item_appointement_doctor, null);
            final DoctorViewHolder viewHolder = new DoctorViewHolder();
            viewHolder.statusText = (TextView) view.findViewById(R.id.tv_status);
            viewHolder.username = (TextView) view.findViewById(R.id.tv_username);
            viewHolder.visitTime = (TextView) view.findViewById(R.id.tv_visit_time);
            viewHolder.illName = (TextView) view.findViewById(R.id.tv_illname);
            viewHolder.address = (TextView) view.findViewById(R.id.tv_address);
            viewHolder.confirmButton = (TextView) view.findViewById(R.id.tv_sure);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.itemAppointTask4Doctor_iv_icon);
            viewHolder.recordButton = (TextView) view.findViewById(R.id.itemAppointTask4Doctor_tv_record);
            view.setTag(viewHolder);

            // 患者申请会诊状态是2并且就诊医生和当前用户一样才显示确认就诊按钮
            UserInfo info = UserSession.getUserInfo();
            // Confirm appears only for status 2, when the item's staffId equals the logged-in
            // staff id and the user holds the CONFIRM permission for status 2.
            if (status == 2 && item.staffId.equals(info.staff.staffId) && info.userPermission.getValueByName("YZ", "2", "CONFIRM")) {
                viewHolder.confirmButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.confirmButton.setVisibility(View.GONE);
            }

            viewHolder.address.setText(item.appointAddr);
            viewHolder.illName.setText(item.mainIll);
            viewHolder.statusText.setText(status < statusNames.length ? statusNames[status] : "");
            viewHolder.username.setText(item.userName + "(" + item.sex + " | " + item.age + ")");
            viewHolder.visitTime.setText(item.appointTime);

            if (!TextUtils.isEmpty(item.imgUrl)) {
                imageLoader.load(item.imgUrl).transform(new BitmapTransformation[]{new CornerTransformation(context, 5)}).placeholder(defaultAvatarRes).error(defaultAvatarRes).into(viewHolder.avatarView);
            } else {
                imageLoader.load(defaultAvatarRes).transform(new BitmapTransformation[]{new CornerTransformation(context, 5)}).into(viewHolder.avatarView);
            }

            // The listener is attached even when the button is hidden, so it only fires when
            // visible.
            viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AppointmentActivity) context).confirmVisit(position);
                }
            });
            viewHolder.recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startContentWithPageZero(context, item.userId);
                }
            });
        }
        return view;
    }

    /**
     * Holds the adviser row's views, including the deal button shown for status 1.
     */
    class AdviserViewHolder {
        /** 状态 */
        public TextView statusText;
        /** 患者姓名 */
        public TextView username;
        /** 病种 */
        public TextView illName;
        /** 创建时间 */
        public TextView createTime;
        /** 就诊医生 */
        public TextView doctorName;
        /** 处理按钮 */
        public TextView dealButton;
        public ImageView avatarView;
        public TextView  recordButton;
    }

    /**
     * Holds the doctor row's views, including the confirm button and the visit time and address.
     */
    class DoctorViewHolder {
        public TextView statusText;
        public TextView username;
        public TextView illName;
        public TextView visitTime;
        public TextView address;
        public TextView confirmButton;
        public TextView recordButton;
        public ImageView avatarView;
    }
}
