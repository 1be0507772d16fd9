// Stand-in for Firebase Realtime Database's DatabaseReference: a location of the in-memory tree;
// writes apply at once and complete real Tasks; a read is told on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DatabaseReference {

    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = Tree.normalize(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, path + "/" + pathString);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        db.tree.write(path, Tree.toStore(value));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // The Task is already complete on return; a real write completes only once the server
        // accepts it.
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.tree.deliver(this, path, listener);
    }
}
