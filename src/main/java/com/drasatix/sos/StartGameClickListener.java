/*
 * Handles the start button of the board-size dialog: it reads both name fields and the checked
 * size, asks HomeActivity.startGame for a 5, 6 or 7 board, then closes the activity's current
 * dialog.
 */
package com.drasatix.sos;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

class StartGameClickListener implements View.OnClickListener {
    final BoardSizeDialogListener listener;

    StartGameClickListener(BoardSizeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        RadioGroup radioGroup = listener.dialogView.findViewById(R.id.board_size);
        String p1 = ((EditText) listener.dialogView.findViewById(R.id.playerOne)).getText().toString();
        String p2 = ((EditText) listener.dialogView.findViewById(R.id.playerTwo)).getText().toString();

        // With no size checked the id is -1, so no case matches and no game starts, yet the dialog
        // below is still dismissed.
        switch(radioGroup.getCheckedRadioButtonId()) {
            case R.id.size_5x5:
                listener.activity.startGame(5, p1, p2, listener.gameClass);
                break;
            case R.id.size_6x6:
                listener.activity.startGame(6, p1, p2, listener.gameClass);
                break;
            case R.id.size_7x7:
                listener.activity.startGame(7, p1, p2, listener.gameClass);
                break;
        }
        listener.activity.dialog.dismiss();
    }
}
