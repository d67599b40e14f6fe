/*
 * Runs a two-player SOS game on one device: players take turns tapping cells of a square grid of
 * buttons, and the grid size comes from the launching intent. Each tap goes to checkForSos, which
 * picks the letter itself. It places an "O" when the cell sits between two S cells and an "S"
 * otherwise, and credits a point through recordMove when that letter completes an SOS. The click
 * handler then announces the result once movesMade reaches the cell count, or passes the turn with
 * switchTurn, and animates any score view whose text lags behind its counter. The fields
 * player1Turn, movesMade and the two point counters are the shared game state that the restart
 * button resets. Separately, updatePresence marks the signed-in user as online in Firestore and in
 * the Realtime Database on create, restart and resume.
 */
package com.drasatix.sos;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Keeps all game state in fields and wires every listener inside onCreate; there is no separate
 * board model, so the text of each button is the board content that checkForSos reads.
 */
public class OfflineMultiPlayer extends AppCompatActivity {

    // Player 1 and 2's layouts
    LinearLayout player1Layout, player2Layout;

    // Text Views
    TextView displayText, player1NameView, player2NameView;
    /**
     * These show the last animated score; the click handler compares their text with the point
     * counters to decide whether a score changed and needs animating.
     */
    TextView player1ScoreView, player2ScoreView;

    // Buttons and image view
    Button[][] board;
    /**
     * Restores the starting state without recreating the activity, so names and board size from
     * the intent are kept.
     */
    Button restartButton;
    /**
     * Its click handler takes the activity's default back action.
     */
    ImageView backButton;

    // Animations
    Animation[][] tileAnimations;
    /**
     * One Animation instance is started on every header view and on the restart button, so they
     * all play the same entry effect together.
     */
    Animation entryAnimation;

    // Players' names
    String player1Name, player2Name;

    // Game variables
    boolean player1Turn = true;
    /**
     * Counts filled cells. Each tap adds exactly one, either through recordMove or in the plain-S
     * path of checkForSos, and the game ends when it equals boardSize squared (25 on a 5x5 board).
     */
    int movesMade = 0;
    /**
     * Points are credited to whichever player's turn it is at the moment the scoring letter is
     * placed.
     */
    int player1Points = 0;
    int player2Points = 0;
    /**
     * The default of 5 is replaced in setupGame by the "boardSize" intent extra, which itself
     * defaults to 5.
     */
    int boardSize = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds the ViewStub that setupGame inflates into the board grid.
        setContentView(R.layout.activity_offline_mulltiplayer);

