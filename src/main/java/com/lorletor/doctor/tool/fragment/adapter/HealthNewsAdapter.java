/*
 * Shows health news items in a RecyclerView: onCreateViewHolder and onBindViewHolder delegate to
 * createHolder and bindHolder, which inflate item_health_edu and fill title, summary, date, a flag
 * label and a remote picture. The adapter keeps the caller's list reference and grows it through
 * addItems, which appends and redraws everything. Tapping a row passes that item to
 * Navigator.startEduNewsDetail.
 */
package com.lorletor.doctor.tool.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.tool.model.HealthNewsBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HealthNewsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<HealthNewsBean> newsList;
    private ImageLoader imageLoader;
    /**
     * Options are built once per adapter from im_back and reused for every row.
     */
    private DisplayImageOptions displayOptions;

    public HealthNewsAdapter(Context context, List<HealthNewsBean> newsList) {
        this.context = context;
        this.newsList = newsList;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImageOptionsFactory.createOptions(R.drawable.im_back);
    }

    /**
     * Caches the row's child views once at creation so each bind skips findViewById.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {

        ImageView pictureView;
        TextView recommendView, highlightView;
        TextView titleView, contentView, timeView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_img);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            highlightView = (TextView) itemView.findViewById(R.id.tv_jinping);
            recommendView = (TextView) itemView.findViewById(R.id.tv_tuijian);
        }
    }

    public NewsViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_health_edu, parent, false);
        return new NewsViewHolder(itemView);
    }

    public void bindHolder(NewsViewHolder holder, int position) {
        // Captured by the click listener; because the listener is replaced on every bind, a
        // recycled row always opens the item it currently shows.
        final HealthNewsBean news = newsList.get(position);
        holder.titleView.setText(news.title);
        holder.contentView.setText(news.paper);
        holder.timeView.setText(news.publishDate);

        // TextUtils.equals accepts a null isFine, which counts as not flagged and hides the label.
        if (TextUtils.equals("Y", news.isFine)) {
            holder.highlightView.setVisibility(View.VISIBLE);
        } else {
            holder.highlightView.setVisibility(View.GONE);
        }

        imageLoader.displayImage(news.classPic, holder.pictureView, displayOptions);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startEduNewsDetail(context, news);
            }
        });
    }

    public void addItems(List<HealthNewsBean> appendNewsList) {
        // Creates a list lazily when the adapter was built with null, so appends work and
        // getItemCount stops reporting 0.
        if (newsList == null) {
            newsList = new ArrayList<HealthNewsBean>();
        }
        // Null or empty input leaves the list unchanged and skips the redraw.
        if (null != appendNewsList && appendNewsList.size() > 0) {
            newsList.addAll(appendNewsList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces NewsViewHolder instances.
        bindHolder((NewsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
