/*
 * Loads the url passed in the intent into a WebView with JavaScript on. The title bar's text
 * follows the page title that the Chrome client reports, and its left button closes the screen.
 */
package com.landalia.pluginmain.commonui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.R;
import com.landalia.pluginmain.commonui.view.CustomTitle;

/**
 * Shows the page at EXTRA_URL inside the app, under the page's title.
 */
public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_URL = "extra_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Declared final so the anonymous Chrome client can update it whenever a page reports its
        // title.
        final CustomTitle titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.web_view);
        // JavaScript is off by default in a WebView, so pages that need scripts would not run
        // without this.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleBar.setTitleText(title);
            }
        });
        // getStringExtra returns null when the caller leaves out EXTRA_URL.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
