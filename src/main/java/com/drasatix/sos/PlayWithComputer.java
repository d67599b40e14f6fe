/*
 * Runs an SOS game on a square board of 5, 6 or 7 cells a side, with the user playing against a
 * computer opponent. Each cell click goes to playMove, which picks the letter from the
 * neighbouring cells, writes it, credits the side named by playerTurn through recordScore and
 * colours the cells involved. If the board is not yet full, the handler flips the turn flag, has
 * collectEmptyCells take a snapshot of empty cells, lets makeComputerMove play, and flips the flag
 * back. moveCount, both scores and playerTurn are shared by every move path, and updateResult
 * announces the winner once moveCount reaches boardSize squared. The signed-in user's online flag
 * is also written to Firestore and the Realtime Database.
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

import java.util.ArrayList;
import java.util.Random;

public class PlayWithComputer extends AppCompatActivity {
    /**
     * Score labels for the user and the computer, plus the status line that shows "You V/S
     * Computer" or the final result.
     */
    TextView player1ScoreView, player2ScoreView, displayView;
    /**
     * Number of filled cells. Every letter placed adds exactly one, so the board counts as full
     * when this equals boardSize * boardSize, for example 25 on a 5x5 board.
     */
    int moveCount = 0;
    /**
     * player1 is the user and player2 is the computer; recordScore chooses between them by reading
     * playerTurn.
     */
    int player1Score = 0, player2Score = 0;
    /**
     * True while the user's move is being handled. The click handler sets it to false only for the
     * length of the computer's move, so scores and colours made during that move go to the
     * computer.
     */
    boolean playerTurn = true;
    Animation entryAnimation;
    /**
     * One animation per cell, indexed [row][col] like boardButtons. A cell's animation is replayed
     * when that cell is filled.
     */
    Animation[][] buttonAnimations;
    Button restartButton;
    /**
     * Defaults to 5. loadBoardLayout replaces it with the intent value before onCreate sizes the
     * arrays from it.
     */
    int boardSize = 5;
    /**
     * Board cells indexed [row][col]. Each button's text is "", "S" or "O", and that text is the
     * only record of the board that the move logic reads.
     */
    Button[][] boardButtons;
    LinearLayout userLayout;
    LinearLayout computerLayout;
    ImageView backButton;
    /**
     * Parallel lists: entry i of emptyRows and entry i of emptyCols together give one empty cell.
     * collectEmptyCells fills them.
     */
    private ArrayList<Integer> emptyRows;
    private ArrayList<Integer> emptyCols;

    /**
     * Places an O and then calls recordScore, which credits the current side and counts the move.
     * Disabling the button stops the cell from being played again. The caller sets the colours.
     */
    private void markCell(Button b){
        b.setText("O");
        recordScore();
        b.setEnabled(false);
    }

    // Places O when it completes an S-O-S around the cell, S when it completes a line from one end, otherwise a plain S.
    private void playMove(Button b, final int r, final int c) {
        // O branch, horizontal: S on both sides in the same row. The bounds tests come first, and
        // && stops evaluation before any array access, so a cell in column 0 or in the last column
        // skips this branch without reading outside the grid.
        if (c - 1 >= 0 && c - 1 < boardSize && c + 1 >= 0 && c + 1 < boardSize && boardButtons[r][c - 1].getText() == "S" && boardButtons[r][c + 1].getText() == "S") {
            markCell(b);
            // The three cells of the completed SOS are recoloured in the mover's colour. "#ef6363"
            // is used for the user and "#54b8fe" for the computer.
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r][c - 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r][c + 1].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r][c - 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r][c + 1].setTextColor(Color.parseColor("#54b8fe"));
            }
            // Runs after every move so that the result appears as soon as the last cell is filled.
            updateResult();
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r + 1 >= 0 && r + 1 < boardSize && boardButtons[r - 1][c].getText() == "S" && boardButtons[r + 1][c].getText() == "S") {
            markCell(b);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r - 1][c].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r + 1][c].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r - 1][c].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r + 1][c].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r + 1 >= 0 && r + 1 < boardSize && c - 1 >= 0 && c - 1 < boardSize && c + 1 >= 0 && c + 1 < boardSize && boardButtons[r - 1][ c - 1].getText() == "S" && boardButtons[r + 1][c + 1].getText() == "S") {
            markCell(b);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r - 1][c - 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r + 1][ c + 1].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r - 1][c - 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r + 1][ c + 1].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r + 1 >= 0 && r + 1 < boardSize && c - 1 >= 0 && c - 1 < boardSize && c + 1 >= 0 && c + 1 < boardSize && boardButtons[r - 1][c + 1].getText() == "S" && boardButtons[r + 1][c - 1].getText() == "S") {
            markCell(b);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r - 1][ c + 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r + 1][c - 1].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r - 1][c - 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r + 1][ c + 1].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r - 2 >= 0 && r - 2 < boardSize && boardButtons[r - 1][c].getText() == "O" && boardButtons[r - 2][c].getText() == "S") {
            // Same steps as markCell but with the letter S: score, count, disable.
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r - 1][c].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r - 2][c].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r - 1][c].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r - 2][c].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r - 2 >= 0 && r - 2 < boardSize && c - 1 >= 0 && c - 1 < boardSize && c - 2 >= 0 && c - 2 < boardSize && boardButtons[r - 1][c - 1].getText() == "O" && boardButtons[r - 2][c - 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r - 1][c - 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r - 2][c - 2].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r - 1][c - 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r - 2][c - 2].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r - 2 >= 0 && r - 2 < boardSize && c + 1 >= 0 && c + 1 < boardSize && c + 2 >= 0 && c + 2 < boardSize && boardButtons[r - 1][ c + 1].getText() == "O" && boardButtons[r - 2][ c + 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r - 1][c + 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r - 2][ c + 2].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r - 1][c + 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r - 2][ c + 2].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (r + 1 >= 0 && r + 1 < boardSize && r + 2 >= 0 && r + 2 < boardSize && boardButtons[r + 1][c].getText() == "O" && boardButtons[r + 2][c].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r + 1][c].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r + 2][c].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r + 1][c].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r + 2][c].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (r + 1 >= 0 && r + 1 < boardSize && r + 2 >= 0 && r + 2 < boardSize && c - 1 >= 0 && c - 1 < boardSize && c - 2 >= 0 && c - 2 < boardSize && boardButtons[r + 1][c - 1].getText() == "O" && boardButtons[r + 2][ c - 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r + 1][c - 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r + 2][ c - 2].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r + 1][c - 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r + 2][ c - 2].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (r + 1 >= 0 && r + 1 < boardSize && r + 2 >= 0 && r + 2 < boardSize && c + 1 >= 0 && c + 1 < boardSize && c + 2 >= 0 && c + 2 < boardSize && boardButtons[r + 1][ c + 1].getText() == "O" && boardButtons[r + 2][ c + 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r + 1][ c + 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r + 2][ c + 2].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r + 1][c + 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r + 2][ c + 2].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (c - 1 >= 0 && c - 1 < boardSize && c - 2 >= 0 && c - 2 < boardSize && boardButtons[r][c - 1].getText() == "O" && boardButtons[r][c - 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r][c - 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r][c - 2].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r][c - 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r][c - 2].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }
        else if (c + 1 >= 0 && c + 1 < boardSize && c + 2 >= 0 && c + 2 < boardSize && boardButtons[r][ c + 1].getText() == "O" && boardButtons[r][ c + 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            if (playerTurn) {
                b.setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r][ c + 1].setTextColor(Color.parseColor("#ef6363"));
                boardButtons[r][ c + 2].setTextColor(Color.parseColor("#ef6363"));
            }
            else{
                b.setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r][ c + 1].setTextColor(Color.parseColor("#54b8fe"));
                boardButtons[r][ c + 2].setTextColor(Color.parseColor("#54b8fe"));
            }
            updateResult();
        }

        else {
            // No pattern matched, so a plain S goes down. moveCount is increased directly instead
            // of through recordScore, so neither score changes. The user never chooses the letter;
            // the board decides it.
            b.setText("S");
            moveCount++;
            b.setEnabled(false);
            updateResult();
        }
    }

    // Completes an SOS at the given cell for the computer if possible; returns true when a move was made.
    private boolean tryWinningMove(Button b, final int r, final int c){
        // Middle-O patterns come first. Each successful branch returns at once, so only one
        // pattern is applied to the cell.
        if (c - 1 >= 0 && c - 1 < boardSize && c + 1 >= 0 && c + 1 < boardSize && boardButtons[r][c - 1].getText() == "S" && boardButtons[r][c + 1].getText() == "S") {
            markCell(b);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r][c - 1].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r][c + 1].setTextColor(Color.parseColor("#54b8fe"));

            return true;
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r + 1 >= 0 && r + 1 < boardSize && boardButtons[r - 1][c].getText() == "S" && boardButtons[r + 1][c].getText() == "S") {
            markCell(b);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r - 1][c].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r + 1][c].setTextColor(Color.parseColor("#54b8fe"));

            return true;
        }

        else if (r - 1 >= 0 && r - 1 < boardSize && r + 1 >= 0 && r + 1 < boardSize && c - 1 >= 0 && c - 1 < boardSize && c + 1 >= 0 && c + 1 < boardSize && boardButtons[r - 1][ c - 1].getText() == "S" && boardButtons[r + 1][c + 1].getText() == "S") {
            markCell(b);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r - 1][c - 1].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r + 1][ c + 1].setTextColor(Color.parseColor("#54b8fe"));

            return true;
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r + 1 >= 0 && r + 1 < boardSize && c - 1 >= 0 && c - 1 < boardSize && c + 1 >= 0 && c + 1 < boardSize && boardButtons[r - 1][c + 1].getText() == "S" && boardButtons[r + 1][c - 1].getText() == "S") {
            markCell(b);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r - 1][ c + 1].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r + 1][c - 1].setTextColor(Color.parseColor("#54b8fe"));

            return true;
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r - 2 >= 0 && r - 2 < boardSize && boardButtons[r - 1][c].getText() == "O" && boardButtons[r - 2][c].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r - 1][c].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r - 2][c].setTextColor(Color.parseColor("#54b8fe"));

            return true;
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r - 2 >= 0 && r - 2 < boardSize && c - 1 >= 0 && c - 1 < boardSize && c - 2 >= 0 && c - 2 < boardSize && boardButtons[r - 1][c - 1].getText() == "O" && boardButtons[r - 2][c - 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r - 1][c - 1].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r - 2][c - 2].setTextColor(Color.parseColor("#54b8fe"));


            return true;
        }
        else if (r - 1 >= 0 && r - 1 < boardSize && r - 2 >= 0 && r - 2 < boardSize && c + 1 >= 0 && c + 1 < boardSize && c + 2 >= 0 && c + 2 < boardSize && boardButtons[r - 1][ c + 1].getText() == "O" && boardButtons[r - 2][ c + 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r - 1][c + 1].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r - 2][ c + 2].setTextColor(Color.parseColor("#54b8fe"));

            return true;
        }
        else if (r + 1 >= 0 && r + 1 < boardSize && r + 2 >= 0 && r + 2 < boardSize && boardButtons[r + 1][c].getText() == "O" && boardButtons[r + 2][c].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r + 1][c].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r + 2][c].setTextColor(Color.parseColor("#54b8fe"));

            return true;
        }

        else if (r + 1 >= 0 && r + 1 < boardSize && r + 2 >= 0 && r + 2 < boardSize && c - 1 >= 0 && c - 1 < boardSize && c - 2 >= 0 && c - 2 < boardSize && boardButtons[r + 1][c - 1].getText() == "O" && boardButtons[r + 2][ c - 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r + 1][c - 1].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r + 2][ c - 2].setTextColor(Color.parseColor("#54b8fe"));

            return true;
        }
        else if (r + 1 >= 0 && r + 1 < boardSize && r + 2 >= 0 && r + 2 < boardSize && c + 1 >= 0 && c + 1 < boardSize && c + 2 >= 0 && c + 2 < boardSize && boardButtons[r + 1][ c + 1].getText() == "O" && boardButtons[r + 2][ c + 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            b.setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);
            boardButtons[r + 1][ c + 1].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r + 2][c + 2].setTextColor(Color.parseColor("#54b8fe"));

            return true;
        }
        else if (c - 1 >= 0 && c - 1 < boardSize && c - 2 >= 0 && c - 2 < boardSize && boardButtons[r][c - 1].getText() == "O" && boardButtons[r][c - 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            b.setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r][c - 1].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r][c - 2].setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);

            return true;
        }
        else if (c + 1 >= 0 && c + 1 < boardSize && c + 2 >= 0 && c + 2 < boardSize && boardButtons[r][ c + 1].getText() == "O" && boardButtons[r][ c + 2].getText() == "S") {
            b.setText("S");
            recordScore();
            b.setEnabled(false);
            b.setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r][ c + 1].setTextColor(Color.parseColor("#54b8fe"));
            boardButtons[r][ c + 2].setTextColor(Color.parseColor("#54b8fe"));
            b.startAnimation(buttonAnimations[r][c]);

            return true;
        }
        // Nothing matched and the cell is left untouched, so the caller can try the next empty
        // cell.
        return false;
    }

    /**
     * Each user click calls this twice, around the computer's move, so control is back with the
     * user when the handler returns.
     */
    private void toggleTurn() {
        playerTurn = !playerTurn;
    }

    private boolean isBoardFull() {
        // Exact equality relies on each fill adding exactly one to moveCount. For example, a 6x6
        // board is full at 36.
        return moveCount == boardSize * boardSize;
    }

    private void updateResult() {
        // Does nothing until the board is full, so the status line keeps its current text during
        // play. Equal scores, including 0 to 0, give a tie.
        if (isBoardFull()) {
            if(player2Score>player1Score) {
                displayView.setText("Computer won");
            }
            else if(player1Score>player2Score){
                displayView.setText("You won");
            }
            else{
                displayView.setText("It is a tie");
            }
        }
    }

    private void collectEmptyCells(){
        // The lists are cleared first so they describe only the current board and not earlier
        // snapshots.
        emptyRows.clear();
        emptyCols.clear();
        for(int i =0;i<boardSize;i++){
            for(int j=0;j<boardSize;j++){
                // Cells are scanned row by row from the top-left, so makeComputerMove tests them
                // in that order. Example: on a 5x5 board where only (0,1) and (3,4) are empty,
                // emptyRows becomes [0,3] and emptyCols becomes [1,4].
                if(boardButtons[i][j].getText().toString().equals("")){
                    emptyRows.add(i);
                    emptyCols.add(j);
                }
            }
        }
    }

    // Marks the signed-in user as online and resets the status when the connection drops.
    private void updateOnlineStatus(){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if(currentUser!=null){
            db.collection("users").document(currentUser.getUid()).update("online", true);
            database.getReference("status/"+currentUser.getUid()).setValue(true);
            // onDisconnect registers a write on the Realtime Database server that sets
            // status/<uid> to false when the client's connection drops, so the flag resets without
            // a call from the app.
            database.getReference("status/"+currentUser.getUid()).onDisconnect().setValue(false);
        }
    }


    private void loadBoardLayout(){
        // Reads the "boardSize" extra, or 5 if it is missing. This must run before onCreate
        // allocates boardButtons and buttonAnimations, because both arrays are sized from this
        // value.
        boardSize = getIntent().getIntExtra("boardSize", 5);
        ViewStub viewStub = findViewById(R.id.board);
        switch (boardSize) {
            case 5:
                viewStub.setLayoutResource(R.layout.board_size_5x5);
                break;

            case 6:
                viewStub.setLayoutResource(R.layout.board_size_6x6);
                break;

            case 7:
                viewStub.setLayoutResource(R.layout.board_size_7x7);
                break;
        }
        // Inflating replaces the stub with the chosen board layout, which provides the cell
        // buttons that onCreate looks up by name.
        viewStub.inflate();
    }

    // Takes the first scoring move found, otherwise places an S on a random empty cell.
    private void makeComputerMove() {
        boolean isMoveMade = false;
        for (int i = 0; i < emptyRows.size(); i++) {
            if(boardButtons[emptyRows.get(i)][emptyCols.get(i)].getText().toString().equals("")) {
                if (tryWinningMove(boardButtons[emptyRows.get(i)][emptyCols.get(i)], emptyRows.get(i), emptyCols.get(i))) {
                    isMoveMade = true;
                    break;
                }
            }
        }
        if(!isMoveMade) {
            Random random = new Random();
            // Precondition: at least one empty cell, because nextInt needs a positive bound. The
            // click handler ensures this by calling only when isBoardFull is false.
            int randomIndex1 = random.nextInt(emptyRows.size());
            int randomIndex2 = random.nextInt(emptyCols.size());
            // The row and column come from two separate random indices, so the pair may not be a
            // listed empty cell. The emptiness check below covers this case.
            int randomRow = emptyRows.get(randomIndex1);
            int randomCol = emptyCols.get(randomIndex2);

            // On an empty cell a plain S is placed, which scores nothing, so moveCount is
            // increased here. On a filled cell the method calls itself to draw again, and that
            // call also repeats the scoring scan.
            if (boardButtons[randomRow][randomCol].getText().toString().equals("")) {
                boardButtons[randomRow][randomCol].setText("S");
                boardButtons[randomRow][randomCol].setEnabled(false);
                boardButtons[randomRow][randomCol].startAnimation(buttonAnimations[randomRow][randomCol]);
                moveCount++;
            } else {
                makeComputerMove();
            }
        }
        // Runs whether the move scored or not, so a computer move that fills the board shows the
        // final result.
        updateResult();
    }

    private void recordScore() {
        // Example: the computer completes an SOS while playerTurn is false, so player2Score goes
        // up by one. Every scoring placement also counts as one filled cell.
        if (playerTurn) {
            player1Score++;
        } else {
            player2Score++;
        }
        moveCount++;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_with_computer);
        // Must come before the arrays are created below, because it sets boardSize and inflates
        // the buttons.
        loadBoardLayout();

        emptyRows = new ArrayList<>();
        emptyCols = new ArrayList<>();


        // Sized from boardSize, which loadBoardLayout has just set.
        boardButtons = new Button[boardSize][boardSize];
        buttonAnimations = new Animation[boardSize][boardSize];
        entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_create_animation);

        backButton = findViewById(R.id.backButton);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.board_button_anim);
        DampedOscillationInterpolator interpolator = new DampedOscillationInterpolator(0.2, 20.0);
        anim.setInterpolator(interpolator);
        userLayout = findViewById(R.id.user);
        // The same entryAnimation instance is started on several views.
        userLayout.startAnimation(entryAnimation);

        computerLayout = findViewById(R.id.computer);
        computerLayout.startAnimation(entryAnimation);

        updateOnlineStatus();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass's back handling directly from the anonymous listener.
                PlayWithComputer.super.onBackPressed();
            }
        });

        // Cells are found by resource names button1 to buttonN in row-major order. Example: on a
        // 5x5 board cell (1,2) is button8, because 1*5 + 2 + 1 = 8.
        int cellNumber = 0;

        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                cellNumber++;
                String cellId = "button" + cellNumber;
                // getIdentifier looks up the id by name at runtime and returns 0 when no such name
                // exists.
                int cellRes = getResources().getIdentifier(cellId, "id", getPackageName());
                boardButtons[i][j] = findViewById(cellRes);
                boardButtons[i][j].setText("");
                // Each cell gets its own Animation instance, so cells animate independently when
                // replayed later.
                buttonAnimations[i][j] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.board_button_anim);
                DampedOscillationInterpolator iterpolator = new DampedOscillationInterpolator( 0.2,  20.0 );
                buttonAnimations[i][j].setInterpolator(iterpolator);
                boardButtons[i][j].startAnimation(buttonAnimations[i][j]);

            }
        }
        restartButton = findViewById(R.id.restart);
        restartButton.startAnimation(entryAnimation);

        displayView = findViewById(R.id.display);
        displayView.startAnimation(entryAnimation);
        player1ScoreView = findViewById(R.id.scoreForPlayer1);
        player1ScoreView.startAnimation(entryAnimation);
        player2ScoreView = findViewById(R.id.scoreForPlayer2);
        player2ScoreView.startAnimation(entryAnimation);


        // Screen size in pixels. A display smaller than 500 wide and 1000 tall gets cells of 35 by
        // 35 pixels with text size 20 in scaled pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        if (screenWidth < 500 && screenHeight <1000) {
            for (int i = 0; i < boardSize; i++) {
                for (int j = 0; j < boardSize; j++) {
                    boardButtons[i][j].setWidth(35);
                    boardButtons[i][j].setHeight(35);
                    boardButtons[i][j].setTextSize(20);
                }
            }
        }

        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                // Final copies of the loop indices, so that each listener keeps its own cell's
                // coordinates.
                final int r = i;
                final int c = j;
                boardButtons[i][j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The user's move comes first. The computer replies only if that move did
                        // not fill the board.
                        playMove(boardButtons[r][c], r, c);
                        if(!isBoardFull()) {
                            // Sets playerTurn to false so that recordScore credits the computer
                            // during makeComputerMove. The second toggle gives the turn back to
                            // the user.
                            toggleTurn();
                            // The snapshot is taken after the user's letter is placed, so the
                            // user's cell is not in it.
                            collectEmptyCells();
                            makeComputerMove();
                            toggleTurn();
                        }
                        // Fresh animation objects on every click, so listeners from earlier clicks
                        // are not reused.
                        Animation scaleUpPlayer1Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                        Animation scaleDownPlayer1Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);
                        Animation scaleUpPlayer2Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                        Animation scaleDownPlayer2Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);

                        // The label is animated only when its text differs from the score. The new
                        // number is written in onAnimationEnd, between the scale-up and the
                        // scale-down, and the score field is read at that moment.
                        if(!player1ScoreView.getText().toString().equals(player1Score+"")){
                            player1ScoreView.startAnimation(scaleUpPlayer1Animation);
                            scaleUpPlayer1Animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    player1ScoreView.startAnimation(scaleDownPlayer1Animation);
                                    player1ScoreView.setText(player1Score+"");
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }


                        if(!player2ScoreView.getText().toString().equals(player2Score+"")){
                            player2ScoreView.startAnimation(scaleUpPlayer2Animation);
                            scaleUpPlayer2Animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    player2ScoreView.startAnimation(scaleDownPlayer2Animation);
                                    player2ScoreView.setText(player2Score+"");
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        // Replays the clicked cell's animation after both moves are done.
                        boardButtons[r][c].startAnimation(buttonAnimations[r][c]);

                    }
                });
            }
        }

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.board_button_anim);
                DampedOscillationInterpolator interpolator = new DampedOscillationInterpolator( 0.2,  20.0 );
                anim.setInterpolator(interpolator);
                restartButton.startAnimation(anim);

                // Resets all game state: both scores, the turn back to the user, and moveCount to
                // 0, so isBoardFull starts over.
                player1Score = 0;
                player2Score = 0;
                playerTurn = true;
                moveCount = 0;
                // Cells are cleared, enabled again and set back to black, which removes the
                // colours of scored lines.
                for (int i = 0; i < boardSize; i++) {
                    for (int j = 0; j < boardSize; j++) {
                        boardButtons[i][j].setText("");
                        boardButtons[i][j].setEnabled(true);
                        boardButtons[i][j].setTextColor(Color.BLACK);
                    }
                }
                // The emptiness lists are not touched here because collectEmptyCells clears them
                // before each use.
                displayView.setText("You V/S Computer");
                Animation scaleUpPlayer1Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                Animation scaleDownPlayer1Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);
                Animation scaleUpPlayer2Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                Animation scaleDownPlayer2Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);

                // The score labels are animated back to "0" only if they don't already show it.
                // The "0" is written at the end of the scale-up, just as in the click handler.
                if(!player1ScoreView.getText().toString().equals("0")){
                    player1ScoreView.startAnimation(scaleUpPlayer1Animation);
                    scaleUpPlayer1Animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            player1ScoreView.startAnimation(scaleDownPlayer1Animation);
                            player1ScoreView.setText("0");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }


                if(!player2ScoreView.getText().toString().equals("0")){
                    player2ScoreView.startAnimation(scaleUpPlayer2Animation);
                    scaleUpPlayer2Animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            player2ScoreView.startAnimation(scaleDownPlayer2Animation);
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


    @Override
    protected void onRestart() {
        super.onRestart();
        // Writes the online status again when the activity comes back after being stopped.
        updateOnlineStatus();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the online status is written again at
        // startup and every time the activity returns to the foreground.
        updateOnlineStatus();
    }
}
