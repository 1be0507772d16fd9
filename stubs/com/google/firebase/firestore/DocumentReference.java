// Stand-in for Cloud Firestore's DocumentReference: set() stores a copy of the map as the whole
// document in the in-memory FirebaseFirestore, get() reads it back; both through real Tasks.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<Void> set(Map<String, Object> data) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (firestore) {
            // A shallow copy: nested maps or lists stay shared with the caller, unlike the real
            // client.
            firestore.documents.put(path, new HashMap<>(data));
        }
        // Already complete; the real Task waits for the server.
        source.setResult(null);
        return source.getTask();
    }

    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        Map<String, Object> data;
        synchronized (firestore) {
            data = firestore.documents.get(path);
        }
        source.setResult(new DocumentSnapshot(getId(), data == null ? null : new HashMap<>(data)));
        return source.getTask();
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }
}
