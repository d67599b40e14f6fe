// Stand-in for Firebase Realtime Database (used for presence): an in-memory map of values by path
// for this process, and the values the server is to write at paths when this client's connection
// ends (recorded by OnDisconnect; this process never loses its connection, so they stay recorded).
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The value stored at each path. */
    final Map<String, Object> values = new HashMap<>();
    /** The value written at each path when the connection ends. */
    final Map<String, Object> onDisconnectValues = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
