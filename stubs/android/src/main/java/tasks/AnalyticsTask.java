// Stand-in for the Vungle SDK: the analytics job's task info (action: 0 send a JSON ping, 1 ping URLs, 2 resend the
// pending URLs, 3 keep URLs to ping).
package tasks;

import android.os.Bundle;

public final class AnalyticsTask {
    public static final String TAG = "AnalyticsTask";

    private AnalyticsTask() {
    }

    public static TaskInfo makeTaskInfo(int action, String body, String[] urls, int priority) {
        Bundle extras = new Bundle();
        extras.putInt("action", action);
        extras.putString("body", body);
        extras.putStringArray("urls", urls);
        return new TaskInfo(TAG, extras, priority);
    }
}
