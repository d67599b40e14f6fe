package com.drasatix.sos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.firebase.ui.auth.SignInActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Plays Android's part for the tests: starts the home screen as the app starts it, runs what is
 * posted to the main thread, lets animations end, and signs in through the sign-in screen.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs what is posted to the main thread, Task and snapshot listeners included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run past the app's animations, so their end listeners run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Starts HomeActivity after Picasso's provider, as Android does at start-up. */
    static HomeActivity startHome() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Taps Sign In on the home screen, fills in the sign-in screen it opens and hands the result back. */
    static void signIn(HomeActivity home, String email, String name) {
        home.findViewById(R.id.signIn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ViewGroup fields = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(email);
        ((EditText) fields.getChildAt(1)).setText(name);
        fields.getChildAt(2).performClick();
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(home).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }
}
