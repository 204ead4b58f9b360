/*
 * Shows the page given by the intent in an in-app WebView with JavaScript on. Back walks the page
 * history before it leaves the screen.
 */
package com.vellebex.watch.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.ViewInject;

/**
 * Shows the page of the "url" extra under the "title" extra; BaseActivity lets it open without a
 * login. Links open in the same view.
 */
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.web_view)
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title resource 0, because the title comes from the "title" extra on the next line.
        setContentView(R.layout.act_web_view, 0, true);
        setTitle(getIntent().getStringExtra("title"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no url the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through visited pages first and closes the screen only at the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
