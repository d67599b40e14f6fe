// Stand-in for Firebase Cloud Firestore's Query: the documents of one collection of the in-memory
// store whose field equals a value, read when get() is called.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Query {
    private final FirebaseFirestore store;
    private final String collection;
    private final String field;
    private final Object value;

    Query(FirebaseFirestore store, String collection, String field, Object value) {
        this.store = store;
        this.collection = collection;
        this.field = field;
        this.value = value;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : store.documents(collection).entrySet()) {
            Object stored = doc.getValue().get(field);
            if (stored != null && stored.equals(value)) {
                matches.add(new DocumentSnapshot(doc.getKey(), new HashMap<>(doc.getValue())));
            }
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }
}
