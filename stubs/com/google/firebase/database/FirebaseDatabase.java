// Stand-in for Firebase Realtime Database's FirebaseDatabase (the server is not served here): a small
// in-memory replacement that keeps one JSON-like tree for the life of the process, stores what is
// written at a path and returns it on read. No data is there until the app writes it.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Tree tree = new Tree();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
