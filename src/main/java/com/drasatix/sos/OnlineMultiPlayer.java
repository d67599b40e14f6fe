/*
 * Runs one online match of SOS on a 5x5 board between the signed-in user and an opponent, kept in
 * step through a shared Firestore document in the multiplayer collection. onCreate looks up the
 * opponent, derives the game key, then wires the board, the back handling and two snapshot
 * listeners. A tap writes the cell's location, fills the cell locally through checkForSOS and
 * hands the turn over. The other device's game listener replays that location, and both devices
 * then refresh turn and scores and, once the board is full, the result. Player one's device
 * decides the winner and writes win/loss counts, player two's device shows that result and deletes
 * the game document, and a player who quits or goes offline gives the win to the one who stays.
 */
package com.drasatix.sos;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.HashMap;
import java.util.Map;

public class OnlineMultiPlayer extends AppCompatActivity {

    TextView toolbarTitle, statusText, playerOneScoreView, playerTwoScoreView;
    Button[][] boardButtons;
    ImageView playerOneImage, playerTwoImage, backButton;
    LinearLayout player1Layout, player2Layout;
    FirebaseAuth auth;
    FirebaseFirestore firestore;
    /**
     * gameRef and gameDoc both end up at multiplayer/<gameKey>: gameRef is set in onCreate once
     * the key is known, gameDoc in listenToGame; opponentUserDoc is the same user document as
     * opponentUserRef.
     */
    DocumentReference gameRef, myUserRef, opponentUserRef, opponentUserDoc, gameDoc;
    /**
     * currentTurnId is the player this device last saw in the game's "turn" field; it starts
     * empty, matching neither player, so no incoming move is replayed and no score is written
     * before the first turn arrives. playerOneId and playerTwoId stay empty until loadPlayers
     * finishes.
     */
    String opponentId, currentTurnId = "", opponentName, gameKey, playerOneId = "", playerTwoId = "";


    /**
     * Cached win/loss/played counts for both players, filled by loadStats and bumped and written
     * back by updateStats and the tie case of checkGameEnd.
     */
    int myTimesLost, opponentTimesLost;
    int opponentTimesPlayed, myTimesPlayed, opponentTimesWon, myTimesWon;

    AlertDialog dialog;

    boolean playerOneLoaded, playerTwoLoaded, myStatsLoaded, opponentStatsLoaded;

    /**
     * Kept so removeListeners can detach both snapshot listeners before the activity finishes.
     */
    ListenerRegistration opponentListener, gameListener;

    UserImageLoader imageLoader;

    /**
     * One animation per cell, so a cell can play its own animation while other cells are
     * animating.
     */
    Animation[][] cellAnimations;
    Animation entryAnimation;
    /**
     * Set once player one's device has sent the result, so later snapshots of a full board don't
     * send it again.
     */
    Boolean gameOver = false;

