package com.evrovan.upd.x1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView without the system's own script bridges (searchBoxJavaBridge_, accessibility,
 * accessibilityTraversal) and without access to local files from pages.
 */
public class WebViewSafe extends WebView {

    public WebViewSafe(Context context) {
        super(context);
        secure();
    }

    public WebViewSafe(Context context, AttributeSet attrs) {
        super(context, attrs);
        secure();
    }

    public WebViewSafe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        secure();
    }

    private void secure() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = getSettings();
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }
}
