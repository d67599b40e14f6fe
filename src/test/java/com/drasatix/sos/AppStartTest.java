/*
 * Starts the app from the splash screen and follows it to the home screen with nobody signed in,
 * checking the handoff, the signed-out layout and that the how-to-play button starts its screen.
 */
package com.drasatix.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensTheSignedOutHomeScreenWithItsButtonsWired() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash's next started intent must name HomeActivity, and the same intent is reused
        // below to build the home screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sign In/Sign Up", ((TextView) home.findViewById(R.id.signInText)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.beforeLoggedIn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.afterLoggedIn).getVisibility());

        home.findViewById(R.id.howToPlay).performClick();
        // idleFor advances the paused main looper's clock by a second, so a task the click posts
        // with a delay also runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HowToPlay.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
