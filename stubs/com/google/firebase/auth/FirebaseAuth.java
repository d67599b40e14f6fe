// Stand-in for Firebase Authentication: the accounts (by e-mail) and the signed-in user of this
// process, kept in memory. Accounts are made and signed in by the sign-in screen of the FirebaseUI
// stand-in (com.firebase.ui.auth.SignInActivity), which calls signInWithEmail; signOut is called by
// its AuthUI (com.firebase.ui.auth.b). Auth state listeners run on the main thread (posted).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** The listener runs once after it is added, then at every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Signs in the account of this e-mail, making it (new uid, the given name) on its first
     * sign-in. Returns true when the account was made.
     */
    public boolean signInWithEmail(String email, String displayName) {
        String key = email.toLowerCase(Locale.ROOT);
        FirebaseUser user = accounts.get(key);
        boolean made = user == null;
        if (made) {
            user = new FirebaseUser(UUID.randomUUID().toString(), displayName);
            accounts.put(key, user);
        }
        currentUser = user;
        notifyListeners();
        return made;
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            post(listener);
        }
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }
}
