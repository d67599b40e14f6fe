// Stand-in for Firebase Cloud Firestore's SnapshotMetadata: writes to the in-memory store apply at
// once, so no snapshot has pending writes.
package com.google.firebase.firestore;

public final class SnapshotMetadata {
    static final SnapshotMetadata APPLIED = new SnapshotMetadata();

    private SnapshotMetadata() {
    }

    public boolean hasPendingWrites() {
        return false;
    }
}
