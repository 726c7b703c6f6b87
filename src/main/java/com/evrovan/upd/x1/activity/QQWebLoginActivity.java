package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.WebViewSafe;

public class QQWebLoginActivity extends BaseActivity implements View.OnClickListener {
    private String title;
    private String webUrl;
    private WebViewSafe webView;
    private String code;
    /**
     * Not changed within this class; a code is taken only while it is false.
     */
    public boolean flag = false;

    @Override
    @JavascriptInterface
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleLeftIv(R.drawable.btn_left, this);
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            webUrl = intent.getStringExtra("url");
        }
        webView = new WebViewSafe(this);
        setContentView(webView);
        setTitleTv(title);
        webView.loadUrl(webUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.contains("timo://qqbind?code")) {
                    if (!flag) {
                        // Example: for a URL ending in "?code=ab12", start points just past the
                        // "=", so code becomes "ab12". When the URL holds several "=", only the
                        // text after the last one is kept.
                        int start = url.lastIndexOf("=") + 1;
                        int end = url.length();
                        code = url.substring(start, end);
                        back();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        PhoneUtils.enableWebViewMixedContentMode(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {

        });
        CookieManager.getInstance().setAcceptCookie(true);
        // Back pressed on the web view ends the screen at once through back() rather than moving
        // back in the page history. The true that back() returns consumes the key.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    return back();
                }
                return false;
            }
        });
    }

    private boolean back() {
        // The result is always RESULT_OK, and code stays null if no matching URL was seen.
        Intent intent = new Intent(this, QQBindActivity.class);
        intent.putExtra("code", code);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls TracLog with the label "question" on resume, and again on pause.
        TracLog.opIn("question");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TracLog.opOut("question");
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view before the activity's own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

}
