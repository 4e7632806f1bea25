// Stand-in for the Vungle SDK: its error log (Android's log).
package com.vungle.warren;

import android.util.Log;

public final class VungleLogger {
    private VungleLogger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
