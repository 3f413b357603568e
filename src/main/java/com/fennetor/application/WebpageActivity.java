/*
 * Shows a web page whose title and address arrive as the TITLE and URL extras, with JavaScript and
 * DOM storage turned on. The back key first steps back through the page's own history and closes
 * the screen only when there is none.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fennetor.application.base.HttpAppActivity;

/**
 * 网页：标题 TITLE，地址 URL
 */
public class WebpageActivity extends HttpAppActivity {
    private WebView webView;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.webpage_activity);

        ((TextView) findViewById(R.id.titleTv)).setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 链接在本页面内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onBackPressed() {
        // Without this check, the back key would close the screen even when the user had followed
        // links inside it.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
