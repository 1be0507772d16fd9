// Stand-in for Firebase Authentication's AuthResult: what a sign-in Task of FirebaseAuth yields.
package com.google.firebase.auth;

public interface AuthResult {
    /**
     * The real interface also has getAdditionalUserInfo and getCredential.
     */
    FirebaseUser getUser();
}
