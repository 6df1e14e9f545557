/*
 * Binds a list of RoundTask records to ward-round task rows. createView inflates item_roundtask
 * and stores a view holder as the row's tag. bindView reads that holder back and fills it from the
 * task at the position: module name, patient name, two DateUtils2-formatted times, an icon loaded
 * through Glide, a sex/age/illness summary and a status-driven action button. The action button
 * and the record view both open other screens through Navigator, using the task's ids.
 */
package com.lorletor.doctor.wardRound.adapter;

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
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.widget.CornerTransformation;
import com.lorletor.doctor.wardRound.bean.RoundTask;

import java.util.List;

public class RoundTaskAdapter extends BaseViewAdapter<RoundTask> {
    /**
     * Glide request manager bound to the adapter's context once in the constructor and reused for
     * every row's icon load.
     */
    private final RequestManager requestManager;
    /**
     * Default head drawable, used as the Glide placeholder and error image, and loaded directly
     * when a task has no image URL.
     */
    private final int placeholderRes;

    public RoundTaskAdapter(List<RoundTask> item, Context context) {
        super(item, context);
        requestManager = Glide.with(this.context);
        placeholderRes = R.drawable.icon_user_head_80;
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        // A new holder per inflated row; the view lookups run once here, so bindView only casts
        // the tag instead of searching the view tree.
        RoundTaskViewHolder holder = new RoundTaskViewHolder();
        View v = View.inflate(context, R.layout.item_roundtask, null);
        holder.recordName = (TextView) v.findViewById(R.id.tv_record_name);
        holder.content = (TextView) v.findViewById(R.id.itemRoundTask_tv_content);
        holder.patientSexAge = (TextView) v.findViewById(R.id.tv_patientSexAge);
        holder.flupPatient = (TextView) v.findViewById(R.id.tv_flupPatient);
        holder.flupStatus = (TextView) v.findViewById(R.id.tv_flupStatus);
        holder.dealResult = (TextView) v.findViewById(R.id.tv_dealResult);
        holder.seeFlupButton = (Button) v.findViewById(R.id.btn_seeFlup);
        holder.item2Name = (TextView) v.findViewById(R.id.tv_Item2Name);
        holder.item1Name = (TextView) v.findViewById(R.id.tv_Item1Name);
        holder.sendTime = (TextView) v.findViewById(R.id.itemRoundTask_tv_sendTime);
        holder.fillTime = (TextView) v.findViewById(R.id.itemRoundTask_tv_fillTime);
        holder.recordView = (TextView) v.findViewById(R.id.itemRoundTask_tv_record);
        holder.icon = (ImageView) v.findViewById(R.id.itemRroundTask_iv_icon);
        // bindView casts getTag() to RoundTaskViewHolder, so any view handed to bindView must have
        // been built by this method.
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(int position, View v, ViewGroup parent) {
        // A null view is left unbound instead of throwing.
        if (v != null) {
            RoundTaskViewHolder holder = (RoundTaskViewHolder) v.getTag();
            final RoundTask task = getItem(position);
            holder.item1Name.setText("查房内容：");
            // Module name wrapped in Chinese title marks; a null moudleName shows as 《null》, since
            // string concatenation prints null.
            holder.content.setText("《"+task.moudleName+"》");

            holder.flupPatient.setText(task.userName);

            // Send time comes from createTime and fill time from fillTime, both formatted by
            // DateUtils2.formatRelativeDateTime.
            holder.sendTime.setText(DateUtils2.formatRelativeDateTime(task.createTime));
            holder.fillTime.setText(DateUtils2.formatRelativeDateTime(task.fillTime));

            // icon
            if (!TextUtils.isEmpty(task.imgUrl)) {
                // Non-empty URL: load it with the corner transformation, and show the default head
                // while loading and if the load fails.
                requestManager
                        .load(task.imgUrl)
                        .transform(new BitmapTransformation[] { new CornerTransformation(context,5) })
                        .placeholder(placeholderRes)
                        .error(placeholderRes)
                        .into(holder.icon);
            } else {
                // No URL: load the default head resource itself through Glide, so it gets the same
                // corner transformation as loaded images.
                requestManager
                        .load(Integer.valueOf(placeholderRes))
                        .transform(new BitmapTransformation[] { new CornerTransformation(context,5) })
                        .into(holder.icon);
            }

            // Builds the bracketed summary from sex, age and mainIll in that order, dropping empty
            // parts. For example, sex "M", age "45" and empty mainIll give （M|45）, and all three
            // give （M|45|mainIll）. If all three are empty, the text is cleared.
            if (TextUtils.isEmpty(task.mainIll)) {
                if (TextUtils.isEmpty(task.sex)) {
                    if (!TextUtils.isEmpty(task.age)) {
                        holder.patientSexAge.setText("（"+task.age+"）");
                    } else {
                        holder.patientSexAge.setText("");
                    }
                } else {
                    if (!TextUtils.isEmpty(task.age)) {
                        holder.patientSexAge.setText("（"+task.sex+"|"+task.age+"）");
                    } else {
                        holder.patientSexAge.setText("（"+task.sex+"）");
                    }
                }
            } else {
                if (TextUtils.isEmpty(task.sex)) {
                    if (!TextUtils.isEmpty(task.age)) {
                        holder.patientSexAge.setText("（"+task.age+"|"+task.mainIll+"）");
                    } else {
                        holder.patientSexAge.setText("（"+task.mainIll+"）");
                    }
                } else {
                    if (!TextUtils.isEmpty(task.age)) {
                        holder.patientSexAge.setText("（"+task.sex+"|"+task.age+"|"+task.mainIll+"）");
                    } else {
                        holder.patientSexAge.setText("（"+task.sex+"|"+task.mainIll+"）");
                    }
                }

            }
            // The status label is shown as sent; only the status code below decides the button.
            holder.flupStatus.setText(task.statusName);

            // Status "1" shows the button as 查看 and "0" shows it as 查房. Both route to the same
            // Navigator call, which receives the status, so the target screen gets the state. Any
            // other value, null included, hides the button, because "1".equals(null) is false.
            if ("1".equals(task.status)) {
                holder.seeFlupButton.setText("查看");
                holder.seeFlupButton.setVisibility(View.VISIBLE);
                holder.seeFlupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.routeRoomCheck(context,task.surveyId,task.status,task.userId,task.userName,task.moudleName);
                    }
                });
            } else if ("0".equals(task.status)) {
                holder.seeFlupButton.setText("查房");
                holder.seeFlupButton.setVisibility(View.VISIBLE);
                holder.seeFlupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.routeRoomCheck(context,task.surveyId,task.status,task.userId,task.userName,task.moudleName);
                    }
                });
            } else {
                // Only visibility changes here; any listener already on the button stays in place
                // while it is hidden.
                holder.seeFlupButton.setVisibility(View.GONE);
            }

            // Bound for every status, unlike the action button, and keyed only by the patient's
            // userId.
            holder.recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到病历
                    Navigator.startContentWithPageSixteen(context,task.userId);
                }
            });

        }
    }


    /**
     * Caches the row's child views, found once in createView and carried in the row's tag.
     */
    class RoundTaskViewHolder {
        public TextView recordName;
        public TextView content;
        public TextView patientSexAge;
        public TextView flupPatient;
        public TextView flupStatus;
        public TextView dealResult;
        public TextView item2Name;
        public TextView item1Name;
        public TextView sendTime;
        public TextView fillTime;
        public Button seeFlupButton;
        public TextView recordView;
        public ImageView icon;
    }

}
