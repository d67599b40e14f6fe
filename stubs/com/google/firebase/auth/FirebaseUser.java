// Stand-in for Firebase Authentication's FirebaseUser: an e-mail account of the FirebaseAuth
// stand-in (uid and display name; e-mail accounts have no photo).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseUser {
    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    /** The account lives in this process, so there is nothing to fetch. */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }
}
