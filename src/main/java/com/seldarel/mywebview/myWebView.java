package com.seldarel.mywebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The panel's WebView. GUI pages are file:// pages in the app's files folder, so file access is
 * allowed.
 */
public class myWebView extends WebView {

    public myWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setAllowFileAccess(true);
    }

    /**
     * Runs a "javascript:..." string in the page as given: unlike loadUrl, nothing is
     * percent-decoded, so URL-encoded callback arguments reach the page still encoded.
     */
    public void doEvaluateJavascript(String js, ValueCallback<String> callback) {
        evaluateJavascript(js.startsWith("javascript:") ? js.substring("javascript:".length()) : js, callback);
    }
}
