/*
 * A popup with two actions for an article: one passes it to
 * Navigator.startPatientContactSelectNews, the other just closes the popup. setArticle must be
 * called before a tap, otherwise a null article is passed on.
 */
package com.lorletor.doctor.tool.healthEducation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.synergy.gallery.BasePopup;
import com.ixrelor.imkit.entity.ArticlesEntity;

public class SharePopup extends BasePopup implements View.OnClickListener {

    private TextView groupView, cancelView;
    private Context context;
    private ArticlesEntity article;
    public SharePopup(Activity context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        setContentView(contentView);

        groupView = (TextView) contentView.findViewById(R.id.tv_group);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);

        groupView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setArticle(ArticlesEntity articles) {
        this.article = articles;
    }
    @Override
    public void onClick(View v) {
        // Clicks are told apart by view identity; both paths dismiss the popup, the send path only
        // after starting the next screen.
        if (v == cancelView){
            dismiss();
        }else if (v == groupView){
            Navigator.startPatientContactSelectNews(context,article);
            dismiss();
        }
    }
}
