/*
 * Displays one system message passed in the launching intent under the "mail" extra, filling its
 * title, creation time and content once in initView. The tv_go view is registered for clicks, but
 * its case in onClick performs no action.
 */
package com.lorletor.doctor.activity;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.mine.model.SystemMessage;

public class MailInfoActivity extends BaseActivity {

    @ViewId(R.id.tv_title)
    private TextView tvTitle;
    @ViewId(R.id.tv_date)
    private TextView tvDate;
    @ViewId(R.id.tv_content)
    private TextView tvContent;
    @ViewId(R.id.tv_go)
    private TextView tvGo;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_mail_info;
    }


    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        tvGo.setOnClickListener(this);
        // The extra must hold a SystemMessage; the three views below read from it directly.
        SystemMessage mail = (SystemMessage) getIntent().getSerializableExtra("mail");
        tvTitle.setText(mail.getMsgTitle());
        tvDate.setText(mail.getCreateTime());
        tvContent.setText(mail.getMsgContent());
    }

    @Override
    protected void initData() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go:
                break;

        }
    }


}
