// Stand-in for the Sensors Analytics SDK: where the stand-in's auto-tracked events go (the log, tag "SensorsData").
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

public final class SensorsDataLog {
    private SensorsDataLog() {
    }

    public static void track(String event, Object... details) {
        StringBuilder text = new StringBuilder(event);
        for (Object detail : details) text.append(' ').append(detail);
        Log.d("SensorsData", text.toString());
    }
}
