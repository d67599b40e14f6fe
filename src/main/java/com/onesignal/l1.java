/*
 * Measures an activity's window for layout. It converts dp to pixels, reports a usable height
 * chosen by API level and the visible frame width, and tests for a gap below the visible frame. It
 * can also defer a task until the decor view is ready. b uses stable insets on M and later, the
 * visible frame height in landscape on Lollipop, and the display height otherwise. g gates the
 * deferred task, checking the same insets that getHeightInsideStableInsets reads.
 */
package com.onesignal;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

class l1 {
    /**
     * Computed once at class load from the system density; at density 2.0 it is 48 pixels.
     */
    private static final int BOTTOM_GAP_THRESHOLD = a(24);

    /**
     * Truncates rather than rounds: 3dp at density 1.5 gives 4.5, cast to 4.
     */
    static int a(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int)( dp * displayMetrics.density);
    }

    private static int getDisplayHeight(Activity activity) {
        final Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    // Re-checks after every decor view post until the window token (and insets on API 23+) exist
    static void a(Activity activity, Runnable runnable) {
        // The key embeds the runnable's toString, so each retry for the same runnable reuses the
        // same key.
        final String key = "decorViewReady:" + runnable;
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                a.a(key, new a.b() {
                    @Override
                    void a(Activity activity) {
                        a.a(key);
                        // When not ready, the method calls itself, posting a new decor view
                        // runnable with the same key.
                        if (l1.g(activity))
                            runnable.run();
                        else
                            l1.a(activity, runnable);
                    }
                });
            }
        });

    }

    // True when the visible frame ends more than 24dp above the bottom of the display
    static boolean a(WeakReference<Activity> weakActivity){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Rect r = new Rect();
        View view = null;

        // A cleared reference leaves view null, so the method returns false.
        if(weakActivity.get() != null) {
            Window window = weakActivity.get().getWindow();
            view = window.getDecorView();
            view.getWindowVisibleDisplayFrame(r);
            WindowManager wm = window.getWindowManager();
            Display d = wm.getDefaultDisplay();
            d.getMetrics(displayMetrics);
        }

        if (view == null)
            return false;

        // Example at density 2.0: a 1920 pixel display with the frame ending at 1800 leaves 120,
        // above 48, so true.
        return (displayMetrics.heightPixels - r.bottom) > BOTTOM_GAP_THRESHOLD;
    }

    static int b(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return getHeightInsideStableInsets(activity);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return getHeightByOrientation(activity);

        // Below Lollipop the default display's height is returned.
        return getDisplayHeight(activity);
    }

    private static int getHeightInsideStableInsets(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        WindowInsets windowInsets = decor.getRootWindowInsets();
        int height = decor.getHeight();

        // Without insets, the whole decor height is returned unadjusted.
        if (windowInsets == null)
            return  height;

        // Example: a 2000 pixel decor with 80 top and 120 bottom stable insets yields 1800.
        return  height - windowInsets.getStableInsetBottom() - windowInsets.getStableInsetTop();
    }

    private static int getHeightByOrientation(Activity activity) {
        // In landscape the visible frame height is used instead of the display height
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return getVisibleFrame(activity).height();

        return getDisplayHeight(activity);
    }

    private static Rect getVisibleFrame(Activity activity) {
        Rect rect = new Rect();
        Window window = activity.getWindow();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);

        return rect;
    }

    /**
     * Reads the frame the same way as the landscape height, in pixels.
     */
    static int f(Activity activity) {
        return getVisibleFrame(activity).width();
    }

    /**
     * Ready means the decor has an application window token. On M+ the root insets must also
     * exist, since getHeightInsideStableInsets reads them.
     */
    static boolean g(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        IBinder windowToken = decorView.getApplicationWindowToken();

        boolean windowCreated = windowToken != null;

        // getRootWindowInsets exists only from M, so earlier versions check just the token.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return windowCreated;

        boolean insetsObtained = decorView.getRootWindowInsets() != null;
        return windowCreated && insetsObtained;
    }
}
