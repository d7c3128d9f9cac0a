package com.veltevio.cloudmachine.session;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import com.google.protobuf.InvalidProtocolBufferException;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.proto.AccountProto;

/**
 * The logged-in user: the profile the account server returned at login (uid, key/token, nick name,
 * avatar, phone), the account name it was logged in with and its cloud info, kept in the preferences
 * so that it outlives the process. Also keeps the login credential of each account name.
 */
public class UserSession {
    private static final String KEY_USER = "session_user";
    private static final String KEY_ACCOUNT = "session_account";
    private static final String KEY_CLOUD_INFO = "session_cloud_info";
    private static final String KEY_CREDENTIAL = "session_credential_";

    private static UserSession instance;

    private AccountProto.UserProfile user;
    private String account = "";
    private AccountProto.CloudInfo cloudInfo;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            instance.load();
        }
        return instance;
    }

    /**
     * Reads the session kept by the last run (AppContext must be set up).
     */
    public static void init(Application application) {
        getInstance().load();
    }

    public static boolean isLoggedIn() {
        AccountProto.UserProfile user = getInstance().user;
        return user != null && user.getUid() != 0 && !TextUtils.isEmpty(user.getToken());
    }

    /**
     * The logged-in user's profile; an empty one when nobody has logged in.
     */
    public static AccountProto.UserProfile getUser() {
        AccountProto.UserProfile user = getInstance().user;
        return user == null ? AccountProto.UserProfile.getDefaultInstance() : user;
    }

    /**
     * Keeps the profile a login or registration returned, with the account name it was made for.
     */
    public static void saveUser(AccountProto.UserProfile profile, String account) {
        UserSession session = getInstance();
        session.user = profile;
        session.account = account == null ? "" : account;
        session.store();
    }

    public static void saveCloudInfo(AccountProto.CloudInfo cloudInfo) {
        UserSession session = getInstance();
        session.cloudInfo = cloudInfo;
        PreferenceHelper.putString(KEY_CLOUD_INFO, encode(cloudInfo));
    }

    /**
     * Drops the cloud info kept with the session (fetched again by the next account info request);
     * the user stays logged in.
     */
    public static void clear() {
        getInstance().cloudInfo = null;
        PreferenceHelper.remove(KEY_CLOUD_INFO);
    }

    /**
     * Ends the session: the user, account name and cloud info are dropped, and if a user was logged
     * in the user state listeners hear 2 (logout). Saved credentials stay.
     */
    public static void logout() {
        boolean wasLoggedIn = isLoggedIn();
        UserSession session = getInstance();
        session.user = null;
        session.account = "";
        session.cloudInfo = null;
        PreferenceHelper.remove(KEY_USER);
        PreferenceHelper.remove(KEY_ACCOUNT);
        PreferenceHelper.remove(KEY_CLOUD_INFO);
        if (wasLoggedIn) {
            LoginManager.getInstance().notifyUserState(2);
        }
    }

    /** The user's id (0 when nobody is logged in). */
    public long getUin() {
        return user == null ? 0 : user.getUid();
    }

    /** The key (token) the account server gave the logged-in user. */
    public String getKey() {
        return user == null ? "" : user.getToken();
    }

    public void setToken(String token) {
        if (user != null) {
            user = user.toBuilder().setToken(token == null ? "" : token).build();
            store();
        }
    }

    public String getPhone() {
        return user == null ? "" : user.getMobile();
    }

    /** The phone just bound to the logged-in user. */
    public void setPhone(String phone) {
        if (user != null) {
            user = user.toBuilder().setMobile(phone == null ? "" : phone).build();
            store();
        }
    }

    /** The account name the session was opened with (a mobile number after registering by mobile). */
    public void updateAccount(String account) {
        this.account = account == null ? "" : account;
        PreferenceHelper.putString(KEY_ACCOUNT, this.account);
    }

    /** The login credential saved for this account name, or "" when none is. */
    public String get(String uin) {
        return PreferenceHelper.getString(KEY_CREDENTIAL + uin, "");
    }

    /** Saves (or, with "", forgets) the login credential of this account name. */
    public void save(String uin, String credential) {
        if (TextUtils.isEmpty(credential)) {
            PreferenceHelper.remove(KEY_CREDENTIAL + uin);
        } else {
            PreferenceHelper.putString(KEY_CREDENTIAL + uin, credential);
        }
    }

    private void load() {
        try {
            String userText = PreferenceHelper.getString(KEY_USER, "");
            user = TextUtils.isEmpty(userText) ? null : AccountProto.UserProfile.parseFrom(decode(userText));
            String cloudText = PreferenceHelper.getString(KEY_CLOUD_INFO, "");
            cloudInfo = TextUtils.isEmpty(cloudText) ? null : AccountProto.CloudInfo.parseFrom(decode(cloudText));
        } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
            Logger.error("UserSession", e);
            user = null;
            cloudInfo = null;
        }
        account = PreferenceHelper.getString(KEY_ACCOUNT, "");
    }

    private void store() {
        if (user == null) {
            PreferenceHelper.remove(KEY_USER);
        } else {
            PreferenceHelper.putString(KEY_USER, encode(user));
        }
        PreferenceHelper.putString(KEY_ACCOUNT, account);
    }

    private static String encode(com.google.protobuf.MessageLite message) {
        return message == null ? "" : Base64.encodeToString(message.toByteArray(), Base64.NO_WRAP);
    }

    private static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
