/*
 * Binds one Google Mobile Ads native ad into a bookshelf item. The constructor inflates the item
 * layout into this FrameLayout, onFinishInflate looks up the child views into public fields, and
 * setNativeAd fills those views from the ad and registers each one with the NativeAdView. The
 * fields stay null until onFinishInflate has run, so setNativeAd must only be called after it. The
 * secondary text slot and the rating bar share one place: a positive star rating hides the text
 * and shows the rating instead.
 */
package com.tormelin.ereader.ui.bookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormelin.ereader3.en.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class BookshelfItemAdmobAdTemplateView extends FrameLayout {

    public BookshelfItemAdmobAdTemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the root, so the layout's views become children of this
        // FrameLayout and findViewById on this view can reach them.
        inflater.inflate(R.layout.bookshelf_item_admob_ad_template_view, this);
    }

    public final boolean isStoreOnlyAd(NativeAd nativeAd) {

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();

        // True only when the ad names a store but no advertiser. A set store with a null
        // advertiser gives true, and any non-empty advertiser gives false.
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    public FrameLayout background;
    public NativeAdView nativeAdView;
    public TextView adNotificationView, secondaryView, headlineView;
    public RatingBar ratingBar;
    public Button callToActionButton;
    public TextView bodyView;
    public ImageView icon;
    public MediaView mediaView;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        nativeAdView = (NativeAdView) findViewById(R.id.native_ad_view);

        mediaView = (MediaView) findViewById(R.id.media_view);

        bodyView = findViewById(R.id.body);

        callToActionButton = findViewById(R.id.cta);

        headlineView = findViewById(R.id.primary);
        secondaryView = findViewById(R.id.secondary);
        adNotificationView = findViewById(R.id.ad_notification_view);
        ratingBar = findViewById(R.id.rating_bar);
        // Disabled so the rating bar only displays the ad's score and cannot be changed by touch.
        ratingBar.setEnabled(false);

        icon = findViewById(R.id.icon);

        background = findViewById(R.id.background);
    }

    public NativeAd nativeAd;

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;

        String body = ad.getBody();
        String cta = ad.getCallToAction();

        nativeAdView.setMediaView(mediaView);
        nativeAdView.setCallToActionView(callToActionButton);

        bodyView.setText(body);
        nativeAdView.setBodyView(bodyView);

        callToActionButton.setText(cta);

        String store = ad.getStore();
        String advertiser = ad.getAdvertiser();
        String headline = ad.getHeadline();
        String bodyText = "";
        Double starRating = ad.getStarRating();
        NativeAd.Image iconImage = ad.getIcon();

        nativeAdView.setHeadlineView(headlineView);

        secondaryView.setVisibility(VISIBLE);
        // The secondary slot shows the store for store-only ads, otherwise the advertiser if one
        // is present, otherwise empty text. The matching registration tells the ad view which
        // asset that slot holds.
        if (isStoreOnlyAd(ad)) {
            bodyText = store;
            nativeAdView.setStoreView(secondaryView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            bodyText = advertiser;
            nativeAdView.setAdvertiserView(secondaryView);
        } else {
            bodyText = "";
        }

        headlineView.setText(headline);
        // A null or zero rating keeps the text slot. A rating such as 4.5 hides the text and shows
        // 4.5 stars, so the store or advertiser text is not shown even though it was registered
        // above.
        if (starRating != null && starRating > 0) {
            secondaryView.setVisibility(GONE);
            ratingBar.setVisibility(VISIBLE);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        } else {
            secondaryView.setText(bodyText);
            secondaryView.setVisibility(VISIBLE);
            ratingBar.setVisibility(GONE);
        }

        // Without an icon, the image view is hidden and is not registered as the icon asset.
        if (iconImage != null) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(iconImage.getDrawable());
            nativeAdView.setIconView(icon);
        } else {
            icon.setVisibility(GONE);
        }

        // Assign native ad object to the native view.
        nativeAdView.setNativeAd(ad);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }
}
