package com.drasatix.sos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** A new home screen with nobody signed in, signing out through it if an earlier test signed in. */
    static HomeActivity signedOutHome() {
        HomeActivity home = startHome();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            home.findViewById(R.id.signIn).performClick();
            idle();
        }
        return home;
    }

    /** A new home screen signed in with this account. */
    static HomeActivity signedIn(String email, String name) {
        HomeActivity home = signedOutHome();
        signIn(home, email, name);
        return home;
    }

    /** What a TextView of the screen shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The users document of this id in the stand-in store. */
    static DocumentReference user(String id) {
        return FirebaseFirestore.getInstance().collection("users").document(id);
    }

    /** A field of a document as the store holds it now. */
    static Object get(DocumentReference doc, String field) {
        return doc.get().getResult().get(field);
    }

    /** What SearchAdapter on the inviter's device writes to the invited user's document. */
    static void invite(String invited, String inviter) {
        user(invited).update("invitedBy", inviter);
        user(invited).update("invitationState", true);
        idle();
    }

    /** Writes another player's document as HomeActivity's sign-up does, with won wins, won + 1 losses and 2 * won + 1 games. */
    static void writeUser(String id, String name, int won) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("id", id);
        map.put("timesLose", won + 1);
        map.put("timesWon", won);
        map.put("timesPlayed", 2 * won + 1);
        map.put("imageURL", "");
        map.put("invitationState", false);
        map.put("invitedBy", "");
        map.put("acceptedState", false);
        map.put("acceptedBy", "");
        map.put("notAcceptedState", false);
        map.put("left", false);
        map.put("online", true);
        user(id).set(map);
    }

    /** Taps the online button of a signed-in home screen and starts the SearchActivity it asks for. */
    static SearchActivity openSearch(HomeActivity home) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open(home, R.id.onlineMultiplayer, 0)).setup().get();
        idle();
        return search;
    }
}
