// Stand-in for Cloud Firestore's FirebaseFirestore (the server is not served here): a small
// in-memory document store, keyed by each document's path ("workout/5", "lang/en/workout/5", ...).
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        // This stub needs no FirebaseApp, unlike Firestore's getInstance, which throws when the
        // default app was never initialized.
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }
}
