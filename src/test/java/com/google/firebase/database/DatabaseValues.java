package com.google.firebase.database;

import java.util.Map;

/** Reads the Realtime Database stand-in's package-private maps for tests. */
public final class DatabaseValues {
    private DatabaseValues() {
    }

    public static Map<String, Object> values() {
        return FirebaseDatabase.getInstance().values;
    }

    public static Object onDisconnect(String path) {
        return FirebaseDatabase.getInstance().onDisconnectValues.get(path);
    }
}
