// Stand-in for the OneSignal SDK (com.onesignal, not available here). It tracks the resumed activity
// (through the lifecycle callbacks n1.p.a() registers) and hands it to callbacks kept by key.
package com.onesignal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class a {

    /** Receives the resumed activity. */
    public abstract static class b {
        abstract void a(Activity activity);
    }

    private static final Map<String, b> callbacks = new LinkedHashMap<>();
    private static WeakReference<Activity> resumed;

    static final Application.ActivityLifecycleCallbacks TRACKER = new Tracker();

    private a() {
    }

    /**
     * Keeps the callback under key (replacing any other one there) and calls it with the resumed
     * activity: at once if one is resumed, else when one resumes.
     */
    public static void a(String key, b callback) {
        callbacks.put(key, callback);
        Activity activity = resumedActivity();
        if (activity != null) {
            callback.a(activity);
        }
    }

    /** Drops the callback kept under key. */
    public static void a(String key) {
        callbacks.remove(key);
    }

    private static Activity resumedActivity() {
        return resumed == null ? null : resumed.get();
    }

    static void clearResumed() {
        resumed = null;
    }

    private static void onResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
        // A callback may drop itself or others while it runs: call each one still kept.
        for (Map.Entry<String, b> entry : new ArrayList<>(callbacks.entrySet())) {
            if (callbacks.get(entry.getKey()) == entry.getValue()) {
                entry.getValue().a(activity);
            }
        }
    }

    private static void onNotResumed(Activity activity) {
        if (resumedActivity() == activity) {
            resumed = null;
        }
    }

    private static final class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            onResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            onNotResumed(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            onNotResumed(activity);
        }
    }
}
