/*
 * Shows a web page in a WebView, taking the address from the intent's "url" extra and showing a
 * progress bar until loading completes. JavaScript is on, while file and content access are off.
 */
package com.zalmetec.sunny.module.main.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initViews() {
        String url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview_news);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress == 100)
                    progressBar.setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        });
        // These settings are applied before loadUrl, so they already hold for the first page.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected String getPageTitle() {
        return "新闻";
    }
}
