// Stand-in for the Sensors Analytics SDK: records clicks on views, list rows and dialog buttons.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.sensorsdata.analytics.android.sdk.SensorsDataLog;

public final class SensorsDataAutoTrackHelper {
    private SensorsDataAutoTrackHelper() {
    }

    public static void trackViewOnClick(View view) {
        if (view != null) SensorsDataLog.track("$AppClick", view.getClass().getSimpleName(), view.getId());
    }

    public static void trackListView(AdapterView<?> adapterView, View view, int position) {
        if (adapterView != null) SensorsDataLog.track("$AppClick", "list", adapterView.getId(), position);
    }

    public static void trackDialog(DialogInterface dialogInterface, int whichButton) {
        SensorsDataLog.track("$AppClick", "dialog", whichButton);
    }
}
