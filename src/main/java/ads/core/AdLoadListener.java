package ads.core;

/**
 * Receives one no-argument callback once an ad has loaded.
 */
public interface AdLoadListener {
    /**
     * this method gets called when an ad has loaded
     */
    void onAdLoaded();
}
