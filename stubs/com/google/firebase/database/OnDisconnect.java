// Stand-in for Firebase Realtime Database's OnDisconnect: records in FirebaseDatabase the value the
// server writes at a path when this client's connection ends.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class OnDisconnect {
    private final FirebaseDatabase database;
    private final String path;

    OnDisconnect(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        database.onDisconnectValues.put(path, value);
        return Tasks.forResult(null);
    }
}
