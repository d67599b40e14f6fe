/*
 * A dialog show listener that does nothing; the constructor ignores its activity argument.
 */
package com.drasatix.sos;

import android.content.DialogInterface;

class HomeShowListener implements DialogInterface.OnShowListener {

    HomeShowListener(HomeActivity homeActivity) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }


}
