/*
 * List adapter that renders each HealthClassBean as a row with a cover image, title, summary and
 * publish date, plus two badges driven by flags on the bean. Rows are inflated fresh on every
 * getView call, and the given convertView is not reused.
 */
package com.lorletor.doctor.healthclass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.healthclass.bean.HealthClassBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HealthClassAdapter  extends BaseListAdapter<HealthClassBean> {

    private ImageLoader        imageLoader    = ImageLoader.getInstance();
    /**
     * The same drawable is passed for all three image states, so every cover that is not loaded
     * shows one placeholder.
     */
    private DisplayImageOptions displayOptions = ImageOptionsFactory.createOptionsForStates(R.drawable.icon_default_order_big, R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);

    public HealthClassAdapter(List<HealthClassBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HealthClassBean healthClass = items.get(position);
        View view = View.inflate(context, R.layout.list_item_healthclass, null);
        ImageView ivImg = (ImageView) view.findViewById(R.id.listItemHealthclass_iv_img);
        TextView tvTitle = (TextView) view.findViewById(R.id.listItemHealthclass_tv_title);
        TextView tvDescribe = (TextView) view.findViewById(R.id.listItemHealthclass_tv_describe);
        TextView tvDate = (TextView) view.findViewById(R.id.listItemHealthclass_tv_date);
        ImageView ivBoutique = (ImageView) view.findViewById(R.id.listItemHealthclass_iv_boutique);
        ImageView ivRecommend = (ImageView) view.findViewById(R.id.listItemHealthclass_iv_recommend);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // displayImage loads classPic into ivImg in the background and uses displayOptions for the
        // placeholder.
        imageLoader.displayImage(healthClass.classPic, ivImg, displayOptions);
        tvTitle.setText(healthClass.title);
        tvDescribe.setText(healthClass.paper);
        tvDate.setText(healthClass.publishDate);

        // Comparing with the constant first does not throw on a null contentType; only exactly "2"
        // shows the boutique badge.
        if ("2".equals(healthClass.contentType)) {
            ivBoutique.setVisibility(View.VISIBLE);
        } else {
            ivBoutique.setVisibility(View.GONE);
        }
        // A topFlag of "Y" or "y" shows the recommend badge; null or any other value hides it.
        if ("Y".equalsIgnoreCase(healthClass.topFlag)) {
            ivRecommend.setVisibility(View.VISIBLE);
        } else {
            ivRecommend.setVisibility(View.GONE);
        }
        return view;
    }
}
