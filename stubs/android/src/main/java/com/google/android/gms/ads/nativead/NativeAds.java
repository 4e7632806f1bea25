// Stand-in for Google Mobile Ads: makes the native placeholder ads that AdLoader serves.
package com.google.android.gms.ads.nativead;

public final class NativeAds {
    private NativeAds() {
    }

    public static NativeAd create() {
        return new NativeAd();
    }
}
