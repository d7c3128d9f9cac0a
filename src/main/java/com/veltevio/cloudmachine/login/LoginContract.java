/*
 * Pairs the login screen with its presenter; the view interface declares no methods.
 */
package com.veltevio.cloudmachine.login;

public interface LoginContract {
    interface LoginView {

    }

    interface Presenter {
        void login(String userId, String password);
    }
}
