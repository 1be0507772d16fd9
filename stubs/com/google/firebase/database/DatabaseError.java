// Stand-in for Firebase Realtime Database's DatabaseError: why a read was cancelled (the in-memory
// tree never cancels one).
package com.google.firebase.database;

public class DatabaseError {

    /**
     * The real error also has getCode and getDetails.
     */
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
