// Stand-in for Firebase Cloud Firestore's CollectionReference: names one collection of the
// in-memory store held by FirebaseFirestore.
package com.google.firebase.firestore;

public final class CollectionReference {
    private final FirebaseFirestore store;
    private final String name;

    CollectionReference(FirebaseFirestore store, String name) {
        this.store = store;
        this.name = name;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, name, id);
    }

    public Query whereEqualTo(String field, Object value) {
        return new Query(store, name, field, value);
    }
}