        // Linking background entry animation
        entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_create_animation);

        // Linking and setting layouts and text views with animations
        displayText = findViewById(R.id.display);
        displayText.startAnimation(entryAnimation);

        player1Layout = findViewById(R.id.player1);
        player1Layout.startAnimation(entryAnimation);

        player2Layout = findViewById(R.id.player2);
        player2Layout.startAnimation(entryAnimation);

        player1NameView = findViewById(R.id.nameOfPlayerOne);
        player1NameView.startAnimation(entryAnimation);

        player2NameView = findViewById(R.id.nameOfPlayerTwo);
        player2NameView.startAnimation(entryAnimation);

        player1ScoreView = findViewById(R.id.scoreForPlayerOne);
        player1ScoreView.startAnimation(entryAnimation);

        player2ScoreView = findViewById(R.id.scoreForPlayerTwo);
        player2ScoreView.startAnimation(entryAnimation);

        // Creating game with names and board sizes
        setupGame();

        // Setting size of the board to selected board size
        board = new Button[(boardSize)][(boardSize)];
        // Both arrays are sized only here, after setupGame has replaced the default boardSize.
        // setupGame must run first because it also inflates the stub that holds the buttons found
        // below. It writes into displayText and the name and score views, which is why those are
        // looked up before it.
        tileAnimations = new Animation[(boardSize)][(boardSize)];

        // Linking back button and setting it's on click listener
        backButton = findViewById(R.id.backButton);
        // On first launch onResume follows onCreate and calls updatePresence as well, so the
        // presence writes happen twice.
        updatePresence();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass back handling directly, which ends this screen and drops
                // the current game state.
                OfflineMultiPlayer.super.onBackPressed();
            }
        });

        // Running 1-based cell number in row-major order, used to build each button's resource
        // name.
        int index = 0;


        for (int r = 0; r < boardSize; r++) {
            for (int c = 0; c < boardSize; c++) {
                index++;
                // The index is incremented before use, so cell (0,0) maps to "button1". On a 5x5
                // board, cell (1,2) maps to 1*5+2+1 = 8, giving "button8".
                String buttonID = "button"+index;
                int resourceID = getResources().getIdentifier(buttonID, "id", getPackageName());
                board[r][c] = findViewById(resourceID);
                board[r][c].setText("");
                // Each tile gets its own Animation instance, and the click handler replays that
                // instance on its tile alone.
                tileAnimations[r][c] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.board_button_anim);
                // The bounce interpolator replaces whatever timing curve the loaded animation had.
                DampedOscillationInterpolator tileBounce = new DampedOscillationInterpolator(0.2, 20);
                tileAnimations[r][c].setInterpolator(tileBounce);
                board[r][c].startAnimation(tileAnimations[r][c]);
            }
        }

        restartButton = findViewById(R.id.restart);
        restartButton.startAnimation(entryAnimation);

        // Getting screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        // If screen is really small resize board and font size of the board
        if (width < 500 && height < 1000) {
            for (int r = 0; r < boardSize; r++) {
                for (int c = 0; c < boardSize; c++) {
                    // setWidth and setHeight take pixels, while setTextSize with no unit uses
                    // scaled pixels.
                    board[r][c].setWidth(35);
                    board[r][c].setHeight(35);
                    board[r][c].setTextSize(20);
                }
            }
        }

        for (int r = 0; r < boardSize; r++) {
            for (int c = 0; c < boardSize; c++) {
                // Final copies of the loop counters, so each anonymous listener captures its own
                // cell coordinates.
                final int rr = r;
                final int cc = c;
                board[r][c].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Must run before the full-board check and before switchTurn. It places
                        // the letter, credits any point while player1Turn still names the player
                        // who tapped, and increments movesMade.
                        checkForSos(board[rr][cc], rr, cc);

                        // On a 5x5 board the 25th tap makes this true, so the turn is not passed
                        // and the turn prompt is replaced by the result.
                        if (isBoardFull() == 1) {
                            if (player1Points == player2Points) {
                                displayText.setText("It is a tie");
                            } else {
                                // An empty name falls back to the numbered label. Each pair of
                                // branches writes only when its own player leads, so with unequal
                                // scores exactly one of the two blocks sets the winner text.
                                if (player1Name.equals("")) {
                                    if (player1Points > player2Points) {
                                        displayText.setText("Winner is Player 1");
                                    }
                                } else {
                                    if (player1Points > player2Points) {
                                        displayText.setText("Winner is " + player1Name);
                                    }
                                }

                                if (player2Name.equals("")) {
                                    if (player1Points < player2Points) {
                                        displayText.setText("Winner is Player 2");
                                    }
                                } else {
                                    if (player1Points < player2Points) {
                                        displayText.setText("Winner is " + player2Name);
                                    }
                                }
                            }
                        } else {
                            // The turn passes after every tap, including one that scored; there is
                            // no extra turn for completing an SOS.
                            switchTurn();
                        }

                        // Loaded fresh on every click, so each listener below is attached to an
                        // animation used by this click only.
                        Animation scaleUpPlayer1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                        Animation scaleDownPlayer1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);
                        Animation scaleUpPlayer2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                        Animation scaleDownPlayer2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);

                        // For example, if player1Points is 3 while the view still shows "2", the
                        // view scales up. The text becomes "3" only when the scale-up ends. If the
                        // score did not change, no animation plays.
                        if (!player1ScoreView.getText().toString().equals("" + player1Points)) {
                            player1ScoreView.startAnimation(scaleUpPlayer1);

                            scaleUpPlayer1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    player1ScoreView.startAnimation(scaleDownPlayer1);
                                    // The new number is set as the scale-down begins, so it
                                    // appears at the peak of the enlarge-and-shrink effect.
                                    player1ScoreView.setText("" + player1Points);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        // Same scale-up, update, scale-down sequence for player 2's score.
                        if (!player2ScoreView.getText().toString().equals("" + player2Points)) {
                            player2ScoreView.startAnimation(scaleUpPlayer2);

                            scaleUpPlayer2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    player2ScoreView.startAnimation(scaleDownPlayer2);
                                    player2ScoreView.setText("" + player2Points);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        // Replays this tile's bounce so the newly placed letter is animated.
                        board[rr][cc].startAnimation(tileAnimations[rr][cc]);
                    }
                });
            }
        }

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the same bounce used on the tiles, this time on the restart button itself.
                Animation tileAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.board_button_anim);
                DampedOscillationInterpolator tileBounce = new DampedOscillationInterpolator(0.2, 20);
                tileAnim.setInterpolator(tileBounce);
                restartButton.startAnimation(tileAnim);
                // Zeroing movesMade matters because isBoardFull compares it with the cell count.
                // Player 1 starts every restarted game.
                player1Points = 0;
                player2Points = 0;
                player1Turn = true;
                movesMade = 0;

                for (int i = 0; i < boardSize; i++) {
                    for (int j = 0; j < boardSize; j++) {
                        // Clearing the text also matters for scoring, because checkForSos reads
                        // the button text as the board contents. Black text removes the player
                        // colors left by earlier SOS lines.
                        board[i][j].setText("");
                        // Re-enabling is needed because every placed letter disabled its button.
                        board[i][j].setEnabled(true);
                        board[i][j].setTextColor(Color.BLACK);
                    }
                }

                Animation scaleUpPlayer1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                Animation scaleDownPlayer1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);
                Animation scaleUpPlayer2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                Animation scaleDownPlayer2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);

                // The prompt is reset directly rather than through switchTurn, since player1Turn
                // was just forced to true.
                if (player1Name.equals("")) {
                    displayText.setText("Player 1's turn");
                } else {
                    displayText.setText(player1Name + "'s turn");
                    player1NameView.setText(player1Name);
                }

                // The score view animates back to "0" only if it shows something else, so
                // restarting an unscored game plays no score animation.
                if (!player1ScoreView.getText().toString().equals("0")) {
                    player1ScoreView.startAnimation(scaleUpPlayer1);

                    scaleUpPlayer1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            player1ScoreView.startAnimation(scaleDownPlayer1);
                            player1ScoreView.setText("0");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                // Names are written again only when set; an unnamed player's view keeps its layout
                // text.
                if (!player2Name.equals("")) {
                    player2NameView.setText(player2Name);
                }

                if (!player2ScoreView.getText().toString().equals("0")) {
                    player2ScoreView.startAnimation(scaleUpPlayer2);

                    scaleUpPlayer2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            player2ScoreView.startAnimation(scaleDownPlayer2);
                            player2ScoreView.setText("0");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });
    }

    // Places an "O" if it completes an SOS as the middle letter, otherwise an "S";
    // a completed SOS scores a point and is colored in the current player's color
    private void checkForSos(Button selectedButton, int row, int column) {
        // The tapped cell is the middle of a horizontal line only when it has a neighbour on both
        // sides. On a 5x5 board, column 0 fails because column-1 is -1, and column 4 fails because
        // column+1 is 5.
        if (column - 1 >= 0 && column - 1 < boardSize && column + 1 >= 0 && column + 1 < boardSize) {
            // When both horizontal neighbours read "S", markCell turns the tapped cell into a
            // scoring "O". The three cells then take the current player's color, and the return
            // limits the tap to this one SOS and one point.
            if (board[row][column - 1].getText() == "S" && board[row][column + 1].getText() == "S") {
                markCell(selectedButton);

                if (player1Turn) {
                    selectedButton.setTextColor(Color.parseColor("#ef6363"));
                    board[row][column - 1].setTextColor(Color.parseColor("#ef6363"));
                    board[row][column + 1].setTextColor(Color.parseColor("#ef6363"));
                } else {
                    selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                    board[row][column - 1].setTextColor(Color.parseColor("#54b8fe"));
                    board[row][column + 1].setTextColor(Color.parseColor("#54b8fe"));
                }

                return;
            }
        }

        // Vertical middle check: row must lie between 1 and boardSize-2 so that the cells above
        // and below exist.
        if (row - 1 >= 0 && row - 1 < boardSize && row + 1 >= 0 && row + 1 < boardSize) {
            if (board[row - 1][column].getText() == "S" && board[row + 1][column].getText() == "S") {
                markCell(selectedButton);

                if (player1Turn) {
                    selectedButton.setTextColor(Color.parseColor("#ef6363"));
                    board[row - 1][column].setTextColor(Color.parseColor("#ef6363"));
                    board[row + 1][column].setTextColor(Color.parseColor("#ef6363"));
                } else {
                    selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                    board[row - 1][column].setTextColor(Color.parseColor("#54b8fe"));
                    board[row + 1][column].setTextColor(Color.parseColor("#54b8fe"));
                }

                return;
            }
        }

        // Diagonal from top-left to bottom-right through the tapped cell, which needs room on all
        // four sides.
        if (row - 1 >= 0 && row - 1 < boardSize && row + 1 >= 0 && row + 1 < boardSize) {
            if (column - 1 >= 0 && column - 1 < boardSize && column + 1 >= 0 && column + 1 < boardSize) {
                if (board[row - 1][column - 1].getText() == "S" && board[row + 1][column + 1].getText() == "S") {
                    markCell(selectedButton);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row - 1][column - 1].setTextColor(Color.parseColor("#ef6363"));
                        board[row + 1][column + 1].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row - 1][column - 1].setTextColor(Color.parseColor("#54b8fe"));
                        board[row + 1][column + 1].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // The other diagonal, from top-right to bottom-left. It is checked last among the middle
        // patterns, so it scores only when no earlier line matched.
        if (row - 1 >= 0 && row - 1 < boardSize && row + 1 >= 0 && row + 1 < boardSize) {
            if (column - 1 >= 0 && column - 1 < boardSize && column + 1 >= 0 && column + 1 < boardSize) {
                if (board[row - 1][column + 1].getText() == "S" && board[row + 1][column - 1].getText() == "S") {
                    markCell(selectedButton);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row - 1][column + 1].setTextColor(Color.parseColor("#ef6363"));
                        board[row + 1][column - 1].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row - 1][column + 1].setTextColor(Color.parseColor("#54b8fe"));
                        board[row + 1][column - 1].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // From here the tapped cell becomes the end "S" of a line reading outward as O then S.
        // These checks are reached only when no middle pattern matched, so an "O" takes priority.
        // For example, at row 2 it needs an "O" at row 1 and an "S" at row 0 in the same column.
        if (row - 1 >= 0 && row - 1 < boardSize) {
            if (row - 2 >= 0 && row - 2 < boardSize) {
                if (board[row - 1][column].getText() == "O" && board[row - 2][column].getText() == "S") {
                    // These are the same steps as markCell, but with "S": set the text, credit the
                    // point and move, then disable the cell.
                    selectedButton.setText("S");
                    recordMove();
                    selectedButton.setEnabled(false);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row - 1][column].setTextColor(Color.parseColor("#ef6363"));
                        board[row - 2][column].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row - 1][column].setTextColor(Color.parseColor("#54b8fe"));
                        board[row - 2][column].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // Up-left line: the cells at (row-1, column-1) and (row-2, column-2) must hold O and S, so
        // both row and column must be at least 2.
        if (row - 1 >= 0 && row - 1 < boardSize && row - 2 >= 0 && row - 2 < boardSize) {
            if (  column - 1 >= 0 && column - 1 < boardSize && column - 2 >= 0 && column - 2 < boardSize) {
                if (board[row - 1][column - 1].getText() == "O" && board[row - 2][column - 2].getText() == "S") {
                    selectedButton.setText("S");
                    recordMove();
                    selectedButton.setEnabled(false);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row - 1][column - 1].setTextColor(Color.parseColor("#ef6363"));
                        board[row - 2][column - 2].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row - 1][column - 1].setTextColor(Color.parseColor("#54b8fe"));
                        board[row - 2][column - 2].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // Up-right line: row must be at least 2 and column at most boardSize-3.
        if (row - 1 >= 0 && row - 1 < boardSize && row - 2 >= 0 && row - 2 < boardSize) {
            if ( column + 1 >= 0 && column + 1 < boardSize && column + 2 >= 0 && column + 2 < boardSize) {
                if (board[row - 1][column + 1].getText() == "O" && board[row - 2][column + 2].getText() == "S") {
                    selectedButton.setText("S");
                    recordMove();
                    selectedButton.setEnabled(false);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row - 1][column + 1].setTextColor(Color.parseColor("#ef6363"));
                        board[row - 2][column + 2].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row - 1][column + 1].setTextColor(Color.parseColor("#54b8fe"));
                        board[row - 2][column + 2].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // Downward line: row must be at most boardSize-3 so that two cells exist below.
        if (row + 1 >= 0 && row + 1 < boardSize) {
            if (row + 2 >= 0 && row + 2 < boardSize) {
                if (board[row + 1][column].getText() == "O" && board[row + 2][column].getText() == "S") {
                    selectedButton.setText("S");
                    recordMove();
                    selectedButton.setEnabled(false);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row + 1][column].setTextColor(Color.parseColor("#ef6363"));
                        board[row + 2][column].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row + 1][column].setTextColor(Color.parseColor("#54b8fe"));
                        board[row + 2][column].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // Down-left line: row at most boardSize-3 and column at least 2.
        if (row + 1 >= 0 && row + 1 < boardSize && row + 2 >= 0 && row + 2 < boardSize) {
            if (  column - 1 >= 0 && column - 1 < boardSize && column - 2 >= 0 && column - 2 < boardSize) {
                if (board[row + 1][column - 1].getText() == "O" && board[row + 2][column - 2].getText() == "S") {
                    selectedButton.setText("S");
                    recordMove();
                    selectedButton.setEnabled(false);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row + 1][column - 1].setTextColor(Color.parseColor("#ef6363"));
                        board[row + 2][column - 2].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row + 1][column - 1].setTextColor(Color.parseColor("#54b8fe"));
                        board[row + 2][column - 2].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // Down-right line: both row and column at most boardSize-3.
        if (row + 1 >= 0 && row + 1 < boardSize && row + 2 >= 0 && row + 2 < boardSize) {
            if ( column + 1 >= 0 && column + 1 < boardSize && column + 2 >= 0 && column + 2 < boardSize) {
                if (board[row + 1][column + 1].getText() == "O" && board[row + 2][column + 2].getText() == "S") {
                    selectedButton.setText("S");
                    recordMove();
                    selectedButton.setEnabled(false);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row + 1][column + 1].setTextColor(Color.parseColor("#ef6363"));
                        board[row + 2][column + 2].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row + 1][column + 1].setTextColor(Color.parseColor("#54b8fe"));
                        board[row + 2][column + 2].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // Leftward line along the row: column must be at least 2.
        if (column - 1 >= 0 && column - 1 < boardSize) {
            if (column - 2 >= 0 && column - 2 < boardSize) {
                if (board[row][column - 1].getText() == "O" && board[row][column - 2].getText() == "S") {
                    selectedButton.setText("S");
                    recordMove();
                    selectedButton.setEnabled(false);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row][column - 1].setTextColor(Color.parseColor("#ef6363"));
                        board[row][column - 2].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row][column - 1].setTextColor(Color.parseColor("#54b8fe"));
                        board[row][column - 2].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // Rightward line along the row: column must be at most boardSize-3. This is the last
        // pattern tried before falling back to an unscored S.
        if (column + 1 >= 0 && column + 1 < boardSize) {
            if (column + 2 >= 0 && column + 2 < boardSize) {
                if (board[row][column + 1].getText() == "O" && board[row][column + 2].getText() == "S") {
                    selectedButton.setText("S");
                    recordMove();
                    selectedButton.setEnabled(false);

                    if (player1Turn) {
                        selectedButton.setTextColor(Color.parseColor("#ef6363"));
                        board[row][column + 1].setTextColor(Color.parseColor("#ef6363"));
                        board[row][column + 2].setTextColor(Color.parseColor("#ef6363"));
                    } else {
                        selectedButton.setTextColor(Color.parseColor("#54b8fe"));
                        board[row][column + 1].setTextColor(Color.parseColor("#54b8fe"));
                        board[row][column + 2].setTextColor(Color.parseColor("#54b8fe"));
                    }

                    return;
                }
            }
        }

        // No pattern matched, so a plain "S" is placed. movesMade is incremented directly instead
        // of through recordMove, so no point is credited. As a result an "O" is only ever placed
        // when it scores.
        selectedButton.setText("S");
        movesMade++;
        selectedButton.setEnabled(false);
    }

    /**
     * Used only by the middle-letter checks; recordMove must run here, while player1Turn still
     * names the player who tapped.
     */
    private void markCell(Button button) {
        button.setText("O");

        recordMove();

        button.setEnabled(false);
    }

    /**
     * Flips player1Turn and rewrites the prompt for the new player, using the numbered label when
     * that player's name is empty.
     */
    private void switchTurn() {
        if (player1Turn) {
            player1Turn = false;

            if (player2Name.equals("")) {
                displayText.setText("Player 2's turn");
            } else {
                displayText.setText(player2Name + "'s turn");
            }
        } else {
            player1Turn = true;

            if (player1Name.equals("")) {
                displayText.setText("Player 1's turn");
            } else {
                displayText.setText(player1Name + "'s turn");
            }
        }
    }

    private void setupGame() {
        // Both names are compared with "" throughout the class, so an empty extra means the player
        // is unnamed.
        player1Name = getIntent().getStringExtra("player1");
        player2Name = getIntent().getStringExtra("player2");
        // The size picks the layout below and also sets the loop bounds and cell count used
        // everywhere else.
        boardSize = getIntent().getIntExtra("boardSize", 5);
        ViewStub boardView = findViewById(R.id.board);

        // Only sizes 5, 6 and 7 have board layouts here; the button lookups in onCreate expect the
        // inflated layout to contain boardSize squared buttons.
        switch (boardSize) {
            case 5:
                boardView.setLayoutResource(R.layout.board_size_5x5);
                break;
            case 6:
                boardView.setLayoutResource(R.layout.board_size_6x6);
                break;
            case 7:
                boardView.setLayoutResource(R.layout.board_size_7x7);
                break;
        }

        // Inflating replaces the stub with the chosen grid, and it must happen before onCreate
        // looks up the button IDs.
        boardView.inflate();

        // A named first player is shown in the name view and the prompt; otherwise the prompt uses
        // the numbered label and the name view keeps its layout text.
        if (!player1Name.equals("")) {
            displayText.setText(player1Name + "'s turn");
            player1NameView.setText(player1Name);
        } else {
            displayText.setText("Player 1's turn");
        }

        // Both score views start at "0", which matches the zeroed counters, so the first click
        // animates only a score that actually changed.
        player1ScoreView.setText("0");

        if (!player2Name.equals("")) {
            player2ScoreView.setText("0");
            player2NameView.setText(player2Name);
        } else {
            player2ScoreView.setText("0");
        }
    }

    /**
     * Returns 1 when every cell is filled and 0 otherwise; the click handler tests for 1. It
     * relies on each tap raising movesMade by exactly one.
     */
    private int isBoardFull() {
        if (movesMade == (boardSize)*(boardSize)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Credits one point to the player whose turn it is, then counts the filled cell. Callers must
     * run it before switchTurn flips player1Turn.
     */
    private void recordMove() {
        if (player1Turn) {
            player1Points++;
        } else {
            player2Points++;
        }

        movesMade++;
    }

    // Marks the signed-in user as online and resets the status when the connection drops
    private void updatePresence() {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Nothing is written while user is null.
        if (user != null) {
            // Sets the "online" field of the user's document, keyed by the account UID in the
            // "users" collection, to true.
            firebaseFirestore.collection("users")
                    .document(user.getUid())
                    .update("online", true);

            // Also marks the user online under "status/" plus the UID in the Realtime Database.
            firebaseDatabase.getReference("status/" + user.getUid()).setValue(true);

            // Registers a server-side write of false for the same path, which the database applies
            // when this client's connection drops. Only the Realtime Database path is reset this
            // way, not the Firestore field.
            firebaseDatabase.getReference("status/" + user.getUid())
                    .onDisconnect().setValue(false);
        }
    }

    /**
     * Re-marks the user online when the activity returns from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        updatePresence();
    }

    /**
     * Runs on every return to the foreground, so the online flags and the disconnect handler are
     * set again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updatePresence();
    }
}
