/*
 * Shows a titled screen whose body is a web page named by the server. start puts the caller's
 * title into the intent, and initView reads it back into the title bar and binds the WebView and
 * progress bar. initListeners configures the WebView and then calls loadNotice if the network is
 * up. loadNotice posts to the control-text URL, stores the returned token and loads the response's
 * messageJson string into the WebView as a URL. The progress bar tracks page loading, while
 * showProgress and dismissProgress cover the HTTP request.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.peltelix.marrival.R;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.entity.Notice;
import com.peltelix.marrival.util.HttpUtils;

/**
 * 通知
 */

public class NoticeActivity extends BaseActivity {
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * The title extra is the only input; initView reads it under the same "title" key, so both
     * must change together.
     */
    public static void start(Context context, String title) {
        Intent starter = new Intent(context, NoticeActivity.class);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this).setTitleText(getIntent().getStringExtra("title")).build();
        webView = (WebView) findViewById(R.id.wv_notice);
        progressBar = (ProgressBar) findViewById(R.id.pb_content_notice);
    }

    @Override
    protected void initListeners() {
        // JavaScript is on, while DOM storage, the web database and the app cache are all turned
        // off, so pages get none of those stores.
        WebSettings webSettings = webView.getSettings();
        //支持 JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);

        //支持网页缩放
        webSettings.setSupportZoom(true);
        // Pinch zoom works through the built-in controls, but setDisplayZoomControls(false) hides
        // the on-screen zoom buttons.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        //设置网页编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // Loading the URL here and returning true keeps every followed link inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismisses the progress that loadNotice started once the page itself has loaded;
                // the request's onComplete dismisses it as well.
                dismissProgress();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value makes it visible again and sets it to
                // that value, e.g. 40 shows the bar at 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        // When isNetworkAvailable is false nothing is loaded, and nothing in this class retries
        // later.
        if (isNetworkAvailable()) {
            loadNotice();
        }
    }

    private void loadNotice() {
        showProgress();
        HttpUtils.post(this, 714,
                SellerApiUrls.getControlTextUrl(),
                null,
                this, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // A null parse result leaves the WebView empty; a non-null Notice first
                        // replaces the stored token, then its messageJson string is used as the
                        // URL to load.
                        Notice notice = parseJson(result, Notice.class);
                        if (notice != null) {
                            saveToken(notice.getToken());
                            webView.loadUrl(notice.getMessageJson());
                        }
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Exception e, int code) {
                        handleHttpError(e, code);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy so the layout no longer holds a
        // destroyed view; nulling the field makes a second pass through this block skip it.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

}
