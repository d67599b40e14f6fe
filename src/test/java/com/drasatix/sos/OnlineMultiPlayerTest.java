/*
 * Plays online games on the OnlineMultiPlayer screen, with the opponent's side driven through the
 * game's multiplayer document as the other device would write it. start reaches a game either as
 * the inviter, by writing the game document and its own accepted flags, or as the invitee, by
 * answering an invitation yes; the key is the inviter's uid followed by the invitee's.
 * opponentMoves writes the opponent's location and turn, and the tests then read back scores, the
 * winner and both players' counts.
 */
package com.drasatix.sos;

import static com.drasatix.sos.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineMultiPlayerTest {

    /**
     * The signed-in player's uid, set by start and used in game keys and score field names.
     */
    private String me;

    private static DocumentReference game(String key) {
        return FirebaseFirestore.getInstance().collection("multiplayer").document(key);
    }

    private static Map<String, String> location(int row, int column) {
        Map<String, String> location = new HashMap<>();
        location.put("rowIndex", row + "");
        location.put("columnIndex", column + "");
        return location;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Opens the player list, gets to a game with the opponent as inviter or invitee, and starts the game screen asked for. */
    private OnlineMultiPlayer start(String email, String opponent, boolean inviter) {
        writeUser(opponent, "Bob", 0);
        SearchActivity search = openSearch(signedIn(email, "Ann"));
        me = FirebaseAuth.getInstance().getUid();
        if (inviter) {
            Map<String, Object> data = new HashMap<>();
            data.put("playerOne", me);
            data.put("playerTwo", opponent);
            // (-1, -1) is the no-move-yet location; the inviter writes its own turn, so it plays
            // first.
            data.put("location", location(-1, -1));
            data.put("Score For " + opponent, 0);
            data.put("Score For " + me, 0);
            data.put("turn", me);
            data.put("won", "");
            game(me + opponent).set(data);
            // acceptedBy is written before acceptedState, so when the state turns true the
            // opponent's id is already in the document.
            user(me).update("acceptedBy", opponent);
            user(me).update("acceptedState", true);
            idle();
        } else {
            invite(me, opponent);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        OnlineMultiPlayer game = Robolectric.buildActivity(OnlineMultiPlayer.class, shadowOf(search).getNextStartedActivity()).create().start().postCreate(null).resume().get();
        // Runs the main thread only until the board opens, so a first move comes before both players' stats are read.
        while (!text(game, R.id.display).equals("your Turn") && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return game;
    }

    private static Button button(OnlineMultiPlayer game, int cell) {
        // Cell indexes are 0-based and the button ids 1-based: cell 0 is button1, cell 24 is
        // button25.
        return game.findViewById(game.getResources().getIdentifier("button" + (cell + 1), "id", game.getPackageName()));
    }

    private static void tap(OnlineMultiPlayer game, int cell) {
        // A tap on a disabled cell fails the test instead of being ignored.
        assertTrue(button(game, cell).isEnabled());
        button(game, cell).performClick();
        idle();
    }

    /** What OnlineMultiPlayer on the opponent's device writes for its move; its (0, 1) completes S-O-S. */
    private void opponentMoves(String key, String opponent, int cell) {
        // row = cell / 5 and column = cell % 5, so cell 7 is written as (1, 2).
        game(key).update("location", location(cell / 5, cell % 5));
        game(key).update("turn", me);
        if (cell == 1) {
            game(key).update("Score For " + opponent, 1);
        }
        idle();
    }

    /** Cells in row order, (0, 2) before (0, 1): the third move makes the board's only S-O-S. */
    private static int cell(int move) {
        // Swaps moves 1 and 2: move 0 is cell 0, move 1 cell 2, move 2 cell 1, and any other move
        // its own cell.
        return move == 1 ? 2 : move == 2 ? 1 : move;
    }

    @Test
    public void theInviterPlaysTheSharedBoardAndRecordsTheResult() {
        OnlineMultiPlayer game = start("p1@x.org", "bob1", true);
        String key = me + "bob1";
        assertEquals("You v/s Bob", text(game, R.id.toolbar_title));
        // Cell 0 from this player, cell 2 from the opponent, then this player's cell 1 makes
        // S-O-S, so this player's score becomes 1.
        tap(game, 0);
        assertEquals(location(0, 0), get(game(key), "location"));
        assertEquals("bob1", get(game(key), "turn"));
        opponentMoves(key, "bob1", 2);
        assertEquals("S", button(game, 2).getText().toString());
        tap(game, 1);
        assertEquals("O", button(game, 1).getText().toString());
        assertEquals(1, get(game(key), "Score For " + me));
        // Even moves are this player's taps and odd ones the opponent's; only the opponent's cell
        // 1 scores, so the game ends 1 to 0 for this player.
        for (int move = 3; move < 25; move++) {
            if (move % 2 == 0) {
                tap(game, move);
            } else {
                opponentMoves(key, "bob1", move);
            }
        }
        assertEquals("You won", text(game, R.id.display));
        assertEquals(me, get(game(key), "won"));
        // One game adds one win and one play for the winner; the opponent's loss and play counts,
        // as stored by writeUser, end at 2.
        assertEquals(1, get(user(me), "timesWon"));
        assertEquals(1, get(user(me), "timesPlayed"));
        assertEquals(2, get(user("bob1"), "timesLose"));
        assertEquals(2, get(user("bob1"), "timesPlayed"));
    }

    @Test
    public void theInviteeShowsTheResultTheInviterWroteAndDeletesTheGame() {
        OnlineMultiPlayer game = start("p2@x.org", "bob2", false);
        String key = "bob2" + me;
        for (int move = 0; move < 25; move++) {
            if (move % 2 == 0) {
                // Here the opponent invited and moves first; its cell 1 on move 2 makes the only
                // S-O-S.
                opponentMoves(key, "bob2", cell(move));
            } else {
                tap(game, cell(move));
            }
        }
        assertTrue(game(key).get().getResult().exists());
        // The inviter's side writes the winner; the invitee shows it and deletes the game
        // document.
        game(key).update("won", "bob2");
        idle();
        assertEquals("You Lost", text(game, R.id.display));
        assertFalse(game(key).get().getResult().exists());
    }

    @Test
    public void backBeforeTheEndAsksToQuitAndMarksOneAsLeft() {
        OnlineMultiPlayer game = start("p3@x.org", "bob3", false);
        game.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, get(user(me), "left"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void whenTheOpponentLeavesOnesWinIsCountedAndTheGameEnds() {
        OnlineMultiPlayer game = start("p4@x.org", "bob4", true);
        // The opponent's left flag counts the game as a win for this player and removes the game
        // document.
        user("bob4").update("left", true);
        idle();
        assertEquals(1, get(user(me), "timesWon"));
        assertEquals(1, get(user(me), "timesPlayed"));
        assertEquals(2, get(user("bob4"), "timesLose"));
        assertFalse(game(me + "bob4").get().getResult().exists());
        assertTrue(game.isFinishing());
    }
}
