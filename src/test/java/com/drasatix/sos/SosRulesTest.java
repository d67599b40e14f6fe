/*
 * Plays SOS games through Robolectric by tapping board buttons and reading the score and display
 * TextViews, with TestSupport opening the game and letting animations end. The first test replays
 * scripted 5x5 two-player games after a Restart each and checks each tap's letter and points. The
 * second fills 6x6 and 7x7 boards in both modes and checks that a result appears only once the
 * board is full.
 */
package com.drasatix.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SosRulesTest {

    /**
     * String.matches needs the whole display text to fit one of these alternatives, so a longer
     * text containing a result does not count.
     */
    private static final String RESULT = "Winner is .*|It is a tie|You won|Computer won";

    /**
     * Both scores are summed, so a tap's gain can be measured whoever holds the turn; non-numeric
     * score text throws NumberFormatException.
     */
    private static int points(Activity game) {
        return Integer.parseInt(((TextView) game.findViewById(R.id.scoreForPlayerOne)).getText().toString())
                + Integer.parseInt(((TextView) game.findViewById(R.id.scoreForPlayerTwo)).getText().toString());
    }

    @Test
    public void eachWayOfCompletingALineScoresOnePointAtTheBoardsEdgesToo() throws Exception {
        Activity game = TestSupport.launch(TestSupport.open(TestSupport.startHome(), R.id.two_players, R.id.size_5x5));
        Button[] cells = TestSupport.cells(game);
        // Cells are numbered row by row from 0; each game is played after a Restart. "O1": the letter and the points it gained.
        String[][] games = {
                {"0 2 1 10 5 24 22 23 14 19", "S S O1 S O1 S S O1 S O1"}, // middle of a row, a column
                {"0 4 12 20 24 2 10 6 18 8 16", "S S S S S S S O1 O1 O1 O1"}, // middle of both diagonals; cell 6 closes two lines
                {"5 7 6 1 11 14 22 18 23 13", "S S O1 S S1 S S O1 S S1"}, // end letter: up, down
                {"1 11 6 5 7 14 22 18 19 17", "S S O1 S S1 S S O1 S S1"}, // left, right
                {"5 7 6 0 12", "S S O1 S S1"}, // up-left
                {"7 9 8 4 12", "S S O1 S S1"}, // up-right
                {"15 17 16 20 12", "S S O1 S S1"}, // down-left
                {"17 19 18 24 12", "S S O1 S S1"}, // down-right
        };
        for (String[] played : games) {
            game.findViewById(R.id.restart).performClick();
            TestSupport.settle();
            StringBuilder seen = new StringBuilder();
            for (String cell : played[0].split(" ")) {
                int before = points(game);
                cells[Integer.parseInt(cell)].performClick();
                TestSupport.settle();
                // The gain is the total before and after this one tap, so scores left from earlier
                // games do not matter.
                int gained = points(game) - before;
                // A letter with no gain adds just " S", and an O gaining one point adds " O1"; the
                // leading space is trimmed before comparing.
                seen.append(' ').append(cells[Integer.parseInt(cell)].getText()).append(gained == 0 ? "" : gained);
            }
            // The cell sequence is the failure message, naming which game went wrong.
            assertEquals(played[0], played[1], seen.toString().trim());
        }
    }

    @Test
    public void sixBySixAndSevenBySevenGamesEndExactlyWhenTheBoardIsFull() throws Exception {
        HomeActivity home = TestSupport.startHome();
        for (int mode : new int[] {R.id.two_players, R.id.single_player}) {
            for (int size : new int[] {R.id.size_6x6, R.id.size_7x7}) {
                Activity game = TestSupport.launch(TestSupport.open(home, mode, size));
                Button[] cells = TestSupport.cells(game);
                // cells() stops at the first missing buttonN id, so this also checks that the
                // layout has no extra or missing cells.
                assertEquals(size == R.id.size_6x6 ? 36 : 49, cells.length);
                TextView display = game.findViewById(R.id.display);
                // Each pass taps the first empty cell until none is left, and the result must not
                // show before the last tap.
                for (Button cell; (cell = TestSupport.firstEmpty(cells)) != null; cell.performClick()) {
                    assertFalse(display.getText().toString().matches(RESULT));
                }
                assertTrue(display.getText().toString().matches(RESULT));
            }
        }
    }
}
