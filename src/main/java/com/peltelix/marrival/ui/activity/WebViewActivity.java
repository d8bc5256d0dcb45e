/*
 * Shows one page handed over by start as the title and url extras. initView puts the title in a
 * back-arrow title bar and finds the WebView, initListeners turns on JavaScript and loads the url,
 * and onDestroy detaches and destroys the WebView. initListeners relies on initView having set
 * webView first.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;

/**
 * 网页（广告、资讯）
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, WebViewActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this).setLeftImage(R.drawable.ic_back).setTitleText(getIntent().getStringExtra("title")).build();
        webView = (WebView) findViewById(R.id.wv_webview);
    }

    @Override
    protected void initListeners() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //链接在当前页面打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        // Detached first, so the WebView is out of the view hierarchy when destroy releases it.
        webView.destroy();
        super.onDestroy();
    }
}
