// Stand-in for Google Mobile Ads: the state of the ad sources after MobileAds.initialize (the stand-in has none).
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public final class InitializationStatus {
    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
