/*
 * Binds one TemplateItem to an assessment row: items with status 2 show an arrow and optional
 * report comments, and any other item shows a button that reports the tap through the listener
 * given by the adapter.
 */
package com.lorletor.doctor.profile.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.profile.callback.TemplateItemClickListener;
import com.lorletor.doctor.profile.model.TemplateItem;

class AssessmentViewHolder extends BaseViewHolder<TemplateItem> {
    @ViewId(R.id.ListItemAssesment_tv_assessmentName)
    private TextView tvAssessmentName;
    @ViewId(R.id.ListItemAssesment_tv_assessmentTime)
    private TextView tvAssessmentTime;
    @ViewId(R.id.ListItemAssesment_tv_result)
    private TextView tvAssessmentResult;
    @ViewId(R.id.ListItemAssesment_iv_turn)
    private ImageView ivTurn;
    @ViewId(R.id.ListItemAssesment_tv_goAssessment)
    private TextView tvGoAssessment;

    private TemplateItemClickListener listener;

    public AssessmentViewHolder(View view, TemplateItemClickListener listener) {
        super(view);
        this.listener = listener;
    }

    @Override
    public void bindData(final TemplateItem t) {
        tvAssessmentName.setText(t.surveyMoudleName);

        // Only the string "2" takes this branch; any other value, including null, shows the button
        // instead.
        if ("2".equals(t.status)) {
            ivTurn.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(t.reportComments)) {
                tvAssessmentResult.setVisibility(View.VISIBLE);
                tvAssessmentResult.setText(t.reportComments);
            } else {
                tvAssessmentResult.setVisibility(View.GONE);
            }
            // The button may keep a listener from an earlier bind, but it is hidden here so it
            // cannot be tapped.
            tvGoAssessment.setVisibility(View.GONE);
        } else {
            ivTurn.setVisibility(View.GONE);
            tvAssessmentResult.setVisibility(View.GONE);
            tvGoAssessment.setVisibility(View.VISIBLE);
            // Set on every bind so a recycled row reports its current item; getAdapterPosition is
            // read at tap time, and the listener is called without a null check, so one must be
            // supplied.
            tvGoAssessment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(getAdapterPosition(), t);
                }
            });
        }
    }

}
