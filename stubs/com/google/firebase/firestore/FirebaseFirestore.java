// Stand-in for Firebase Cloud Firestore: an in-memory store for this process, documents keyed by
// collection and id, each a map of fields. It starts from the seed file seed.properties next to
// this class (the server's own documents, e.g. app/appDetails).
package com.google.firebase.firestore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class FirebaseFirestore {
    private static final String SEED = "com/google/firebase/firestore/seed.properties";
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, List<DocumentReference.Watch>> watches = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.loadSeed();
        }
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    /** The documents of a collection by id, in the order they were first written. */
    Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, k -> new LinkedHashMap<>());
    }

    /** The live snapshot listeners of the document at path ("collection/id"). */
    List<DocumentReference.Watch> watches(String path) {
        return watches.computeIfAbsent(path, k -> new ArrayList<>());
    }

    /** Reads lines "collection/id.field=value" into the store. */
    private void loadSeed() {
        Properties seed = new Properties();
        try (InputStream in = FirebaseFirestore.class.getClassLoader().getResourceAsStream(SEED)) {
            if (in == null) {
                return;
            }
            seed.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SEED, e);
        }
        for (String key : seed.stringPropertyNames()) {
            int slash = key.indexOf('/');
            int dot = key.indexOf('.', slash);
            documents(key.substring(0, slash))
                    .computeIfAbsent(key.substring(slash + 1, dot), k -> new HashMap<>())
                    .put(key.substring(dot + 1), seed.getProperty(key));
        }
    }
}