    /**
     * Adds one to this user's "Score For <uid>" field by reading the game document and writing the
     * sum back, e.g. 2 becomes 3. It acts only while currentTurnId is the own uid, so when the
     * watching device replays a move through checkForSOS it recolours the cells but leaves the
     * score to the mover's device.
     */
    private void incrementMyScore() {
        if (currentTurnId.equals(auth.getUid())) {
            gameRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    int currentScore = Integer.parseInt(documentSnapshot.get("Score For " + auth.getUid()).toString());
                    int newScore = currentScore + 1;
                    gameRef.update("Score For " + auth.getUid(), newScore);
                }
            });
        }
    }

    /**
     * Applies a decided result to both user documents. If userID is this user, own timesWon and
     * the opponent's timesLose go up; if it is the opponent, the reverse; both timesPlayed go up
     * either way. The values written are the counts cached by loadStats plus one, and any other
     * userID changes nothing.
     */
    private void updateStats(String userID) {
        if (userID.equals(auth.getUid())) {
            myTimesWon = myTimesWon + 1;
            opponentTimesLost = opponentTimesLost + 1;

            opponentTimesPlayed++;
            myTimesPlayed++;

            myUserRef.update("timesWon", myTimesWon);
            myUserRef.update("timesPlayed", myTimesPlayed);

            opponentUserRef.update("timesPlayed", opponentTimesPlayed);
            opponentUserRef.update("timesLose", opponentTimesLost);

            statusText.setText("You won");
        } else if (userID.equals(opponentId)) {
            opponentTimesWon++;
            myTimesLost++;

            opponentTimesPlayed++;
            myTimesPlayed++;

            myUserRef.update("timesPlayed", myTimesPlayed);
            myUserRef.update("timesLose", myTimesLost);
            opponentUserRef.update("timesPlayed", opponentTimesPlayed);
            opponentUserRef.update("timesWon", opponentTimesWon);

            statusText.setText("You lost");
        }
    }

    // Puts an O if it completes an S-O-S, otherwise an S; a completed SOS scores and is coloured for player one (red) or player two (blue).
    private void checkForSOS(Button pressedButton, int row, int column) {
        // The branches are tried in order and only the first match is applied, so a move scores at
        // most once. The first four put an O when this cell has S on both sides along its row, its
        // column or either diagonal; the bounds checks keep every neighbour index within 0..4.
        // Example: tapping (0,2) with S at (0,1) and (0,3) takes this first branch; tapping (2,0)
        // skips it, since column - 1 is negative.
        if ((column - 1 >= 0) && (column - 1 < 5) && (column + 1 >= 0) && (column + 1 < 5) && boardButtons[row][column - 1].getText().toString().equals("S") && boardButtons[row][column + 1].getText().toString().equals("S")) {
            placeO(pressedButton);
            // The colour follows whose turn it is, not which device runs this. On the watching
            // device currentTurnId is the mover, so both devices colour the same cells alike.
            if (!currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row][column - 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row][column + 1].setTextColor(Color.parseColor("#54b8fe"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row][column - 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row][column + 1].setTextColor(Color.parseColor("#ef6363"));
            }
        } else if ((row - 1 >= 0) && (row - 1 < 5) && (row + 1 >= 0) && (row + 1 < 5) && boardButtons[row - 1][column].getText().toString().equals("S") && boardButtons[row + 1][column].getText().toString().equals("S")) {
            placeO(pressedButton);
            if (!currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row - 1][column].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row + 1][column].setTextColor(Color.parseColor("#54b8fe"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row - 1][column].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row + 1][column].setTextColor(Color.parseColor("#ef6363"));
            }
        } else if ((row - 1 >= 0) && (row - 1 < 5) && (row + 1 >= 0) && (row + 1 < 5) && (column - 1 >= 0) && (column - 1 < 5) && (column + 1 >= 0) && (column + 1 < 5) && boardButtons[row - 1][column - 1].getText().toString().equals("S") && boardButtons[row + 1][column + 1].getText().toString().equals("S")) {
            placeO(pressedButton);
            if (currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row - 1][column - 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row + 1][column + 1].setTextColor(Color.parseColor("#ef6363"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row - 1][column - 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row + 1][column + 1].setTextColor(Color.parseColor("#54b8fe"));
            }
        } else if ((row - 1 >= 0) && (row - 1 < 5) && (row + 1 >= 0) && (row + 1 < 5) && (column - 1 >= 0) && (column - 1 < 5) && (column + 1 >= 0) && (column + 1 < 5) && boardButtons[row - 1][column + 1].getText().toString().equals("S") && boardButtons[row + 1][column - 1].getText().toString().equals("S")) {
            placeO(pressedButton);
            if (currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row - 1][column + 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row + 1][column - 1].setTextColor(Color.parseColor("#ef6363"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row - 1][column + 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row + 1][column - 1].setTextColor(Color.parseColor("#54b8fe"));
            }
        } else if ((row - 2 >= 0) && (row - 2 < 5) && (row - 1 >= 0) && (row - 1 < 5) && boardButtons[row - 1][column].getText().toString().equals("O") && boardButtons[row - 2][column].getText().toString().equals("S")) {
            pressedButton.setText("S");
            incrementMyScore();
            pressedButton.setEnabled(false);
            if (!currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row - 2][column].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row - 1][column].setTextColor(Color.parseColor("#54b8fe"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row - 2][column].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row - 1][column].setTextColor(Color.parseColor("#ef6363"));
            }
        } else if ((row - 2 >= 0) && (row - 2 < 5) && (row - 1 >= 0) && (row - 1 < 5) && (column - 2 >= 0) && (column - 2 < 5) && (column - 1 >= 0) && (column - 1 < 5) && boardButtons[row - 1][column - 1].getText().toString().equals("O") && boardButtons[row - 2][column - 2].getText().toString().equals("S")) {

            pressedButton.setText("S");
            incrementMyScore();
            pressedButton.setEnabled(false);

            if (currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row - 2][column - 2].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row - 1][column - 1].setTextColor(Color.parseColor("#ef6363"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row - 2][column - 2].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row - 1][column - 1].setTextColor(Color.parseColor("#54b8fe"));
            }

        } else if ((row - 2 >= 0) && (row - 2 < 5) && (row - 1 >= 0) && (row - 1 < 5) && (column + 2 >= 0) && (column + 2 < 5) && (column + 1 >= 0) && (column + 1 < 5) && boardButtons[row - 1][column + 1].getText().toString().equals("O") && boardButtons[row - 2][column + 2].getText().toString().equals("S")) {

            pressedButton.setText("S");
            incrementMyScore();
            pressedButton.setEnabled(false);

            if (currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row - 2][column + 2].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row - 1][column + 1].setTextColor(Color.parseColor("#ef6363"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row - 2][column + 2].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row - 1][column + 1].setTextColor(Color.parseColor("#54b8fe"));
            }

        } else if ((row + 2 >= 0) && (row + 2 < 5) && (row + 1 >= 0) && (row + 1 < 5) && boardButtons[row + 1][column].getText().toString().equals("O") && boardButtons[row + 2][column].getText().toString().equals("S")) {

            pressedButton.setText("S");
            incrementMyScore();
            pressedButton.setEnabled(false);

            if (!currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row + 1][column].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row + 2][column].setTextColor(Color.parseColor("#54b8fe"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row + 1][column].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row + 2][column].setTextColor(Color.parseColor("#ef6363"));
            }

        } else if ((row + 2 >= 0) && (row + 2 < 5) && (row + 1 >= 0) && (row + 1 < 5) && (column - 2 >= 0) && (column - 2 < 5) && (column - 1 >= 0) && (column - 1 < 5) && boardButtons[row + 1][column - 1].getText().toString().equals("O") && boardButtons[row + 2][column - 2].getText().toString().equals("S")) {

            pressedButton.setText("S");
            incrementMyScore();
            pressedButton.setEnabled(false);

            if (currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row + 2][column - 2].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row + 1][column - 1].setTextColor(Color.parseColor("#ef6363"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row + 2][column - 2].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row + 1][column - 1].setTextColor(Color.parseColor("#54b8fe"));
            }

        } else if ((row + 2 >= 0) && (row + 2 < 5) && (row + 1 >= 0) && (row + 1 < 5) && (column + 2 >= 0) && (column + 2 < 5) && (column + 1 >= 0) && (column + 1 < 5) && boardButtons[row + 1][column + 1].getText().toString().equals("O") && boardButtons[row + 2][column + 2].getText().toString().equals("S")) {

            pressedButton.setText("S");
            incrementMyScore();
            pressedButton.setEnabled(false);

            if (currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row + 2][column + 2].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row + 1][column + 1].setTextColor(Color.parseColor("#ef6363"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row + 2][column + 2].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row + 1][column + 1].setTextColor(Color.parseColor("#54b8fe"));
            }

        } else if ((column - 2 >= 0) && (column - 2 < 5) && (column - 1 >= 0) && (column - 1 < 5) && boardButtons[row][column - 1].getText().toString().equals("O") && boardButtons[row][column - 2].getText().toString().equals("S")) {

            pressedButton.setText("S");
            incrementMyScore();
            pressedButton.setEnabled(false);

            if (!currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row][column - 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row][column - 2].setTextColor(Color.parseColor("#54b8fe"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row][column - 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row][column - 2].setTextColor(Color.parseColor("#ef6363"));
            }

        } else if ((column + 2 >= 0) && (column + 2 < 5) && (column + 1 >= 0) && (column + 1 < 5) && boardButtons[row][column + 1].getText().toString().equals("O") && boardButtons[row][column + 2].getText().toString().equals("S")) {

            pressedButton.setText("S");
            incrementMyScore();
            pressedButton.setEnabled(false);

            if (!currentTurnId.equals(playerOneId)) {
                pressedButton.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row][column + 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[row][column + 2].setTextColor(Color.parseColor("#54b8fe"));
            } else {
                pressedButton.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row][column + 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[row][column + 2].setTextColor(Color.parseColor("#ef6363"));
            }

        } else {
            // No pattern matched, so the cell is a plain S with no score; an O is only ever placed
            // here when it completes an SOS.
            pressedButton.setText("S");
            pressedButton.setEnabled(false);
        }
    }

    /**
     * Writes the other player's uid to the game's "turn" field. On a tap currentTurnId is the own
     * uid, so the turn goes to opponentId. The write fires the game listener on both devices,
     * whose updateTurn then enables or disables the board.
     */
    private void passTurn() {
        if (currentTurnId.equals(auth.getUid())) {
            gameRef.update("turn", opponentId);
        } else {
            gameRef.update("turn", auth.getUid());
        }
    }

    /**
     * A cell counts as filled only when it holds "S" or "O". The break leaves only the inner loop,
     * but once isFull is false nothing sets it back, so any empty cell makes the result false.
     * Each inspected cell is logged under a tag naming its row and column.
     */
    private boolean isBoardFull() {
        boolean isFull = true;

        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                Log.d("Button " + i + " " + j, boardButtons[i][j].getText().toString());
                if (!boardButtons[i][j].getText().toString().equals("S") && !boardButtons[i][j].getText().toString().equals("O")) {
                    isFull = false;
                    break;
                }
            }
        }

        return isFull;

    }

    /**
     * Removes the shared game document and shows a toast once the delete succeeds; player two's
     * device calls this after showing the result.
     */
    private void deleteGame() {
        gameRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("Game", "Ended");
                Toast.makeText(getApplicationContext(), "Game successfully ended", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Moves local state to whoever the game document says is to play. On this user's turn,
     * currentTurnId becomes the own uid and only empty cells are enabled, so filled cells can't be
     * tapped again; otherwise currentTurnId becomes opponentId and the whole board is disabled. On
     * a full board the turn is left as it was.
     */
    private void updateTurn(String turn) {
        if (isBoardFull()) {
            // The game is over, so there is no turn to show
        } else if (turn.equals(auth.getUid())) {
            statusText.setText("your Turn");
            currentTurnId = auth.getUid();
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 5; j++) {
                    if (boardButtons[i][j].getText().toString().equals("")) {
                        boardButtons[i][j].setEnabled(true);
                    } else {
                        boardButtons[i][j].setEnabled(false);
                    }
                }
            }
        } else {
            statusText.setText(opponentName + "'s turn");
            currentTurnId = opponentId;
            disableBoard();
        }
    }

    /**
     * Disables all 25 cells. A tap calls it right after recording the move, so a second tap can't
     * land before the new turn arrives.
     */
    private void disableBoard() {
        for (int i1 = 0; i1 < 5; i1++) {
            for (int j1 = 0; j1 < 5; j1++) {
                boardButtons[i1][j1].setEnabled(false);
            }
        }
    }

    /**
     * Shows both scores from the game document on the left and right score views, animating only a
     * view whose number changed. Example: the left view shows "2" and the snapshot holds 3; it
     * scales up, and when that ends it scales down and shows "3". A view that already matches is
     * left alone.
     */
    private void updateScoreViews(DocumentSnapshot documentSnapshot) {
        int playerOneScore, playerTwoScore;

        Animation playerOneUp, playerOneDown, playerTwoUp, playerTwoDown;

        // The launching Intent must carry "accepted". When it is "true" the left side shows this
        // user's score and the right the opponent's; otherwise the sides swap, matching how
        // onCreate places the two images.
        if (getIntent().getStringExtra("accepted").equals("true")) {
            playerOneScore = Integer.parseInt(documentSnapshot.get("Score For " + auth.getUid()).toString());
            playerTwoScore = Integer.parseInt(documentSnapshot.get("Score For " + opponentId).toString());
            playerOneUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
            playerOneDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);

            playerTwoUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
            playerTwoDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);

            if (!playerOneScoreView.getText().toString().equals("" + playerOneScore)) {
                playerOneScoreView.startAnimation(playerOneUp);
                playerOneUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playerOneScoreView.startAnimation(playerOneDown);
                        playerOneScoreView.setText("" + playerOneScore);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            if (!playerTwoScoreView.getText().toString().equals("" + playerTwoScore)) {
                playerTwoScoreView.startAnimation(playerTwoUp);
                playerTwoUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playerTwoScoreView.startAnimation(playerTwoDown);
                        playerTwoScoreView.setText("" + playerTwoScore);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

        } else {
            // Mirror of the branch above: the opponent's score goes on the left and this user's on
            // the right.
            playerOneScore = Integer.parseInt(documentSnapshot.get("Score For " + opponentId).toString());
            playerTwoScore = Integer.parseInt(documentSnapshot.get("Score For " + auth.getUid()).toString());

            playerOneUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
            playerOneDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);

            playerTwoUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
            playerTwoDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);

            if (!playerOneScoreView.getText().toString().equals("" + playerOneScore)) {
                playerOneScoreView.startAnimation(playerOneUp);
                playerOneUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playerOneScoreView.startAnimation(playerOneDown);
                        playerOneScoreView.setText("" + playerOneScore);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
            if (!playerTwoScoreView.getText().toString().equals("" + playerTwoScore)) {
                playerTwoScoreView.startAnimation(playerTwoUp);
                playerTwoUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playerTwoScoreView.startAnimation(playerTwoDown);
                        playerTwoScoreView.setText("" + playerTwoScore);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

        }
    }

    /**
     * Counts the match as a win for this user when the opponent has left. It reads fresh counts
     * from both user documents, not the cached ones, and writes own timesWon and timesPlayed plus
     * one and the opponent's timesLose and timesPlayed plus one.
     */
    private void finishMatchAndUpdateStats() {
        myUserRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                int timesWon = Integer.parseInt(documentSnapshot.get("timesWon").toString());
                int timesPlayed = Integer.parseInt(documentSnapshot.get("timesPlayed").toString());
                myUserRef.update("timesWon", timesWon + 1);
                myUserRef.update("timesPlayed", timesPlayed + 1);
            }
        });

        opponentUserRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                int timesLose = Integer.parseInt(documentSnapshot.get("timesLose").toString());
                int timesPlayed = Integer.parseInt(documentSnapshot.get("timesPlayed").toString());
                opponentUserRef.update("timesLose", timesLose + 1);
                opponentUserRef.update("timesPlayed", timesPlayed + 1);
            }
        });
        // Both reads are only started here; the activity finishes without waiting for them, and
        // the listeners are detached first so further opponent or game changes don't run the
        // end-of-match logic again.
        removeListeners();
        finish();
    }

    /**
     * Reads the game document's playerOne and playerTwo fields as user document ids, then reads
     * each user's "id" into playerOneId and playerTwoId. These ids decide the colours in
     * checkForSOS and which device decides the result (player one) and which deletes the game
     * (player two).
     */
    private void loadPlayers() {
        gameRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                firestore.collection("users").document(documentSnapshot.get("playerOne").toString()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        playerOneId = documentSnapshot.get("id").toString();
                        playerOneLoaded = true;
                    }
                });
                firestore.collection("users").document(documentSnapshot.get("playerTwo").toString()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        playerTwoId = documentSnapshot.get("id").toString();
                        playerTwoLoaded = true;
                    }
                });
            }
        });
    }

    /**
     * Caches both players' timesLose, timesPlayed and timesWon as ints for updateStats and the tie
     * case. Only the own read reports a failure, with a toast.
     */
    private void loadStats() {
        Task<DocumentSnapshot> docs = myUserRef.get();
        docs.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                myTimesLost = Integer.parseInt(documentSnapshot.get("timesLose").toString());
                myTimesPlayed = Integer.parseInt(documentSnapshot.get("timesPlayed").toString());
                myTimesWon = Integer.parseInt(documentSnapshot.get("timesWon").toString());
                myStatsLoaded = true;
            }
        });
        docs.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getApplicationContext(), "An error occured", Toast.LENGTH_SHORT).show();
            }
        });

        opponentUserRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                opponentTimesLost = Integer.parseInt(documentSnapshot.get("timesLose").toString());
                opponentTimesPlayed = Integer.parseInt(documentSnapshot.get("timesPlayed").toString());
                opponentTimesWon = Integer.parseInt(documentSnapshot.get("timesWon").toString());
                opponentStatsLoaded = true;
            }
        });
    }

    /**
     * Marks this user online both in the Firestore user document and at status/<uid> in the
     * Realtime Database, and registers an onDisconnect write so the database server sets that
     * status back to false when the client connection drops.
     */
    private void setOnlineStatus() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            myUserRef.update("online", true);
            database.getReference("status/" + currentUser.getUid()).setValue(true);
            database.getReference("status/" + currentUser.getUid()).onDisconnect().setValue(false);
        }
    }

    /**
     * Each listener is created only after asynchronous reads in onCreate, so either can still be
     * null if the user leaves early; the null checks let this run at any point.
     */
    private void removeListeners() {
        if (gameListener != null) {
            gameListener.remove();
        }
        if (opponentListener != null) {
            opponentListener.remove();
        }
    }

    /**
     * Watches the opponent's user document for the end of the match from their side. Their "left"
     * flag is set when they confirm quitting, and "online" goes false when they go offline. Either
     * one ends the match here as a win for this user.
     */
    private void listenForOpponentLeaving() {
        opponentUserDoc = firestore.collection("users").document(opponentId);
        opponentListener = opponentUserDoc.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                if (documentSnapshot.get("left").toString().equals("true") || documentSnapshot.get("online").toString().equals("false")) {
                    // The opponent's "left" flag is cleared again so it does not stay set on their
                    // document.
                    firestore.collection("users").document(opponentId).update("left", false);
                    finishMatchAndUpdateStats();
                    removeListeners();
                    Toast.makeText(getApplicationContext(), "Opponent Has Left The Match", Toast.LENGTH_SHORT).show();
                    // The game document is deleted, and finish runs again once that succeeds.
                    gameRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reacts to every change of the shared game document on both devices. It replays the
     * opponent's last move, clears the board on the reset location, refreshes turn and scores, and
     * on a full board settles the result.
     */
    private void listenToGame() {
        gameDoc = firestore.collection("multiplayer").document(gameKey);
        gameListener = gameDoc.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    // The location map holds row and column as strings, as written by recordMove,
                    // so they are parsed back to ints here.
                    Map<String, String> locationMap = (Map<String, String>) documentSnapshot.get("location");
                    int row = Integer.parseInt(locationMap.get("rowIndex"));
                    int column = Integer.parseInt(locationMap.get("columnIndex"));
                    // Only a move by the player this device believes is moving gets replayed. The
                    // mover's own device has already filled the cell, and the mover writes
                    // location before turn, so when the turn snapshot arrives with the same
                    // location the empty-cell check stops a second replay. The (-1, -1) location
                    // fails the range checks and never reaches checkForSOS.
                    if (currentTurnId.equals(opponentId)) {
                        if (row >= 0 && row < boardButtons.length) {
                            if (column >= 0 && column < boardButtons[row].length) {
                                if (boardButtons[row][column].getText().toString().equals("")) {
                                    boardButtons[row][column].startAnimation(cellAnimations[row][column]);
                                    checkForSOS(boardButtons[row][column], row, column);
                                }
                            }
                        }
                    }
                    // A location of (-1, -1) clears the board
                    if (row == -1 && column == -1) {
                        for (int i1 = 0; i1 < 5; i1++) {
                            for (int j1 = 0; j1 < 5; j1++) {
                                boardButtons[i1][j1].setText("");
                            }
                        }
                    }
                    updateTurn(documentSnapshot.get("turn").toString());
                    updateScoreViews(documentSnapshot);
                    // On a full board, player one's device may decide the result in checkGameEnd.
                    // Player two's device instead shows the "won" value written there and deletes
                    // the game.
                    if (isBoardFull()) {
                        checkGameEnd(documentSnapshot);
                        if (playerTwoId.equals(auth.getUid())) {
                            String wonPlayer = documentSnapshot.get("won").toString();
                            if (wonPlayer.equals(auth.getUid())) {
                                statusText.setText("You Won");
                            } else if (wonPlayer.equals(opponentId)) {
                                statusText.setText("You Lost");
                            } else if (wonPlayer.equals("tie")) {
                                statusText.setText("It is a Tie");
                            } else {
                                // Until "won" holds one of the two uids or "tie", player two
                                // waits; writing "won" changes the document, which brings another
                                // snapshot here.
                                return;
                            }
                            deleteGame();
                        }
                    }
                }
            }
        });
    }

    /**
     * Decides the match, only on player one's device, only on a full board and only once
     * (gameOver). It compares the two "Score For" fields, writes "won" as the winner's uid or
     * "tie", and only after that write succeeds updates the user counts. Example: 4 against 3
     * writes this user's uid and calls updateStats with it.
     */
    private void checkGameEnd(DocumentSnapshot documentSnapshot) {
        if (isBoardFull() && playerOneId.equals(auth.getUid()) && !gameOver) {
            if (documentSnapshot.exists()) {
                int myScore = Integer.parseInt(documentSnapshot.get("Score For " + auth.getUid()).toString());
                int opponentScore = Integer.parseInt(documentSnapshot.get("Score For " + opponentId).toString());
                if (myScore > opponentScore) {
                    statusText.setText("You won");
                    gameRef.update("won", auth.getUid()).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            updateStats(auth.getUid());
                        }
                    });
                } else if (myScore < opponentScore) {
                    statusText.setText("You lost");
                    gameRef.update("won", opponentId).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            updateStats(opponentId);
                        }
                    });
                } else {
                    statusText.setText("It is a Tie");
                    gameRef.update("won", "tie").addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // A tie changes only timesPlayed for both players, from the cached
                            // counts.
                            myTimesPlayed += 1;
                            opponentTimesPlayed += 1;
                            myUserRef.update("timesPlayed", myTimesPlayed);
                            opponentUserRef.update("timesPlayed", opponentTimesPlayed);
                        }
                    });
                }
                // gameOver is set as soon as the write is sent, without waiting for it to succeed,
                // so a later snapshot can't send a second result.
                gameOver = true;
            }
            Toast.makeText(getApplicationContext(), "Now you can go back", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Places a scoring O: sets the text, adds a point for the mover (see incrementMyScore) and
     * disables the cell.
     */
    private void placeO(Button pressedButton) {
        pressedButton.setText("O");
        incrementMyScore();
        pressedButton.setEnabled(false);
    }

    /**
     * Publishes a move as the game's "location" map with string values, e.g. row 2, column 3 gives
     * {rowIndex: "2", columnIndex: "3"}; the opponent's game listener parses it and replays the
     * move.
     */
    private void recordMove(int row, int column) {
        Map<String, String> location = new HashMap<>();
        location.put("rowIndex", row + "");
        location.put("columnIndex", column + "");
        gameRef.update("location", location);
    }

    /**
     * Leaving before the board is full asks for confirmation. Yes sets this user's "left" flag,
     * which the opponent's listenForOpponentLeaving counts as their win, then detaches the
     * listeners and closes. No just dismisses the dialog. On a full board the activity closes at
     * once.
     */
    @Override
    public void onBackPressed() {
        if (!isBoardFull()) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(OnlineMultiPlayer.this, android.R.style.Theme_Material_Dialog_Alert);
            else
                builder = new AlertDialog.Builder(OnlineMultiPlayer.this);
            builder.setTitle("Want to Quit??");
            builder.setMessage("Do You Really Want To Quit The Match (NOTE: This Will Be Counted As You Have Lost This Match)");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    myUserRef.update("left", true);
                    removeListeners();
                    finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        } else {
            removeListeners();
            finish();
        }
    }

    /**
     * Marks the user online again when the activity comes back from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setOnlineStatus();
    }

    /**
     * Marks the user online on every resume, including the first one after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setOnlineStatus();
    }

    /**
     * Builds the board, then chains the asynchronous setup: the opponent's document gives the name
     * and the game key; the game document read then adds the tap handlers, the leave watcher, the
     * game listener, and the player and count loads. Until that chain completes, gameRef and the
     * listeners are still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_multiplayer);

        entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_create_animation);
        statusText = findViewById(R.id.display);
        toolbarTitle = findViewById(R.id.toolbar_title);
        statusText.setText("Loading...");
        firestore = FirebaseFirestore.getInstance();
        int buttonNumber;
        Log.d("Started", "Multiplayer Actitvity");
        playerOneImage = findViewById(R.id.userImage);
        statusText.startAnimation(entryAnimation);
        player1Layout = findViewById(R.id.player1);
        player1Layout.startAnimation(entryAnimation);
        player2Layout = findViewById(R.id.player2);
        player2Layout.startAnimation(entryAnimation);
        playerTwoImage = findViewById(R.id.opponentImage);
        boardButtons = new Button[5][5];
        cellAnimations = new Animation[5][5];
        backButton = findViewById(R.id.backButton);
        // Cells are found by resource name in row-major order, button1 to button25, so row i,
        // column j is button(i*5+j+1); e.g. row 2, column 3 is button14.
        buttonNumber = 1;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                String buttonID = "button" + buttonNumber;
                buttonNumber = buttonNumber + 1;
                int resourceID = getResources().getIdentifier(buttonID, "id", getPackageName());
                boardButtons[i][j] = findViewById(resourceID);
                boardButtons[i][j].setText("");
                cellAnimations[i][j] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.board_button_anim);
                // Each cell's animation gets its own DampedOscillationInterpolator, built with the
                // arguments 0.2 and 20.
                DampedOscillationInterpolator interpolator = new DampedOscillationInterpolator(0.2, 20);
                cellAnimations[i][j].setInterpolator(interpolator);
                boardButtons[i][j].startAnimation(cellAnimations[i][j]);
            }
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // On displays under 500 by 1000 pixels the cells are shrunk to 35 pixels with 20sp text.
        if (width < 500 && height < 1000)
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 5; j++) {
                    boardButtons[i][j].setWidth(35);
                    boardButtons[i][j].setHeight(35);
                    boardButtons[i][j].setTextSize(20);
                }
            }
        playerOneScoreView = findViewById(R.id.scoreForPlayerOne);
        playerTwoScoreView = findViewById(R.id.scoreForPlayerTwo);
        auth = FirebaseAuth.getInstance();
        auth.getCurrentUser().reload();
        // The launching Intent must carry "opponentID". The opponent's user document and later the
        // game key are built from it.
        opponentId = getIntent().getStringExtra("opponentID");

        myUserRef = firestore.collection("users").document(auth.getUid());
        opponentUserRef = firestore.collection("users").document(opponentId);
        setOnlineStatus();

        opponentUserRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                opponentName = documentSnapshot.get("name").toString();
                toolbarTitle.setText("You v/s " + opponentName);

                Task<DocumentSnapshot> playerTwoImageTask;
                OnSuccessListener<DocumentSnapshot> showPlayerTwoImage;
                // Both devices must land on the same game document. The device launched with
                // accepted "true" puts its own uid first, and the other puts the opponent's uid
                // first. Example: with A accepting and B as opponent, A builds "A"+"B" and B
                // builds "A"+"B" too.
                if (getIntent().getStringExtra("accepted").equals("true")) {
                    gameKey = auth.getUid() + opponentId;
                    myUserRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // imageLoader is reassigned for each image, so the field only holds
                            // whichever loader was made last; each loader gets a user's imageURL
                            // and the view to fill.
                            imageLoader = new UserImageLoader(documentSnapshot.get("imageURL").toString(), playerOneImage);
                        }
                    });
                    playerTwoImageTask = opponentUserRef.get();
                    showPlayerTwoImage = new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            imageLoader = new UserImageLoader(documentSnapshot.get("imageURL").toString(), playerTwoImage);
                        }
                    };
                } else {
                    gameKey = opponentId + auth.getUid();
                    opponentUserRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            imageLoader = new UserImageLoader(documentSnapshot.get("imageURL").toString(), playerOneImage);
                        }
                    });
                    playerTwoImageTask = myUserRef.get();
                    showPlayerTwoImage = new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            imageLoader = new UserImageLoader(documentSnapshot.get("imageURL").toString(), playerTwoImage);
                        }
                    };
                }

                // The right-hand image is attached here for both branches, from whichever user
                // document the branch chose.
                playerTwoImageTask.addOnSuccessListener(showPlayerTwoImage);

                // gameRef exists only from here on; every method that writes the game document
                // relies on this having run.
                gameRef = firestore.collection("multiplayer").document(gameKey);
                gameRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        listenForOpponentLeaving();
                        for (int p = 0; p < 5; p++) {
                            for (int q = 0; q < 5; q++) {
                                final int row = p;
                                final int column = q;
                                // Each handler keeps its own row and column as final copies of the
                                // loop indices, which the anonymous class needs.
                                boardButtons[p][q].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The order matters: the location is written before the
                                        // turn so the opponent replays the move while its
                                        // currentTurnId still names this user. The board is
                                        // disabled before scoring so no second tap gets in, and
                                        // checkForSOS runs while currentTurnId is still the own
                                        // uid so the point and colour go to this user.
                                        recordMove(row, column);
                                        disableBoard();
                                        checkForSOS(boardButtons[row][column], row, column);
                                        passTurn();
                                        boardButtons[row][column].startAnimation(cellAnimations[row][column]);
                                    }
                                });
                            }
                        }
                        // The on-screen back button repeats the onBackPressed logic, so quitting
                        // here also sets "left" and counts as a loss.
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (!isBoardFull()) {
                                    AlertDialog.Builder builder;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                        builder = new AlertDialog.Builder(OnlineMultiPlayer.this, android.R.style.Theme_Material_Dialog_Alert);
                                    else
                                        builder = new AlertDialog.Builder(OnlineMultiPlayer.this);
                                    builder.setTitle("Want to Quit??");
                                    builder.setMessage("Do You Really Want To Quit The Match (NOTE: This Will Be Counted As You Have Lost This Match)");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            myUserRef.update("left", true);
                                            removeListeners();
                                            finish();
                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    dialog = builder.create();
                                    dialog.show();
                                } else {
                                    removeListeners();
                                    finish();
                                }
                            }
                        });
                        // The game listener starts only after the tap handlers exist. loadPlayers
                        // and loadStats run alongside it, so early snapshots can arrive before
                        // player ids or cached counts are known.
                        listenToGame();
                        loadPlayers();
                        loadStats();
                    }
                });
            }
        });
    }
}
