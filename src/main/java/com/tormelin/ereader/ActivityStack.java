/*
 * Holds the activities in a static list ordered by creation, with an activity moved to the end
 * each time it starts, so the last entry is the most recently started live activity. Every method
 * touching the lists is synchronized on the class. Observers are called inside that lock on a copy
 * of the list, so one may register another observer during a callback. getMainHandler shares a
 * single main-thread Handler.
 */
package com.tormelin.ereader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first, fed by LifecycleCallbacks; observers hear of each
 * change.
 */
public final class ActivityStack {

    public interface Observer {
        default void onActivityAdded(Activity activity) {}

        default void onActivityRemoved(Activity activity) {}

        default void onActivityStarted(Activity activity) {}

        default void onActivityStopped(Activity activity) {}
    }

    public static final class MainHandlerHolder {
        /**
         * Created when MainHandlerHolder is first loaded, that is, on the first getInstance call.
         */
        private static final Handler INSTANCE = new Handler(Looper.getMainLooper());

        public static Handler getInstance() {
            return INSTANCE;
        }
    }

    private static final List<Activity> activities = new ArrayList<>();
    private static final List<Observer> observers = new ArrayList<>();

    private ActivityStack() {}

    public static synchronized void registerObserver(Observer observer) {
        observers.add(observer);
    }

    public static synchronized Activity getTopActivity() {
        // Null before any activity is created or after all are destroyed.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static synchronized List<Activity> getActivities() {
        // A copy, so callers can iterate it outside the lock.
        return new ArrayList<>(activities);
    }

    public static Handler getMainHandler() {
        return MainHandlerHolder.getInstance();
    }

    public static synchronized void onCreated(Activity activity) {
        activities.add(activity);
        for (Observer o : new ArrayList<>(observers)) o.onActivityAdded(activity);
    }

    public static synchronized void onDestroyed(Activity activity) {
        // Observers are notified even when the activity was not in the list.
        activities.remove(activity);
        for (Observer o : new ArrayList<>(observers)) o.onActivityRemoved(activity);
    }

    /** A started activity comes to the top. */
    public static synchronized void onStarted(Activity activity) {
        // For example, starting A in [A, B] gives [B, A]. An activity never passed to onCreated
        // makes remove return false and is not added.
        if (activities.remove(activity)) activities.add(activity);
        for (Observer o : new ArrayList<>(observers)) o.onActivityStarted(activity);
    }

    public static synchronized void onStopped(Activity activity) {
        // The order is unchanged, so a stopped activity can stay on top.
        for (Observer o : new ArrayList<>(observers)) o.onActivityStopped(activity);
    }
}
