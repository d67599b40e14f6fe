/*
 * Hides the player-name title and both name fields unless the chosen game is OfflineMultiPlayer,
 * then wires the start button once the board-size dialog is shown; it holds the activity, game
 * class and dialog view that StartGameClickListener reads.
 */
package com.drasatix.sos;

import android.content.DialogInterface;
import android.view.View;

class BoardSizeDialogListener implements DialogInterface.OnShowListener {
    final HomeActivity activity;
    final Class gameClass;
    final View dialogView;

    BoardSizeDialogListener(HomeActivity activity, Class gameClass, View view) {
        this.activity = activity;
        this.gameClass = gameClass;
        this.dialogView = view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (gameClass != OfflineMultiPlayer.class) {
            dialogView.findViewById(R.id.title_txt_for_player_names).setVisibility(View.GONE);
            dialogView.findViewById(R.id.playerOne).setVisibility(View.GONE);
            dialogView.findViewById(R.id.playerTwo).setVisibility(View.GONE);
        }
        dialogView.findViewById(R.id.start_the_game).setOnClickListener(new StartGameClickListener(this));
    }
}
