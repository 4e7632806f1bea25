// Stand-in for the Sensors Analytics SDK: records fragment page views (a fragment counts as viewed when it resumes
// while shown to the user).
package com.sensorsdata.analytics.android.autotrack.aop;

import android.os.Bundle;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataLog;

public final class FragmentTrackHelper {
    private FragmentTrackHelper() {
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState) {
    }

    public static void trackFragmentResume(Object fragment) {
        SensorsDataLog.track("$AppViewScreen", fragment.getClass().getName());
    }

    public static void trackFragmentPause(Object fragment) {
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        if (!hidden) SensorsDataLog.track("$AppViewScreen", fragment.getClass().getName());
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (isVisibleToUser) SensorsDataLog.track("$AppViewScreen", fragment.getClass().getName());
    }
}
