// Stand-in for Google Mobile Ads: a native ad's assets (headline, body, button text, icon...), as a placeholder ad
// (see PlaceholderAds) fills them.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image asset of the ad. */
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.PLACEHOLDER_SOURCE);
    private final Image icon = new Image(new ColorDrawable(0xFF9E9E9E));
    boolean destroyed;

    NativeAd() {
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Advertiser";
    }

    /** The ad names no app store. */
    public String getStore() {
        return null;
    }

    /** The ad has no star rating. */
    public Double getStarRating() {
        return null;
    }

    public Image getIcon() {
        return icon;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** A destroyed ad's media no longer shows. */
    public void destroy() {
        destroyed = true;
    }
}
