// Stand-in for Firebase Authentication's FirebaseAuth (the sign-in service is not served here):
// e-mail/password accounts kept in memory for the life of the process. Tasks are real ones.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // A null email fails the Task here, and sign-in fails it as an unknown user; the real
        // calls throw IllegalArgumentException instead.
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return failed("The email address is badly formatted.");
        if (password == null || password.length() < 6)
            return failed("The given password is invalid. [ Password should be at least 6 characters ]");
        String key = email.toLowerCase();
        if (users.containsKey(key))
            return failed("The email address is already in use by another account.");
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email);
        users.put(key, user);
        passwords.put(key, password);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.toLowerCase();
        if (!users.containsKey(key))
            return failed("There is no user record corresponding to this identifier.");
        if (!passwords.get(key).equals(password))
            return failed("The password is invalid or the user does not have a password.");
        return signedIn(users.get(key));
    }

    public void signOut() {
        if (currentUser == null) return;
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        // As the real service does, a new listener hears the current state once, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    private Task<AuthResult> failed(String message) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // Always a plain FirebaseException; the real service raises subclasses such as
        // FirebaseAuthUserCollisionException, so checks on the exception type never match here.
        source.setException(new FirebaseException(message));
        return source.getTask();
    }

    private void notifyListeners() {
        // Listeners run at once on the calling thread; the real service posts them to the main
        // thread.
        for (AuthStateListener l : new ArrayList<>(listeners)) l.onAuthStateChanged(this);
    }
}
