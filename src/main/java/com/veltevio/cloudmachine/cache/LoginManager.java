/*
 * Drives the account login sequence: loginWithKey fetches a token for the uin and stores it, login
 * sends the credentials and saves the returned user, and fetchYunBi loads cloud info, reporting
 * success to the caller only after that last step. Failures at each stage end in
 * LoginCallback.onFailure with either the server code or a local code (1004 for missing user info,
 * 1005 for a missing token or an unsent request). Server-side login errors become toasts through
 * showLoginError, which may also clear stored credentials.
 */
package com.veltevio.cloudmachine.cache;

import android.text.TextUtils;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.request3.AccountRequest;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.log.Logger;

public class LoginManager {
    /**
     * Callback for the whole chain; onSuccess fires only from fetchYunBi, so a login is not
     * reported complete until cloud info is saved.
     */
    public static interface LoginCallback {
        void onSuccess();
        void onFailure(int errorCode);
    }

    /**
     * Tokens are looked up in UserSession by uin, the same key saveCredentials writes under.
     */
    public static String getCredential(String uin) {
        return UserSession.getInstance().get(uin);
    }
    public static void saveCredentials(String uin, String token) {
        UserSession.getInstance().save(uin, token);
    }

    /**
     * Returns sendUinQuery's result; on success the token from the response is saved under the uin
     * before login is tried with it, and a null token fails with 1005 instead.
     */
    public static boolean loginWithKey(final String uin, final String key, final LoginCallback callback) {
        return AccountRequest.sendUinQuery(uin, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                AccountProto.AccountResponse accountResponse = (AccountProto.AccountResponse) response.data;
                String credential = accountResponse.getUserInfo().getToken();
                if (credential != null) {
                    saveCredentials(uin, credential);
                    login(uin, key, credential, callback);
                } else {
                    handleLoginFailure(callback, 1005);
                }
            }

            @Override
            public void onFailure(Response response) {
                handleLoginFailure(callback, response.code);
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        });
    }

    /**
     * Every failure routed here clears the session token and shows the generic no-network toast
     * whatever the code; callback may be null.
     */
    private static void handleLoginFailure(LoginCallback callback, int errorCode) {
        UserSession.getInstance().setToken("");
        ToastUtil2.show(R.string.common_no_net);
        if (callback != null) {
            callback.onFailure(errorCode);
        }
    }

    /**
     * Code 0 with user info saves the user, remembers uin as LAST_USER_ID and chains into
     * fetchYunBi with error toasts on and fromLogin true; code 0 without user info fails with
     * 1004. A non-zero code shows a specific message and passes that code on, leaving the token in
     * place because handleLoginFailure is not used on that path.
     */
    public static boolean login(final String uin, final String key, String creditial, final LoginCallback callback) {
        return AccountRequest.sendLogin(uin, key, creditial, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                AccountProto.AccountResponse accountResponse = (AccountProto.AccountResponse) response.data;
                if (accountResponse.getCode() == 0) {
                    if (accountResponse.getUserInfo() == null) {
                        handleLoginFailure(callback, 1004);
                    } else {
                        UserSession.saveUser(accountResponse.getUserInfo(), uin);
                        PreferenceHelper.putString("LAST_USER_ID", uin);
                        fetchYunBi(callback);
                    }
                } else {
                    showLoginError(accountResponse.getCode(), uin, accountResponse.getErrorMsg());
                    if (callback != null) {
                        callback.onFailure(accountResponse.getCode());
                    }
                }
            }

            @Override
            public void onFailure(Response response) {
                Logger.log("LoginManager", "requestLogin, result.mErrorCode = " + response.code);
                handleLoginFailure(callback, response.code);
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        });
    }

    /**
     * 获取云币数量
     *
     * @param showErrorTip 是否显示错误提示
     * @param fromLogin    是否是登录动作
     */
    public static void fetchYunBi(final LoginCallback callback, final boolean showErrorTip, final boolean fromLogin) {
        // Success needs code 0 and type 14; the cloud info is saved before callback.onSuccess, and
        // the login package's manager is then told state 1 after a login or 3 otherwise. If
        // sendAccountInfo returns false the request never went out, and the caller gets 1005.
        if (!AccountRequest.sendAccountInfo(new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                AccountProto.AccountResponse accountResponse = (AccountProto.AccountResponse) response.data;
                if (accountResponse.getCode() == 0 && accountResponse.getType() == 14) {
                    AccountProto.CloudInfo cloudInfo = accountResponse.getCloudInfo();
                    // With code 0 and type 14 but null cloud info, neither branch runs, so no
                    // callback or state notification happens.
                    if (cloudInfo != null) {
                        UserSession.saveCloudInfo(cloudInfo);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        if (fromLogin) {
                            com.veltevio.cloudmachine.login.LoginManager.getInstance().notifyUserState(1);
                        } else {
                            com.veltevio.cloudmachine.login.LoginManager.getInstance().notifyUserState(3);
                        }
                    }
                } else {
                    // This branch also covers code 0 with another type; the callback gets the
                    // account response code, which is 0 in that case, while the log shows the
                    // transport code.
                    Logger.log("LoginManager", "requestYunBi result.mErrorCode" + response.code);
                    if (showErrorTip) {
                        ToastUtil2.show(R.string.common_no_net);
                    }
                    if (callback != null) {
                        callback.onFailure(accountResponse.getCode());
                    }
                }
            }

            @Override
            public void onFailure(Response response) {
                Logger.log("LoginManager", "requestYunBi onFailure result.mErrorCode" + response.code);
                if (showErrorTip) {
                    ToastUtil2.show(R.string.common_no_net);
                }
                if (callback != null) {
                    callback.onFailure(response.code);
                }
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        })) {
            if (showErrorTip) {
                ToastUtil2.show(R.string.common_no_net);
            }
            if (callback != null) {
                callback.onFailure(1005);
            }
        }
    }

    /**
     * Login path: error toasts are shown and state 1 is sent on success.
     */
    private static void fetchYunBi(LoginCallback callback) {
        fetchYunBi(callback, true, true);
    }

    /**
     * A non-empty server message always wins over the mapped text. For example, code 1040 with an
     * empty desc matches no case and shows 登录失败(1040). Two codes also change stored state: 1026
     * blanks the saved token for this uin, and 1028 logs the session out.
     */
    private static void showLoginError(int errorCode, String uin, String desc) {
        String tip = "";
        switch (errorCode) {
            case 1001: {
                tip = "用户名已存在";
                break;
            }
            case 1002: {
                tip = "验证码有误，请重新填写";
                break;
            }
            case 1003: {
                tip = "该手机号码已被绑定";
                break;
            }
            case 1004: {
                tip = "登录状态失效，请重新登录";
                break;
            }
            case 1005: {
                tip = "昵称含有非法字符，请重新填写";
                break;
            }
            case 1006: {
                tip = "昵称重复，请重新填写";
                break;
            }
            case 1026: {
                UserSession.getInstance().save(uin, "");
                tip = "密码有误，请重新填写";
                break;
            }
            case 1027: {
                tip = "验证码有误，请重新填写";
                break;
            }
            case 1028: {
                UserSession.logout();
                tip = "账号不存在，请重新填写";
                break;
            }
            case 1029: {
                tip = "账号已被冻结，请联系客服";
                break;
            }
            case 1030: {
                tip = "登录被限制，请联系客服";
                break;
            }
            case 1031: {
                tip = "账号有误，请联系客服";
                break;
            }
            case 1032: {
                tip = "登录状态已过期，请重新登录";
                break;
            }
            case 1033: {
                tip = "设备被限制登录，请联系客服";
                break;
            }
            // 1034 keeps tip empty, so without desc the toast is given an empty string.
            case 1034: {
                break;
            }
            case 1999: {
                tip = "网络异常，请稍后再试";
                break;
            }
            case 1998: {
                tip = "网络异常，请稍后再试";
                break;
            }
            default: {
                tip = "登录失败(" + errorCode + ")";
                break;
            }
        }
        if (!TextUtils.isEmpty(desc)) {
            ToastUtil2.show(desc);
        } else {
            ToastUtil2.show(tip);
        }
    }
}
