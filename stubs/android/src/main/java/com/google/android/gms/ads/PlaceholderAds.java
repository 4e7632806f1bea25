// Stand-in for Google Mobile Ads: how the stand-in serves ads. There is no ad server here: a request for an ad unit
// succeeds with a placeholder ad, answered later on the main thread as the SDK answers; a request with no ad unit id
// fails as an invalid request.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class PlaceholderAds {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAds() {
    }

    /** Runs onLoaded, or onFailed with the error, on the main thread after this call returns. */
    public static void load(String adUnitId, Runnable onLoaded, java.util.function.Consumer<LoadAdError> onFailed) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                onFailed.accept(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing ad unit id"));
            } else {
                onLoaded.run();
            }
        });
    }

    public static void post(Runnable action) {
        MAIN.post(action);
    }

    /** A plain view that stands where the ad's content would be. */
    public static TextView placeholderView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }
}
