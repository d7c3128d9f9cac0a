package com.veltevio.cloudmachine.login;

/**
 * The result of a login that LoginManager.login / addCallback waits for: code 0 when the user is
 * logged in, otherwise the user state that ended it (2: the login screen was left without logging in).
 */
public interface LoginCallback {
    void onResult(int code, int detail);
}
