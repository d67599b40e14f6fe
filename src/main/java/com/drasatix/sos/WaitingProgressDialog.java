/*
 * Wraps one ProgressDialog tied to the given activity. Showing sets the waiting-for-acceptance
 * message each time, and getDialog exposes the dialog so callers can attach listeners.
 */
package com.drasatix.sos;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

public class WaitingProgressDialog {

    private ProgressDialog dialog;

    public WaitingProgressDialog(AppCompatActivity context){
        dialog = new ProgressDialog(context);
    }

    public void showWaitingDialog(){
        dialog.setMessage("Waiting To Accept Your Invitation");
        dialog.show();
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public ProgressDialog getDialog(){
        return dialog;
    }
}
