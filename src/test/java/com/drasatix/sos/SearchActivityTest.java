/*
 * Tests the player list: which online players it shows and how it searches and refreshes, sending
 * an invitation, answering one yes or no, acting on the answer to one's own, and dropping its
 * listener once closed. Invitations travel as fields on user documents: invitationState and
 * invitedBy on the invitee's, acceptedState with acceptedBy or notAcceptedState on the inviter's,
 * and a yes also writes a multiplayer document keyed by the inviter's uid followed by the
 * invitee's. The tests write these fields directly or through TestSupport.invite and read back
 * what the list wrote.
 */
package com.drasatix.sos;

import static com.drasatix.sos.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tall screen lets the RecyclerView lay out every row as a child view, since rows reads only
 * the children it has laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchActivityTest {

    /**
     * Maps each row's shown name to its view in list order; two rows with the same name would
     * collapse into one entry.
     */
    private static Map<String, View> rows(SearchActivity search) {
        RecyclerView list = search.findViewById(R.id.recyclerView);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i), R.id.name), list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The drawable resource the row's background was made from.
     */
    private static int background(View row) {
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    /** Runs the listener a pull on the list calls; Robolectric does not draw, so the pull's own animation never ends. */
    private static void pull(SearchActivity search) throws ReflectiveOperationException {
        // The listener is read from the private mListener field, so a SwipeRefreshLayout that
        // renames it breaks this with NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(search.findViewById(R.id.refresh))).onRefresh();
        idle();
    }

    /**
     * Sets every user marked online to offline, so the list holds only the players a test makes
     * online after this call.
     */
    private static void everyoneOffline() {
        for (DocumentSnapshot doc : FirebaseFirestore.getInstance().collection("users").whereEqualTo("online", true).get().getResult()) {
            user(doc.getId()).update("online", false);
        }
    }

    /** The values of a field that the other device's listener on its own document sees, one per write. */
    private static List<Object> seen(String id, String field) {
        List<Object> values = new ArrayList<>();
        // The listener is added before the calls under test, so values keeps each state the field
        // passes through, even one later written back.
        user(id).addSnapshotListener((snapshot, e) -> values.add(snapshot.get(field)));
        return values;
    }

    @Test
    public void listsOtherOnlinePlayersRefreshesAndSearchesByName() throws ReflectiveOperationException {
        everyoneOffline();
        HomeActivity home = signedIn("ann@x.org", "Ann");
        user(FirebaseAuth.getInstance().getUid()).update("timesWon", 2);
        writeUser("bob1", "Bob", 3);
        writeUser("cid1", "Cid", 2);
        writeUser("dee1", "Dee", 1);
        writeUser("ann1", "Ann", 0); // one's namesake
        ActivityController<SearchActivity> opened = Robolectric.buildActivity(SearchActivity.class, open(home, R.id.onlineMultiplayer, 0)).create().start().postCreate(null).resume();
        ((EditText) opened.get().findViewById(R.id.search)).setText("e"); // typed before the list has loaded
        SearchActivity search = opened.visible().get();
        idle();
        Map<String, View> rows = rows(search);
        // Text typed before loading does not filter the first load, so all four online players
        // appear, Bob, Cid, Dee and Ann in that order.
        assertEquals(Arrays.asList("Bob", "Cid", "Dee", "Ann"), new ArrayList<>(rows.keySet()));
        assertEquals("Times Won : 3", text(rows.get("Bob"), R.id.timesWon));
        assertEquals("Times Played : 7", text(rows.get("Bob"), R.id.timesPlayed));
        assertEquals("Times Lose : 4", text(rows.get("Bob"), R.id.timesLose));
        // Three, two and one wins give the hard, medium and easy backgrounds.
        assertEquals(R.drawable.hard_background, background(rows.get("Bob")));
        assertEquals(R.drawable.medium_background, background(rows.get("Cid")));
        assertEquals(R.drawable.easy_background, background(rows.get("Dee")));

        user("bob1").update("online", false);
        user("ann1").update("online", false);
        writeUser("eve1", "Eve", 0);
        // The pull reloads the list, dropping the two now offline and adding Eve.
        pull(search);
        assertEquals(Arrays.asList("Cid", "Dee", "Eve"), new ArrayList<>(rows(search).keySet()));
        ((EditText) search.findViewById(R.id.search)).setText("eE");
        // Matching ignores case: "eE" finds Dee but not Eve.
        idle();
        assertEquals(Arrays.asList("Dee"), new ArrayList<>(rows(search).keySet()));
        ((EditText) search.findViewById(R.id.search)).setText("zed");
        idle();
        assertEquals(Arrays.asList(), new ArrayList<>(rows(search).keySet()));
        // An empty result shows the noOnline view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.noOnline).getVisibility());
        // The namesake comes back online with no pull, yet the search below finds it, so a search
        // reads the current online players rather than the loaded list.
        user("ann1").update("online", true);
        ((EditText) search.findViewById(R.id.search)).setText("an");
        idle();
        assertEquals(Arrays.asList("Ann"), new ArrayList<>(rows(search).keySet()));

        everyoneOffline();
        pull(search);
        // A pull with nobody else online also shows noOnline.
        assertEquals(View.VISIBLE, search.findViewById(R.id.noOnline).getVisibility());
    }

    @Test
    public void aTapInvitesThatPlayerAndClosingTheWaitClearsBothDocuments() {
        writeUser("eli2", "Eli", 0);
        HomeActivity home = signedIn("dan@x.org", "Dan");
        String me = FirebaseAuth.getInstance().getUid();
        SearchActivity search = openSearch(home);
        // Tapping a row invites that player: invitedBy and invitationState go on the invitee's
        // document and a waiting dialog opens.
        rows(search).get("Eli").performClick();
        settle();
        assertEquals(me, get(user("eli2"), "invitedBy"));
        assertEquals(true, get(user("eli2"), "invitationState"));
        assertEquals("Successfully sent invitation", ShadowToast.getTextOfLatestToast());
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());

        invite(me, "eli2"); // Eli invites back meanwhile, so one's own flags are set too
        // Cancelling the wait resets all three invitation flags on both documents, including the
        // ones Eli's invitation set on this player's.
        waiting.cancel();
        idle();
        for (String id : new String[] {me, "eli2"}) {
            for (String field : new String[] {"invitationState", "acceptedState", "notAcceptedState"}) {
                assertEquals(id + " " + field, false, get(user(id), field));
            }
        }
    }

    @Test
    public void anInvitationAskedIsAnsweredYesOrNo() {
        writeUser("gus3", "Gus", 0);
        writeUser("hal3", "Hal", 0);
        List<Object> gusAccepted = seen("gus3", "acceptedState");
        List<Object> halDenied = seen("hal3", "notAcceptedState");
        HomeActivity home = signedIn("fay@x.org", "Fay");
        String me = FirebaseAuth.getInstance().getUid();
        SearchActivity search = openSearch(home);
        invite(me, "gus3");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to play with Gus ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Yes writes the game document under gus3 followed by this player's uid, with the inviter
        // as playerOne and on turn, no move yet at (-1, -1), zero scores and no winner; it sets
        // Gus's acceptedBy and acceptedState and opens the game with accepted "false".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DocumentReference game = FirebaseFirestore.getInstance().collection("multiplayer").document("gus3" + me);
        assertEquals("gus3", get(game, "playerOne"));
        assertEquals(me, get(game, "playerTwo"));
        Map<String, String> start = new LinkedHashMap<>();
        start.put("rowIndex", "-1");
        start.put("columnIndex", "-1");
        assertEquals(start, get(game, "location"));
        assertEquals(0, get(game, "Score For " + me));
        assertEquals(0, get(game, "Score For gus3"));
        assertEquals("gus3", get(game, "turn"));
        assertEquals("", get(game, "won"));
        assertEquals(me, get(user("gus3"), "acceptedBy"));
        // Checks that acceptedState was true at some write, whatever its final value.
        assertTrue(gusAccepted.contains(true));
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(OnlineMultiPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("gus3", play.getStringExtra("opponentID"));
        assertEquals("false", play.getStringExtra("accepted"));

        invite(me, "hal3");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // No sets Hal's notAcceptedState.
        assertTrue(halDenied.contains(true));
    }

    @Test
    public void theAnswerToOnesInvitationOpensTheGameOrTellsOfTheDenial() {
        writeUser("ivy4", "Ivy", 0);
        HomeActivity home = signedIn("jo@x.org", "Jo");
        String me = FirebaseAuth.getInstance().getUid();
        // A denial written before the list opens is shown as a toast as soon as it opens.
        user(me).update("notAcceptedState", true); // denied while one was away from the list
        SearchActivity search = openSearch(home);
        assertEquals("Invitation Denied", ShadowToast.getTextOfLatestToast());
        // acceptedBy goes first, so it is in place when acceptedState turns true and the list
        // opens the game with accepted "true".
        user(me).update("acceptedBy", "ivy4");
        user(me).update("acceptedState", true);
        idle();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(OnlineMultiPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("ivy4", play.getStringExtra("opponentID"));
        assertEquals("true", play.getStringExtra("accepted"));
    }

    @Test
    public void aDocumentWithoutTheInvitationFieldsIsPassedOver() {
        writeUser("ned6", "Ned", 0);
        HomeActivity home = signedIn("kay@x.org", "Kay");
        String me = FirebaseAuth.getInstance().getUid();
        openSearch(home);
        for (String field : new String[] {"invitationState", "acceptedState", "notAcceptedState"}) {
            // Nulling the three flags must not stop the list from handling the invitation that
            // follows.
            user(me).update(field, null);
        }
        idle();
        invite(me, "ned6");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to play with Ned ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aClosedPlayerListNoLongerHearsInvitations() {
        writeUser("lou5", "Lou", 0);
        HomeActivity home = signedIn("max@x.org", "Max");
        String me = FirebaseAuth.getInstance().getUid();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, open(home, R.id.onlineMultiplayer, 0)).setup();
        idle();
        // The list is destroyed before signing out and in again, so an invitation that arrives now
        // must leave its opponentId null.
        search.pause().stop().destroy();
        home.findViewById(R.id.signIn).performClick(); // signs out
        idle();
        signIn(home, "max@x.org", "");
        invite(me, "lou5");
        assertEquals(null, search.get().opponentId);
    }
}
