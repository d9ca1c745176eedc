// Stand-in for the Facebook login SDK, which can't be had here: the app never signs in with
// Facebook, so logging out has no session to end.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
