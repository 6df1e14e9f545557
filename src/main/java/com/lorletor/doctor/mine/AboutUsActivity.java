/*
 * Shows the about screen: it sets the head bar title, fills in the version line and display name
 * from AppConfig, and hides the logo for some values of ApiConfig.environment.
 */
package com.lorletor.doctor.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.util.ApiConfig;

public class AboutUsActivity extends BaseActivity {
    @ViewId(R.id.iv_about_logo)
    private ImageView ivLogo;
    @ViewId(R.id.tv_version)
    private TextView tvVersion;
    @ViewId(R.id.tv_about_name)
    private TextView tvName;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        headBar.setTitle("关于我们");
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        tvVersion.setText("版本号：v" + AppConfig.versionName);
        // Concatenating with an empty string turns a null displayName into the text "null" instead
        // of failing.
        tvName.setText("" + AppConfig.displayName);
        // The logo is hidden for environments 0, 1 and 2; for any other value its visibility is
        // left as the layout sets it.
        if (ApiConfig.environment == 0) {
            ivLogo.setVisibility(View.GONE);
        } else if (ApiConfig.environment == 1 || ApiConfig.environment == 2) {
            ivLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
