/*
 * Callback that lets code waiting on the profile fetch know it has finished.
 */
package com.fentaza.exercises.db;

/**
 * Told by FirebaseManager.getProfile once the user's profile is loaded.
 */
public interface FirebaseDatabaseSignInListener {
    void onGetProfile();
}
