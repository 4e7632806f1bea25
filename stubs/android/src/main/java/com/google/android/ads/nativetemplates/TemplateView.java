// Stand-in for the Google native ad templates: a ready-made native ad view (icon, headline, body, button and media),
// built in code, in a day or a night look.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Builds one fixed layout in code, where the library's TemplateView inflates a small or medium
 * template chosen by its XML attributes. The attributes are only passed on to FrameLayout. A null
 * ad hides the ad view here instead of being bound.
 */
public class TemplateView extends FrameLayout {

    private final NativeAdView adView;
    private final ImageView icon;
    private final TextView headline;
    private final TextView body;
    private final Button callToAction;
    private final MediaView media;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        adView = new NativeAdView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        row.addView(icon, new LinearLayout.LayoutParams(pad * 5, pad * 5));
        headline = new TextView(context);
        headline.setPadding(pad, 0, pad, 0);
        row.addView(headline, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        callToAction = new Button(context);
        row.addView(callToAction);
        column.addView(row);
        body = new TextView(context);
        column.addView(body);
        media = new MediaView(context);
        column.addView(media, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pad * 20));
        adView.addView(column);
        addView(adView);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setMediaView(media);
        setIsNightTheme(false);
        adView.setVisibility(GONE);
    }

    public void setNativeAd(NativeAd ad) {
        if (ad == null) {
            adView.setVisibility(GONE);
            return;
        }
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        callToAction.setText(ad.getCallToAction());
        NativeAd.Image image = ad.getIcon();
        icon.setImageDrawable(image == null ? null : image.getDrawable());
        adView.setNativeAd(ad);
        adView.setVisibility(VISIBLE);
    }

    public void setIsNightTheme(boolean night) {
        adView.setBackgroundColor(night ? Color.rgb(0x30, 0x30, 0x30) : Color.WHITE);
        int text = night ? Color.rgb(0xCC, 0xCC, 0xCC) : Color.rgb(0x22, 0x22, 0x22);
        headline.setTextColor(text);
        body.setTextColor(text);
    }
}
