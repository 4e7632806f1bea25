// Stand-in for Google Mobile Ads: a rewarded placeholder ad (see PlaceholderAds). Shown once, it covers the screen with
// a plain placeholder view, grants its reward (one unit) as soon as it is shown, and is closed by a tap or Back.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlaceholderAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {

    public static final int ERROR_CODE_AD_REUSED = 1;

    private final String adUnitId;
    private final RewardItem reward = new RewardItem(1, "reward");
    private final ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.PLACEHOLDER_SOURCE);
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        PlaceholderAds.load(adUnitId, () -> callback.onAdLoaded(new RewardedAd(adUnitId)),
                (LoadAdError error) -> callback.onAdFailedToLoad(error));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                        new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        // A plain full-screen dialog over the caller's activity stands in for the SDK's own ad
        // activity.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        android.widget.TextView content = PlaceholderAds.placeholderView(activity, "Ad\n\nTap to close");
        content.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(d -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
        // The reward is granted right after the ad shows. The SDK grants it only once the user has
        // earned it by watching the ad.
        if (rewardListener != null) rewardListener.onUserEarnedReward(reward);
    }
}
