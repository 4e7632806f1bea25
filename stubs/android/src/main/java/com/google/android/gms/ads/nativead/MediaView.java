// Stand-in for Google Mobile Ads: where a native ad's main image or video shows (a plain placeholder here).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.PlaceholderAds;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showMediaOf(NativeAd ad) {
        removeAllViews();
        if (ad != null && !ad.destroyed) addView(PlaceholderAds.placeholderView(getContext(), ad.getHeadline()),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
