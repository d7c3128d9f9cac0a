package com.veltevio.cloudmachine.util;

import java.util.regex.Pattern;

/**
 * Input rules for account sign-in: mobile numbers (11 digits starting with 1), account names, and
 * passwords of 6 to 16 characters.
 */
public class PasswordValidator {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9_]{4,20}");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isAccountName(String text) {
        return text != null && ACCOUNT.matcher(text).matches();
    }

    public static boolean isValid(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }
}
