package com.veltevio.cloudmachine.login;

/**
 * Hears the user state that login.LoginManager dispatches: 1 logged in, 2 logged out (or the login
 * screen left without logging in), 3 the user's info changed.
 */
public interface UserStateListener {
    void onUserStateChange(int state);
}
