/*
 * Adapter for a list of income bill entries. createView inflates item_bill and stores its
 * looked-up views as the row's tag, and bindView reads that tag back, so it depends on rows made
 * by createView. Each row shows the parent and product names, the divided amount with a plus sign,
 * a logo, and the day and time taken from DIVIDE_TIME.
 */
package com.lorletor.doctor.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.mine.model.BillItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BillAdapter extends BaseViewAdapter<BillItem> {

    private final com.bumptech.glide.RequestManager glide;
    /**
     * The pattern must match DIVIDE_TIME text in the form year-month-day hour:minute:second; one
     * formatter is reused for every row.
     */
    private final SimpleDateFormat dateFormat;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions defaultOptions;

    public BillAdapter(List<BillItem> billItems, Context context) {
        super(billItems, context);
        glide = Glide.with(this.context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        imageLoader = ImageLoader.getInstance();
        defaultOptions = ImageOptionsFactory.createOptions(R.drawable.icon_default_order_big);
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        // Inflated without a parent; the list attaches the returned row itself.
        View convertView = View.inflate(context, R.layout.item_bill,null);
        ViewHolder holder = new ViewHolder();
        holder.tvPatient = (TextView) convertView.findViewById(R.id.tv_billitem_patient);
        holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_billitem_price);
        holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            BillItem billItem = getItem(position);
            // Shown as "parent/product"; a null field appears as the text "null".
            holder.tvPatient.setText(billItem.PRODUCT_PARENT_NAME + "/" + billItem.PRODUCT_NAME);
            // The amount text gets a leading plus sign, e.g. 12.5 shows as "+12.5".
            holder.tvPrice.setText("+" + billItem.DIVIDE_MONEY);
            // 获取icon
            if (TextUtils.isEmpty(billItem.LOGO)) {
                // An empty logo sets the default drawable directly instead of going through the
                // image loader.
                holder.ivIcon.setImageResource(R.drawable.icon_default_order_big);
            } else {
                imageLoader.displayImage(billItem.LOGO, holder.ivIcon,defaultOptions);
            }

            try {
                // A parse failure, including a null DIVIDE_TIME, is caught and both fields are
                // cleared so a reused row shows no old values.
                Date date = dateFormat.parse(billItem.DIVIDE_TIME);
                // Day of month gets 日, and the time is hours and zero-padded minutes, e.g. 9 hours
                // 5 minutes shows as "9:05"; seconds are dropped.
                holder.tvDay.setText(date.getDate() + "日");
                holder.tvTime.setText(String.format("%d:%02d", date.getHours(), date.getMinutes()));
            } catch (Exception e) {
                e.printStackTrace();
                holder.tvDay.setText("");
                holder.tvTime.setText("");
            }
        }
    }

    /**
     * Holds the row's views so bindView does not repeat findViewById on each bind.
     */
    class ViewHolder {
        public ImageView ivIcon;
        public TextView tvPatient;
        public TextView tvDay;
        public TextView tvTime;
        public TextView tvPrice;
    }
}
