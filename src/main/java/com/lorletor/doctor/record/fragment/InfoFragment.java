/*
 * Shows patient information as a web page in a plain support Fragment. onCreateView reads "userId"
 * from the arguments, appends it to PATIENT_INFO_URL, enables JavaScript and loads the page while
 * a loading indicator is shown.
 */
package com.lorletor.doctor.record.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ApiConfig;

public class InfoFragment extends Fragment {
    //root View
    private View rootView;

    private String userId;

    private String url;

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing userId defaults to "", and the URL then ends with "&userId=".
            userId = bundle.getString("userId","");
        }
        url = ApiConfig.PATIENT_INFO_URL+"&userId="+userId;
        webView = (WebView) rootView.findViewById(R.id.wv_info);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The indicator shown just before loadUrl is dismissed here, once the page
                // finishes loading.
                LoadingUtils.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled rather than continued.
                handler.cancel();
            }
        });
        LoadingUtils.show(getActivity());
        webView.loadUrl(url);
        return rootView;
    }


}
