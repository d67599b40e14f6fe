/*
 * Drives the home screen against Firestore, Firebase Auth and the realtime database through
 * TestSupport's helpers: the update prompt read from the app/appDetails document, sign-up and
 * sign-in through the sign-in screen, sign-out, the online-play button's checks, presence marking,
 * and the lifetime of the home screen's auth listener. Each test builds its own home screen, then
 * reads back what the screen wrote to user documents, the text it shows and its latest toast.
 * Values changed in app/appDetails are written back within the test once checked.
 */
package com.drasatix.sos;

import static com.drasatix.sos.TestSupport.get;
import static com.drasatix.sos.TestSupport.idle;
import static com.drasatix.sos.TestSupport.settle;
import static com.drasatix.sos.TestSupport.signIn;
import static com.drasatix.sos.TestSupport.signedOutHome;
import static com.drasatix.sos.TestSupport.startHome;
import static com.drasatix.sos.TestSupport.text;
import static com.drasatix.sos.TestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseValues;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    private static DocumentReference doc(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newerVersionInAppDetailsOffersTheStorePageAndLeavesTheButtonsWorking() {
        // A stored currentVersion of "2" is what makes startHome show the update dialog with
        // updateMessage as its text, so both are written before the screen starts.
        doc("app", "appDetails").update("currentVersion", "2");
        doc("app", "appDetails").update("updateMessage", "Version 2 is out");
        HomeActivity home = startHome();
        // Restores currentVersion once the dialog is already showing, so the rest of the test runs
        // with the stored version back at "1".
        doc("app", "appDetails").update("currentVersion", "1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button runs UpdateButtonListener, which tries the market scheme first;
        // Robolectric records the started intent without resolving it, so the https fallback is
        // not reached and the market URI for com.drasatix.sos is what is seen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.drasatix.sos", store.getDataString());

        home.findViewById(R.id.howToPlay).performClick();
        settle();
        assertEquals(HowToPlay.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpWritesTheUserDocumentAndShowsTheSignedInProfile() {
        HomeActivity home = signedOutHome();
        signIn(home, "new@sos.test", "Ann");
        String uid = auth.getUid();
        // Map.of takes at most ten pairs and this map uses all ten, so online is checked on its
        // own line; each field's name is its assertion's message.
        Map<String, Object> expected = Map.of("name", "Ann", "id", uid, "imageURL", "", "timesWon", 0,
                "timesLose", 0, "timesPlayed", 0, "invitationState", false, "acceptedState", false,
                "notAcceptedState", false, "left", false);
        expected.forEach((name, value) -> assertEquals(name, value, get(user(uid), name)));
        assertEquals(true, get(user(uid), "online"));
        assertEquals("Created Account Successfully", toast());
        assertEquals("Name: Ann", text(home, R.id.name));
        assertEquals("Times Won: 0", text(home, R.id.timesWon));
        assertEquals("Times Lose: 0", text(home, R.id.timesLose));
        assertEquals("Times Played: 0", text(home, R.id.timesPlayed));
        assertEquals(View.VISIBLE, home.findViewById(R.id.afterLoggedIn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.beforeLoggedIn).getVisibility());
        assertEquals("Sign out as Ann", text(home, R.id.signInText));
        // Signing in also starts the NotificationReceiver service from the home screen.
        assertEquals(NotificationReceiver.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void signInWithAnExistingAccountReadsItsProfile() {
        HomeActivity home = signedOutHome();
        signIn(home, "old@sos.test", "Bob");
        String uid = auth.getUid();
        home = signedOutHome();
        // The counts are changed while signed out, so the profile shown after signing in again
        // must come from reading the stored document.
        user(uid).update("timesWon", 4);
        user(uid).update("timesLose", 2);
        user(uid).update("timesPlayed", 6);
        // An empty name signs in to the existing account; the uid must match the one created above
        // and the toast is the returning-user one.
        signIn(home, "old@sos.test", "");
        assertEquals(uid, auth.getUid());
        assertEquals("Successfully Logged in", toast());
        assertEquals("Name: Bob", text(home, R.id.name));
        assertEquals("Times Won: 4", text(home, R.id.timesWon));
        assertEquals("Times Lose: 2", text(home, R.id.timesLose));
        assertEquals("Times Played: 6", text(home, R.id.timesPlayed));
    }

    @Test
    public void cancelledSignInAndNoNetworkShowTheirErrors() {
        HomeActivity home = signedOutHome();
        home.findViewById(R.id.beforeLoggedIn).performClick();
        // The click starts the sign-in screen for a result; that intent builds the screen, which
        // is backed out of, and its result code and intent are handed back to the home screen by
        // hand.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        screen.onBackPressed();
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(home).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
        assertEquals("An error occurred, try again later", toast());
        assertNull(auth.getCurrentUser());

        // With no active network the sign-in button shows the connection toast and starts no
        // sign-in screen.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.signIn).performClick();
        assertEquals("Please connect to the internet", toast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void signOutMarksTheUserOfflineAndBaresTheProfile() {
        HomeActivity home = signedOutHome();
        signIn(home, "out@sos.test", "Otto");
        String uid = auth.getUid();
        // While signed in, the signIn button signs out: the user document gets online false, the
        // auth user is cleared and each profile label keeps only its prefix.
        home.findViewById(R.id.signIn).performClick();
        idle();
        assertEquals(false, get(user(uid), "online"));
        assertNull(auth.getCurrentUser());
        assertEquals("You are logged out successfully", toast());
        assertEquals("Sign In/Sign Up", text(home, R.id.signInText));
        assertEquals("Name: ", text(home, R.id.name));
        assertEquals("Times Won: ", text(home, R.id.timesWon));
        assertEquals("Times Lose: ", text(home, R.id.timesLose));
        assertEquals("Times Played: ", text(home, R.id.timesPlayed));
    }

    @Test
    public void onlineButtonNeedsASignInAndAnAvailableServer() {
        HomeActivity home = signedOutHome();
        home.findViewById(R.id.onlineMultiplayer).performClick();
        assertEquals("Please sign in first", toast());

        signIn(home, "online@sos.test", "Olga");
        user(auth.getUid()).update("timesWon", 3);
        home = startHome();
        // Clears what startHome started, so the null check below sees only what the click starts.
        shadowOf(home).clearNextStartedActivities();
        // serverAvailable is a string; "false" blocks the search screen with the maintenance
        // toast, and it is set back to "true" before the second click.
        doc("app", "appDetails").update("serverAvailable", "false");
        home.findViewById(R.id.onlineMultiplayer).performClick();
        settle();
        doc("app", "appDetails").update("serverAvailable", "true");
        assertEquals("Servers are under maintainance. Please try again later.", toast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.onlineMultiplayer).performClick();
        settle();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The user's timesWon of 3 is passed to SearchActivity as the string extra "3".
        assertEquals("3", search.getStringExtra("timesWon"));
    }

    @Test
    public void signedInHomeMarksPresenceAndSignedOutHomeWritesNothing() {
        HomeActivity home = signedOutHome();
        // Emptying the recorded realtime-database values first lets the check below prove that a
        // signed-out home writes nothing there.
        DatabaseValues.values().clear();
        startHome();
        assertEquals(Map.of(), DatabaseValues.values());

        signIn(home, "presence@sos.test", "Pia");
        String uid = auth.getUid();
        // Both presence flags are set false by hand, so the true values read after startHome come
        // from the new home screen; its onDisconnect value for status/uid is false.
        user(uid).update("online", false);
        FirebaseDatabase.getInstance().getReference("status/" + uid).setValue(false);
        startHome();
        assertEquals(true, get(user(uid), "online"));
        assertEquals(true, DatabaseValues.values().get("status/" + uid));
        assertEquals(false, DatabaseValues.onDisconnect("status/" + uid));
    }

    /** Signs out and in again through the home screen; returns how many services its auth listeners started. */
    private static int signOutAndIn(HomeActivity home) {
        // The first click signs out, since signOutAndIn is only called while signed in.
        home.findViewById(R.id.signIn).performClick();
        idle();
        // Clearing first makes the returned size count only the services started by this sign-in.
        shadowOf(home).clearStartedServices();
        signIn(home, "twice@sos.test", "");
        return shadowOf(home).getAllStartedServices().size();
    }

    @Test
    public void aHomeScreenKeepsOneAuthListenerAndDropsItWhenDestroyed() {
        signedOutHome();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        HomeActivity home = controller.get();
        signIn(home, "twice@sos.test", "Tia");
        int started = signOutAndIn(home);
        // pause and resume must not add a second auth listener: the sign-in after them starts as
        // many services as the one before.
        controller.pause().resume();
        idle();
        assertEquals(started, signOutAndIn(home));

        // Once destroyed, the home screen's listener must be gone: signing out then leaves its
        // label at "Sign out as Tia".
        controller.pause().stop().destroy();
        auth.signOut();
        idle();
        assertEquals("Sign out as Tia", text(home, R.id.signInText));
    }
}
