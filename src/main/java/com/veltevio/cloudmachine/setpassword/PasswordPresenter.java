/*
 * Validates the password form and sends either a registration or a password-change request, then
 * reports back through PasswordCallback. Both submit methods check the fields in the same order:
 * empty, PasswordValidator, then a match with the confirmation. Each stops at the first failure
 * with a toast, and only then shows the loading dialog and sends the request. The loading dialog
 * is dismissed in both network callbacks and also immediately when the send call returns false.
 * Server code 0 counts as success. Any other code is passed to onRequestFailed for the screen to
 * interpret.
 */
package com.veltevio.cloudmachine.setpassword;

import android.text.TextUtils;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.cache.LoginManager;
import com.veltevio.cloudmachine.request3.AccountRequest;
import com.veltevio.cloudmachine.config.ApkDirs;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.PasswordValidator;
import com.veltevio.cloudmachine.util.ToastUtil2;

public class PasswordPresenter {

    private PasswordContract.PasswordCallback callback;

    public PasswordPresenter(PasswordContract.PasswordCallback callback) {
        this.callback = callback;
    }

    /**
     * The user is stored under ref only when mobileNum is empty; otherwise the mobile number is
     * used.
     */
    public void submitRegister(String ref, String password, String confirm, final String mobileNum, final String code) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil2.show(R.string.password_error_for_password_empty);
            return;
        }
        if (!PasswordValidator.isValid(password)) {
            ToastUtil2.show(R.string.password_error_for_password_error);
            return;
        }
        // The empty check above has already ruled out a null password, so a null confirmation
        // fails this match.
        if (!TextUtils.equals(password, confirm)) {
            ToastUtil2.show(R.string.password_error_for_password_again_error);
            return;
        }

        DialogManager.getInstance().showLoading(AppContext.getContext().getString(R.string.editing));
        // A false return means the request was not sent, and it is treated like a network failure.
        if (!AccountRequest.sendRegister(ref, password, mobileNum, code, ApkDirs.channelId,
                new NetCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        DialogManager.getInstance().dismissLoading();
                        AccountProto.AccountResponse accountResponse = (AccountProto.AccountResponse) response.data;
                        if (accountResponse.getCode() == 0) {
                            AccountProto.UserProfile userProfile = accountResponse.getUserInfo();
                            // With no mobile number, the user is saved under ref and ref becomes
                            // LAST_USER_ID. Otherwise the account is updated to the mobile number,
                            // which is used for both the saved user and LAST_USER_ID.
                            if (TextUtils.isEmpty(mobileNum)) {
                                UserSession.saveUser(userProfile, ref);
                                PreferenceHelper.putString("LAST_USER_ID", ref);
                            } else {
                                UserSession.getInstance().updateAccount(mobileNum);
                                UserSession.saveUser(userProfile, mobileNum);
                                PreferenceHelper.putString("LAST_USER_ID", mobileNum);
                            }

                            ToastUtil2.show(R.string.register_success);
                            // The screen is told about the registration only after fetchYunBi
                            // succeeds. If it fails, the session just saved is logged out and the
                            // callback never fires, so the screen stays open. On success the
                            // register_success toast is shown a second time.
                            LoginManager.fetchYunBi(new LoginManager.LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    ToastUtil2.show(R.string.register_success);
                                    // Registration always reports true to the screen.
                                    callback.onPasswordSet(true);
                                }

                                @Override
                                public void onFailure(int code) {
                                    UserSession.logout();
                                }
                            }, true, true);
                        } else {
                            callback.onRequestFailed(accountResponse);
                        }
                    }

                    @Override
                    public void onFailure(Response response) {
                        DialogManager.getInstance().dismissLoading();
                        ToastUtil2.show(R.string.common_no_net);
                    }

                    @Override
                    public void onProgress(int i, int i1) {

                    }
                })) {
            DialogManager.getInstance().dismissLoading();
            ToastUtil2.show(R.string.common_no_net);
        }
    }

    /**
     * When isReainit is true, the old-password check is skipped and original may be empty.
     * Otherwise an empty original stops the request before any network call.
     */
    public void submitChangePassword(final boolean isReainit, final String password, final String confirm, final String original, String mobileNum, String code) {
        if (!isReainit) {
            if (TextUtils.isEmpty(original)) {
                ToastUtil2.show(R.string.password_error_for_old_password_empty);
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil2.show(R.string.password_error_for_password_empty);
            return;
        }
        if (!PasswordValidator.isValid(password)) {
            ToastUtil2.show(R.string.password_error_for_password_error);
            return;
        }
        if (!TextUtils.equals(password, confirm)) {
            ToastUtil2.show(R.string.password_error_for_password_again_error);
            return;
        }

        DialogManager.getInstance().showLoading(AppContext.getContext().getString(R.string.editing));
        // isReainit is passed on to the request as well as back to the callback.
        if (!AccountRequest.sendProfileUpdate(password, original, mobileNum, code, isReainit, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                DialogManager.getInstance().dismissLoading();
                AccountProto.AccountResponse accountResponse = (AccountProto.AccountResponse) response.data;
                if (accountResponse.getCode() == 0) {
                    ToastUtil2.show(R.string.password_success);
                    // A successful change logs out the current session before the screen is
                    // notified.
                    UserSession.logout();
                    callback.onPasswordSet(isReainit);
                } else {
                    callback.onRequestFailed(accountResponse);
                }
            }

            @Override
            public void onFailure(Response response) {
                DialogManager.getInstance().dismissLoading();
                ToastUtil2.show(R.string.common_no_net);
            }

            @Override
            public void onProgress(int code, int id) {

            }
        })) {
            DialogManager.getInstance().dismissLoading();
            ToastUtil2.show(R.string.common_no_net);
        }
    }


}
