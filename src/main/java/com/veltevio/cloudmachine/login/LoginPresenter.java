/*
 * Validates the login form, then starts the login through the cache LoginManager and shows a
 * loading dialog while it runs. One callback, created in the constructor, is shared by all login
 * attempts. On success it shows a toast, passes state 0 to the login package's LoginManager and
 * closes the dialog. On failure it only logs and closes the dialog.
 */
package com.veltevio.cloudmachine.login;

import android.text.TextUtils;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.cache.LoginManager;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.PasswordValidator;
import com.veltevio.cloudmachine.util.ToastUtil2;

public class LoginPresenter implements LoginContract.Presenter {

    public LoginContract.LoginView view;
    private LoginManager.LoginCallback callback;

    public LoginPresenter(LoginContract.LoginView view) {
        this.view = view;

        callback = new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                Logger.log("LoginPresenter", "登录成功");
                ToastUtil2.show(R.string.login_success);
                com.veltevio.cloudmachine.login.LoginManager.getInstance().notifyUserState(0);
                DialogManager.getInstance().dismissLoading();
            }

            @Override
            public void onFailure(int errorCode) {
                Logger.log("LoginPresenter", "登录失败，errorCode : " + errorCode);
                DialogManager.getInstance().dismissLoading();
            }
        };
    }

    @Override
    public void login(String userId, String password) {
        // Leading and trailing spaces are dropped before every check, so "  abc  " is validated as
        // "abc".
        userId = userId.trim();
        password = password.trim();
        // Looked up before validation; a stored credential selects the first login path below,
        // otherwise the key-based path runs.
        String m1Pwd = LoginManager.getCredential(userId);
        // 对账号密码做输入验证
        if (TextUtils.isEmpty(userId)) {
            ToastUtil2.show(R.string.login_error_for_account_empty);
        } else if (!PasswordValidator.isPhoneNumber(userId) && !PasswordValidator.isAccountName(userId)) {
            ToastUtil2.show(R.string.login_error_for_account_error);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil2.show(R.string.login_error_for_password_empty);
        } else if (password.length() < 6 || password.length() > 16) {
            ToastUtil2.show(AppContext.getContext().getString(R.string.login_error_for_password_error));

        } else if (!TextUtils.isEmpty(m1Pwd)) {
            DialogManager.getInstance().showLoading(AppContext.getContext().getString(R.string.logining));
            // A false return means the request was not sent, so the dialog is closed here and a
            // no-network toast is shown; otherwise the callback closes it.
            if (!LoginManager.login(userId, password, m1Pwd, callback)) {
                DialogManager.getInstance().dismissLoading();
                ToastUtil2.show(R.string.common_no_net);
            }
        } else {
            DialogManager.getInstance().showLoading(AppContext.getContext().getString(R.string.logining));
            Logger.log("LoginPresenter", "salt is null.be ready to request salt");
            if (!LoginManager.loginWithKey(userId, password, callback)) {
                DialogManager.getInstance().dismissLoading();
                ToastUtil2.show(R.string.common_no_net);
            }
        }


    }

}
