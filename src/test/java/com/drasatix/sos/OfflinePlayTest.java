/*
 * Plays the offline screens opened from the home screen: the board-size dialog, a two-player game,
 * a game against the computer and the rules screen, and checks that each of them marks a signed-in
 * user online. TestSupport.open picks the mode and size in the home screen's dialog and returns
 * the started intent, launch builds the screen from it, and cells returns the board's buttons in
 * row order, so on a 5x5 board cell i is row i / 5, column i % 5.
 */
package com.drasatix.sos;

import static com.drasatix.sos.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseValues;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflinePlayTest {

    /**
     * Text colours of the cells placed by player one and by player two.
     */
    private static final int RED = Color.parseColor("#ef6363"), BLUE = Color.parseColor("#54b8fe");

    @Test
    public void boardSizeDialogShowsNamesOnlyForTwoPlayersAndStartsTheCheckedSize() throws Exception {
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.single_player).performClick();
        TestSupport.settle();
        for (int id : new int[] {R.id.title_txt_for_player_names, R.id.playerOne, R.id.playerTwo}) {
            assertEquals(View.GONE, home.dialog.findViewById(id).getVisibility());
        }
        // Pressing start with no size chosen closes the dialog without starting a game.
        home.dialog.findViewById(R.id.start_the_game).performClick();
        assertFalse(home.dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        Intent intent = TestSupport.open(home, R.id.two_players, R.id.size_7x7, "Ann", "Bob");
        assertEquals(View.VISIBLE, home.dialog.findViewById(R.id.playerOne).getVisibility());
        assertEquals(7, intent.getIntExtra("boardSize", 0));
        Activity game = TestSupport.launch(intent);
        assertEquals(49, TestSupport.cells(game).length);
        assertEquals("Ann's turn", text(game, R.id.display));
        assertEquals("Bob", text(game, R.id.nameOfPlayerTwo));
    }

    @Test
    public void twoPlayersTakeTurnsScoreInTheirColoursAndFinishA5x5Game() throws Exception {
        Activity game = TestSupport.launch(TestSupport.open(TestSupport.startHome(), R.id.two_players, R.id.size_5x5, "Ann", ""));
        Button[] cells = TestSupport.cells(game);
        assertEquals("Ann's turn", text(game, R.id.display));
        // Ann, as player one, taps the even positions here, cells 0, 1 and 8; player two taps 2, 4
        // and 3. Ann's O at 1 completes S-O-S over cells 0 to 2 and player two's O at 3 completes
        // it over 2 to 4, hence 1 1.
        int[] taps = {0, 2, 1, 4, 8, 3};
        for (int i = 0; i < taps.length; i++) {
            cells[taps[i]].performClick();
            // The turn passes after every tap, even one that scores; player two has an empty name
            // and is shown as Player 2.
            assertEquals(i % 2 == 0 ? "Player 2's turn" : "Ann's turn", text(game, R.id.display));
        }
        TestSupport.settle();
        assertEquals("SOSOS", "" + cells[0].getText() + cells[1].getText() + cells[2].getText() + cells[3].getText() + cells[4].getText());
        int[] colours = {RED, RED, BLUE, BLUE, BLUE};
        for (int i = 0; i < 5; i++) {
            assertEquals(colours[i], cells[i].getCurrentTextColor());
        }
        assertEquals("1 1", text(game, R.id.scoreForPlayerOne) + " " + text(game, R.id.scoreForPlayerTwo));

        // Taps cells in order until firstEmpty returns null.
        for (Button cell; (cell = TestSupport.firstEmpty(cells)) != null; ) {
            cell.performClick();
        }
        TestSupport.settle();
        assertEquals("Winner is Ann", text(game, R.id.display));
        assertEquals("3 1", text(game, R.id.scoreForPlayerOne) + " " + text(game, R.id.scoreForPlayerTwo));

        game.findViewById(R.id.restart).performClick();
        TestSupport.settle();
        // Restart empties, enables and blackens every cell, zeroes both scores and keeps the
        // names.
        for (Button cell : cells) {
            assertTrue(cell.getText().length() == 0 && cell.isEnabled() && cell.getCurrentTextColor() == Color.BLACK);
        }
        assertEquals("0 0", text(game, R.id.scoreForPlayerOne) + " " + text(game, R.id.scoreForPlayerTwo));
        assertEquals("Ann's turn", text(game, R.id.display));
        assertEquals("Ann", text(game, R.id.nameOfPlayerOne));
        game.findViewById(R.id.backButton).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void theComputerAnswersEachTapTakesAnOpenSosAndTheGameEnds() throws Exception {
        Activity game = TestSupport.launch(TestSupport.open(TestSupport.startHome(), R.id.single_player, R.id.size_5x5));
        Button[] cells = TestSupport.cells(game);
        cells[0].performClick();
        // The computer's S took one cell at random; an S two cells from cells[0] with an empty middle leaves it an O.
        for (int i : new int[] {2, 10, 12}) {
            // i / 2 is the middle cell of each line from cells[0]: 2 through 1, 10 through 5 and
            // 12 through 6, that is the row, the column and the diagonal.
            if (cells[i].getText().length() == 0 && cells[i / 2].getText().length() == 0) {
                cells[i].performClick();
                break;
            }
        }
        TestSupport.settle();
        // The computer scores the S-O-S this leaves open, so the score is 0 for the player and 1
        // for the computer.
        assertEquals("0 1", text(game, R.id.scoreForPlayer1) + " " + text(game, R.id.scoreForPlayer2));

        // Four cells are filled when the loop starts, the two taps above and the computer's two
        // answers, and each later tap adds one more of each; Math.min caps the count at the
        // board's 25 cells, since 25 is odd.
        int filled = 4;
        for (Button cell; (cell = TestSupport.firstEmpty(cells)) != null; ) {
            assertEquals(filled, 25 - countEmpty(cells));
            cell.performClick();
            filled = Math.min(filled + 2, 25);
        }
        TestSupport.settle();
        int you = Integer.parseInt(text(game, R.id.scoreForPlayer1)), computer = Integer.parseInt(text(game, R.id.scoreForPlayer2));
        // The result text follows from the two final scores: higher for the player, higher for the
        // computer, or equal.
        assertEquals(you > computer ? "You won" : you < computer ? "Computer won" : "It is a tie", text(game, R.id.display));

        game.findViewById(R.id.restart).performClick();
        TestSupport.settle();
        assertEquals(25, countEmpty(cells));
        // Restart also brings back the "You V/S Computer" heading.
        assertEquals("0 0 You V/S Computer", text(game, R.id.scoreForPlayer1) + " " + text(game, R.id.scoreForPlayer2) + " " + text(game, R.id.display));
        game.findViewById(R.id.backButton).performClick();
        assertTrue(game.isFinishing());
    }

    private static int countEmpty(Button[] cells) {
        int empty = 0;
        for (Button cell : cells) {
            empty += cell.getText().length() == 0 ? 1 : 0;
        }
        return empty;
    }

    @Test
    public void howToPlayShowsTheRulesAndBackClosesIt() throws Exception {
        Activity rules = TestSupport.launch(TestSupport.open(TestSupport.startHome(), R.id.howToPlay, 0));
        assertEquals(rules.getString(R.string.how_to_play), text(rules, R.id.mainText));
        rules.findViewById(R.id.backButton).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void theScreensMarkASignedInUserOnlineAndWriteNothingSignedOut() throws Exception {
        HomeActivity home = TestSupport.startHome();
        TestSupport.signIn(home, "offline.presence@sos.test", "Pat");
        String uid = FirebaseAuth.getInstance().getUid();
        DocumentReference user = FirebaseFirestore.getInstance().collection("users").document(uid);
        // Runs the three screens signed in and then signed out; the signIn click after the first
        // pass signs out.
        for (boolean signedIn : new boolean[] {true, false}) {
            for (int[] screen : new int[][] {{R.id.two_players, R.id.size_5x5}, {R.id.single_player, R.id.size_6x6}, {R.id.howToPlay, 0}}) {
                // Both presence flags are set false before each launch, so a true read afterwards
                // can only come from that screen, and a signed-out pass must leave them false.
                user.update("online", false);
                FirebaseDatabase.getInstance().getReference("status/" + uid).setValue(false);
                TestSupport.launch(TestSupport.open(home, screen[0], screen[1]));
                Task<DocumentSnapshot> read = user.get();
                TestSupport.idle();
                assertEquals(signedIn, read.getResult().get("online"));
                assertEquals(signedIn, DatabaseValues.values().get("status/" + uid));
            }
            if (signedIn) {
                home.findViewById(R.id.signIn).performClick();
                TestSupport.idle();
            }
        }
    }
}
