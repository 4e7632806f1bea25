// Stand-in for the Sensors Analytics SDK: the hook run after a WebView starts loading a URL (the SDK links its
// JavaScript bridge there; this stand-in has none, so it only records the load).
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataLog;

public final class JSHookAop {
    private JSHookAop() {
    }

    public static void loadUrl(View webView, String url) {
        SensorsDataLog.track("$WebViewLoad", url);
    }
}
