// Stand-in for Google Mobile Ads: SDK set-up (nothing to start here; the listener is told on the main thread).
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) PlaceholderAds.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** The SDK links a web view's ads to itself here; the stand-in has no ads inside web pages to link. */
    public static void registerWebView(WebView webView) {
    }
}
