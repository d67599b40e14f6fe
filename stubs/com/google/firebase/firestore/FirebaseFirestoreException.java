// Stand-in for Firebase Cloud Firestore's FirebaseFirestoreException: the error failed Tasks and
// snapshot listeners of the in-memory store carry (e.g. update on a missing document).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    FirebaseFirestoreException(String message) {
        super(message);
    }
}
