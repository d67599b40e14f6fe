// Stand-in for Firebase Cloud Firestore's DocumentSnapshot: a copy of one document's fields at the
// moment it was taken (no fields when the document did not exist).
package com.google.firebase.firestore;

import java.util.Map;

public final class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public SnapshotMetadata getMetadata() {
        return SnapshotMetadata.APPLIED;
    }
}
