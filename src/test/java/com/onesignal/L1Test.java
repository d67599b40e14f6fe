/*
 * Calls n1.o with the application and then a() on its result, hands l1.a a set-up Activity with a
 * Runnable, and checks that the Runnable has run once the main looper is idle.
 */
package com.onesignal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class L1Test {

    @Test
    public void runnableRunsOnceTheResumedActivitysDecorViewIsReady() {
        n1.o(RuntimeEnvironment.getApplication()).a();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // An array holds the flag because the lambda can only set state through an effectively
        // final local.
        boolean[] ran = {false};
        l1.a(activity, () -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
