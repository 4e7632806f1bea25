// Stand-in for Google Mobile Ads: a banner that loads a placeholder ad (see PlaceholderAds) and shows it as a plain view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    /**
     * This defaults to BANNER. The SDK's AdView has no default size and throws from loadAd while
     * the size is unset.
     */
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The source of the shown ad, or null before one has loaded. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /**
     * A missing ad unit id fails the load through the listener here. The SDK throws
     * IllegalStateException for it instead.
     */
    public void loadAd(AdRequest request) {
        PlaceholderAds.load(adUnitId, () -> {
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            addView(PlaceholderAds.placeholderView(getContext(), "Ad"),
                    new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
            responseInfo = new ResponseInfo(ResponseInfo.PLACEHOLDER_SOURCE);
            if (adListener != null) adListener.onAdLoaded();
        }, error -> {
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
