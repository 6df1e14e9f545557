/*
 * Shows a record section made of a title and a horizontally scrolling row of image thumbnails, one
 * per admission check. initView builds both children and the adapter during construction.
 * setAdmissionChecks then hands the adapter a new list and refreshes all rows. Each thumbnail is
 * loaded with Glide from the check's imgUrl and opens DisplaySinglePicActivity with that URL when
 * tapped, while the text setters inherited from BaseInfoView are routed to the title view.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.PatientInfoBean;
import com.lorletor.doctor.synergy.photo.activity.DisplaySinglePicActivity;

import java.util.List;

/**
 * description : 病历图片的view
 */

public class ImgInfoView extends BaseInfoView {

    /**
     * Assigned in initView while the super constructor runs, so these fields must stay without
     * declaration initializers.
     */
    private PhotoAdapter adapter;
    private TextView titleView;
    private RecyclerView imageList;

    public ImgInfoView(Context context) {
        super(context);
    }

    public ImgInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImgInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public BaseInfoView setTextColor(int textColor) {
        return setTitleColor(textColor);
    }

    @Override
    public BaseInfoView setTitle(String value) {
        return setTitleText(value);
    }

    /**
     * The adapter keeps a reference to the given list rather than a copy; null shows no
     * thumbnails.
     */
    public ImgInfoView setAdmissionChecks(List<PatientInfoBean.AdmissionCheck> admissionChecks) {
        adapter.setData(admissionChecks);
        adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    protected void initView() {
        super.initView();
        padding = dpToPx(getContext(), 15);
        imageSize = dpToPx(getContext(), 60);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(matchParent, wrapContent));
        // Drops the base's left and right padding so the image row runs edge to edge, keeping 15dp
        // above and below.
        setPadding(0, padding, 0, padding);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xff333333);
        imageList = new RecyclerView(getContext());
        imageList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageList.setAdapter(adapter = new PhotoAdapter());
        addView(titleView);
        addView(imageList);
    }

    @Override
    public BaseInfoView setTextSizeSp(int size) {
        return this.setTitleSizeSp(size);
    }

    public ImgInfoView setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    @Override
    public BaseInfoView setTextSizePx(int size) {
        return setTitleSizePx(size);
    }

    public ImgInfoView setTitleColor(int textColor) {
        titleView.setTextColor(textColor);
        return this;
    }

    public ImgInfoView setTitleSizeSp(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    /**
     * Sets the title in raw pixels, unlike setTitleSizeSp, which scales with the user's font
     * setting.
     */
    public ImgInfoView setTitleSizePx(int size) {
        super.setTextSizePx(size);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }


    class PhotoAdapter extends RecyclerView.Adapter {

        private List<PatientInfoBean.AdmissionCheck> admissionChecks;

        public PhotoAdapter() {
        }

        /**
         * The square imageSize includes the padding, so at density 2.0 a 120px cell with 30px
         * padding on the left, top and right leaves a 60 by 90px area for the image. Padding and
         * size are read from the outer view each time a cell is created.
         */
        public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setPadding(padding, padding, padding, 0);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            return new PhotoViewHolder(imageView);
        }

        public void bindHolder(PhotoViewHolder holder, int position) {
            // The launcher icon shows until Glide finishes and also replaces a recycled cell's old
            // picture.
            holder.imageView.setImageResource(R.drawable.ic_launcher);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Captured as final so the click handler opens the image for the position bound now;
            // rebinding a recycled holder replaces the listener.
            final PatientInfoBean.AdmissionCheck admissionCheck = admissionChecks.get(position);
            Glide.with(getContext()).load(admissionCheck.imgUrl).into(holder.imageView);
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 查看大图
                    Intent intent = new Intent(getContext(), DisplaySinglePicActivity.class);
                    // Passes the URL under the "filepath" extra for the viewer activity.
                    intent.putExtra("filepath", admissionCheck.imgUrl);
                    getContext().startActivity(intent);
                }
            });
        }

        public void setData(List<PatientInfoBean.AdmissionCheck> admissionChecks) {
            this.admissionChecks = admissionChecks;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter works before setAdmissionChecks is
            // called.
            return admissionChecks == null ? 0 : admissionChecks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PhotoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
            }
        }
    }
}
