// Stand-in for FirebaseUI's IdpResponse, under the short names HomeActivity calls: the response of
// the stand-in's sign-in screen, carried in its result Intent as one boolean extra.
package com.firebase.ui.auth;

import android.content.Intent;

public final class f_2 {
    private static final String EXTRA_NEW_USER = "com.firebase.ui.auth.NEW_USER";

    private final boolean newUser;

    private f_2(boolean newUser) {
        this.newUser = newUser;
    }

    /** The response in a sign-in result Intent; null when there is none. */
    public static f_2 a(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_NEW_USER)) {
            return null;
        }
        return new f_2(intent.getBooleanExtra(EXTRA_NEW_USER, false));
    }

    /** True when this sign-in made the account. */
    public boolean y() {
        return newUser;
    }

    static Intent toIntent(boolean newUser) {
        return new Intent().putExtra(EXTRA_NEW_USER, newUser);
    }
}
