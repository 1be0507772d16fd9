/*
 * WrapperLoginActivity checks itself against this interface after storing the session, and calls
 * getAllData instead of finishing.
 */
package login;

import objects.AccountUser;

/**
 * Implemented by the app's login screen: called once the user is signed in, to load the user's
 * data.
 */
public interface LoginCompleteListener {

    void getAllData(AccountUser accountUser);
}
