// Stand-in for Google Mobile Ads: told when a banner or native ad has loaded or failed to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
