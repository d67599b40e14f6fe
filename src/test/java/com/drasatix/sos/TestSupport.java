package com.drasatix.sos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.firebase.ui.auth.SignInActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * Taps a home button and lets its animation end; for a game (size non-zero) types the names,
     * checks the size and taps Start in the board-size dialog. Returns the Intent it started.
     */
    static Intent open(HomeActivity home, int button, int size, String... names) {
        home.findViewById(button).performClick();
        settle();
        if (size != 0) {
            for (int i = 0; i < names.length; i++) {
                ((EditText) home.dialog.findViewById(i == 0 ? R.id.playerOne : R.id.playerTwo)).setText(names[i]);
            }
            home.dialog.findViewById(size).performClick();
            home.dialog.findViewById(R.id.start_the_game).performClick();
        }
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts the activity the Intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        idle();
        return activity;
    }

    /** The board's cells, button1 onwards, in row-major order. */
    static Button[] cells(Activity game) {
        List<Button> cells = new ArrayList<>();
        Button cell;
        while ((cell = game.findViewById(game.getResources().getIdentifier("button" + (cells.size() + 1), "id", game.getPackageName()))) != null) {
            cells.add(cell);
        }
        return cells.toArray(new Button[0]);
    }

    /** The first cell with no letter, or null on a full board. */
    static Button firstEmpty(Button[] cells) {
        for (Button cell : cells) {
            if (cell.getText().length() == 0) {
                return cell;
            }
        }
        return null;
    }
}
