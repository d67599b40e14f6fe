// Stand-in for the OneSignal SDK (com.onesignal, not available here). It keeps the settings the app's
// init chain gives it and, on init, keeps the application context and tracks the resumed activity
// (for com.onesignal.a). It does not contact any push server.
package com.onesignal;

import android.app.Application;
import android.content.Context;

public final class n1 {

    /** How a notification received in the foreground is displayed. */
    public enum b0 {
        None,
        InAppAlert,
        Notification
    }

    /** Application context kept by p.a(); null until then. */
    static Context context;
    /** Settings from the builder, kept as given. */
    static b0 displayOption = b0.InAppAlert;
    static boolean builderFlag;
    /** Flags from n1.e(boolean) and n1.f(boolean), kept as given. */
    static boolean eFlag;
    static boolean fFlag;

    /** The Application the lifecycle tracker is registered on (registered once per Application). */
    private static Application trackedApplication;

    private n1() {
    }

    /** Starts the init chain for the given context. */
    public static p o(Context context) {
        return new p(context);
    }

    public static void e(boolean enabled) {
        eFlag = enabled;
    }

    public static void f(boolean enabled) {
        fFlag = enabled;
    }

    /** Init builder: keeps its settings and starts the service side in a(). */
    public static final class p {
        private final Context context;
        private b0 displayOption = b0.InAppAlert;
        private boolean flag;

        p(Context context) {
            this.context = context;
        }

        public p a(b0 displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public p a(boolean flag) {
            this.flag = flag;
            return this;
        }

        /** Keeps the application context and the settings, and tracks the resumed activity. */
        public void a() {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            n1.context = appContext;
            n1.displayOption = displayOption;
            n1.builderFlag = flag;
            if (appContext instanceof Application && appContext != trackedApplication) {
                // A new Application (e.g. a new test run in the same process): the old one's
                // resumed activity no longer applies.
                if (trackedApplication != null) {
                    trackedApplication.unregisterActivityLifecycleCallbacks(a.TRACKER);
                }
                a.clearResumed();
                trackedApplication = (Application) appContext;
                trackedApplication.registerActivityLifecycleCallbacks(a.TRACKER);
            }
        }
    }
}
