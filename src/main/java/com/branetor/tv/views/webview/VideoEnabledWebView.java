package com.branetor.tv.views.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that VideoEnabledWebChromeClient takes to and from fullscreen.
 */
public class VideoEnabledWebView extends WebView {

    /**
     * The two-argument constructor lets layouts inflate this view.
     */
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
