// Stand-in for Firebase Cloud Firestore's DocumentReference: reads and writes one document of the
// in-memory store held by FirebaseFirestore. Writes apply at once; their Tasks are already
// complete, and snapshot listeners get one event per write, posted to the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DocumentReference {
    private final FirebaseFirestore store;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore store, String collection, String id) {
        this.store = store;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /** Replaces the whole document with a copy of data. */
    public Task<Void> set(Map<String, Object> data) {
        store.documents(collection).put(id, new HashMap<>(data));
        changed();
        return Tasks.forResult(null);
    }

    /** Changes one field; a missing document is left missing and the Task fails. */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = store.documents(collection).get(id);
        if (data == null) {
            return Tasks.forException(new FirebaseFirestoreException(
                    "NOT_FOUND: No document to update: " + path()));
        }
        data.put(field, value);
        changed();
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        store.documents(collection).remove(id);
        changed();
        return Tasks.forResult(null);
    }

    /** The listener gets the document as it is now, then once after every write to it. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Watch watch = new Watch(store.watches(path()), listener);
        watch.list.add(watch);
        watch.deliver(snapshot());
        return watch;
    }

    private String path() {
        return collection + "/" + id;
    }

    private DocumentSnapshot snapshot() {
        Map<String, Object> data = store.documents(collection).get(id);
        return new DocumentSnapshot(id, data == null ? null : new HashMap<>(data));
    }

    private void changed() {
        DocumentSnapshot now = snapshot();
        for (Watch watch : new ArrayList<>(store.watches(path()))) {
            watch.deliver(now);
        }
    }

    /** One snapshot listener; events already posted are dropped once it is removed. */
    static final class Watch implements ListenerRegistration {
        final List<Watch> list;
        private final EventListener<DocumentSnapshot> listener;
        private boolean removed;

        Watch(List<Watch> list, EventListener<DocumentSnapshot> listener) {
            this.list = list;
            this.listener = listener;
        }

        void deliver(DocumentSnapshot snapshot) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed) {
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            list.remove(this);
        }
    }
}
