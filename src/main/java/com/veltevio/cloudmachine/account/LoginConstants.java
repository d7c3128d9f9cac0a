package com.veltevio.cloudmachine.account;

/**
 * The login screen as the router opens it for another component (user.LoginManager.login).
 */
public class LoginConstants {
    public static final String loginRoute = "com.veltevio.cloudmachine.login.AccountNavigator";
}
