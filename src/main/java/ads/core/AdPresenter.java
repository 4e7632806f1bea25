package ads.core;

import android.app.Activity;

/**
 * Shows an ad from the Activity the caller supplies.
 */
public interface AdPresenter {
    /**
     * this method is responsible for showing the ad
     * @param activity the activity the ad is shown from
     */
    void show(Activity activity);
}
