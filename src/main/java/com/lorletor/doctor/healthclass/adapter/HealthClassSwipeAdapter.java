/*
 * List adapter for collected classes in which each row can be swiped from the right to reveal a
 * delete area. It keeps its own copy of the beans, filled by the constructor and replaced by
 * setData. Deleting cancels the collection on the server and, on success, removes the bean from
 * that copy and refreshes the list. The count, the item lookup and the activity's row clicks all
 * go through this copy.
 */
package com.lorletor.doctor.healthclass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.healthclass.bean.HealthClassBean;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HealthClassSwipeAdapter extends BaseSwipeAdapter {


    /**
     * Filled by copying, never by aliasing the caller's list, so removals here leave the
     * activity's list unchanged.
     */
    private List<HealthClassBean> healthClasses = new ArrayList<>();

    private Context context;

    private ImageLoader        imageLoader;

    private DisplayImageOptions displayOptions;

    /**
     * Null or empty datas leaves the list empty, which gives a count of 0.
     */
    public HealthClassSwipeAdapter(List<HealthClassBean> datas, Context context) {
        if (datas != null && datas.size() > 0) {
            this.healthClasses.addAll(datas);
        }
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImageOptionsFactory.createOptionsForStates(R.drawable.icon_default_order_big, R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);
    }

    /**
     * Must name the SwipeLayout id inside list_item_swipefavor, so BaseSwipeAdapter can find the
     * row's swipe layout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.listItemHealthCollect_sl_swipelayout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return View.inflate(context, R.layout.list_item_swipefavor, null);
    }

    /**
     * Runs for every bound row, new or recycled, so each listener, text and badge visibility is
     * set again here.
     */
    @Override
    public void fillValues(final int position, View view) {
        final HealthClassBean healthClass = getHealthClass(position);
        SwipeLayout slSwipeLayout = (SwipeLayout) view.findViewById(R.id.listItemHealthCollect_sl_swipelayout);
        //设置状态
        slSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        // The delete area is pulled out from the right edge, and close(true) shuts any row still
        // open from an earlier binding.
        slSwipeLayout.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.listItemHealthclass_ll_delete));
        slSwipeLayout.close(true);

        //对需要点击操作的控件单独设置点击监听器
        ImageView ivImg = (ImageView) view.findViewById(R.id.listItemHealthclass_iv_img);
        TextView tvTitle = (TextView) view.findViewById(R.id.listItemHealthclass_tv_title);
        TextView tvDescribe = (TextView) view.findViewById(R.id.listItemHealthclass_tv_describe);
        TextView tvDate = (TextView) view.findViewById(R.id.listItemHealthclass_tv_date);
        ImageView ivBoutique = (ImageView) view.findViewById(R.id.listItemHealthclass_iv_boutique);
        LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.listItemHealthclass_ll_delete);
        ImageView ivRecommend = (ImageView) view.findViewById(R.id.listItemHealthclass_iv_recommend);
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a logged-in user nothing is sent and the row stays.
                UserInfo userInfo = UserSession.getUserInfo();
                if (userInfo != null) {
                    String userId = userInfo.user.userId + "";
                    DoctorServiceRequests.cancelCollect(new ApiCallback(context) {
                        @Override
                        protected void onSuccess(String resultData, String resultEncryptData, String message) {
                            ToastUtil.show("取消收藏");
                            // Removes the bean captured at bind time rather than the item at a
                            // position, so positions that shifted after another delete cannot
                            // remove the wrong row.
                            healthClasses.remove(healthClass);
                            notifyDataSetChanged();
                        }
                    }, userId, healthClass.classId);
                }
            }
        });

            imageLoader.displayImage(healthClass.classPic, ivImg, displayOptions);
            tvTitle.setText(healthClass.title);
            tvDescribe.setText(healthClass.paper);
            tvDate.setText(healthClass.publishDate);

        if("2".equals(healthClass.contentType)){
            ivBoutique.setVisibility(View.VISIBLE);
        }else{
            ivBoutique.setVisibility(View.GONE);
        }
        if("Y".equalsIgnoreCase(healthClass.topFlag)){
            ivRecommend.setVisibility(View.VISIBLE);
        }else {
            ivRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * 设置数据
     *
     * @param healthClasses
     */
    public void setData(List healthClasses) {
        // Replaces the contents with a copy of the given list; a null argument keeps the current
        // items, and the notify call only redraws them.
        if (healthClasses != null && this.healthClasses != null) {
            this.healthClasses.clear();
            this.healthClasses.addAll(healthClasses);
        } else if (this.healthClasses == null) {
            this.healthClasses = new ArrayList<>();
            if (healthClasses != null) {
                this.healthClasses.addAll(healthClasses);
            }
        }

        this.notifyDataSetChanged();
    }


    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getCount() - 1.
     */
    public HealthClassBean getHealthClass(int index) {
        if (healthClasses == null) return null;
        return healthClasses.get(index);
    }

    /**
     * Null and empty both count as 0 rows.
     */
    public int getCount() {
        return healthClasses == null || healthClasses.isEmpty() ? 0 : healthClasses.size();
    }

    public Object getItem(int position) {
        return getHealthClass(position);
    }

    /**
     * Ids are positions, so an item's id changes when an earlier item is removed.
     */
    public long getItemId(int position) {
        return position;
    }
}
