/*
 * Runs the SMS-verified phone binding and phone change screens. It checks the number and code
 * locally, shows a loading dialog, calls the account SMS endpoints and routes the result. Sending
 * a code either opens the code-entry page or starts a resend countdown, depending on which page is
 * on top. Verifying a code either leads on to binding a new number or, on the final submit, stores
 * the number, refreshes account state and reports it to PhoneBindManager. Every failed request
 * goes through one error handler, which can log the user out and offer a new login.
 */
package com.veltevio.cloudmachine.bindpresenter;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.bindgate.PhoneBindManager;
import com.veltevio.cloudmachine.bindphone.BindPhoneContract;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.request3.AccountRequest;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.PasswordValidator;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.phonebind.BindPhoneActivity;
import com.veltevio.cloudmachine.phonebind.VerifyCodeBindActivity;

public class BindPhonePresenter implements BindPhoneContract.Presenter {

    private final String tag = "BindPhonePresenter";

    /**
     * 120 seconds. startCountdown multiplies this by 1000, giving a timer of 120000 ms.
     */
    protected final int countdownSeconds = 2 * 60;

    private BindPhoneContract.View2 view;

    /**
     * Non-null only while a countdown runs. startCountdown will not start a second timer while
     * this is set, and onFinish or cancelCountdown clear it.
     */
    private CountDownTimer countDownTimer;

    public BindPhonePresenter(BindPhoneContract.View2 view) {
        this.view = view;
    }

    @Override
    public void requestBindCode(String phone) {
        // sendSmsRequest maps type 1 to the 105 SMS kind, as it does every type other than 2.
        sendSmsRequest(phone, 1);
    }

    @Override
    public void requestConfirmCode(String phone) {
        // Type 2 is the only type that sendSmsRequest maps to the 102 kind.
        sendSmsRequest(phone, 2);
    }

    @Override
    public void confirmPhoneNumber(final String phone) {//确认手机号码

        // The checks run in order and stop at the first failure, each with its own toast. So no
        // dialog appears for an empty or badly formed number.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil2.show(R.string.account_error_for_phone_empty);
        } else if (!PasswordValidator.isPhoneNumber(phone)) {
            ToastUtil2.show(R.string.account_phone_format_error);
        } else {

            CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
            config.title = "确认手机号码";
            config.message = String.format("我们将发送验证码短信到这个号码：%s", phone);
            config.confirmText = AppContext.topActivity().getResources().getString(R.string.common_ok);
            config.cancelText = AppContext.topActivity().getResources().getString(R.string.common_cancel);
            config.confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Runs only when the user confirms. Cancelling the dialog sends nothing.
                    sendSmsRequest(phone, 2);
                }
            };

            DialogManager.getInstance().show(100001, config);
        }
    }

    @Override
    public void verifyBindCode(String phone, String code) {
        // Type 3 verifies with the 105 kind and, on success, leads on to the bind page. Type 4 in
        // submitBindPhone uses 102 and completes the binding.
        checkSmsCode(phone, code, 3);
    }

    @Override
    public void submitBindPhone(String phone, String code) {
        checkSmsCode(phone, code, 4);
    }


    @Override
    public void cancelCountdown() {

        if (countDownTimer != null) {
            Logger.debug(tag, "cancel");
            // Cancelling stops any further onTick and onFinish calls, so the countdown view is not
            // reset here.
            countDownTimer.cancel();
            // Cleared so that the next startCountdown can create a fresh timer.
            countDownTimer = null;
        }
    }


    private void sendSmsRequest(final String tel, int type) {//发送短信验证码

        // Every exit path below dismisses this dialog: success, failure, and a request that was
        // never sent.
        DialogManager.getInstance().showLoading("请求验证码...");

        // Type 2 sends the 102 kind and every other type sends 105. The boolean tells whether the
        // request was handed to the network at all.
        final boolean result = AccountRequest.sendSmsCode(tel, type == 2 ? 102 : 105, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                DialogManager.getInstance().dismissLoading();

                AccountProto.AccountResponse proto = (AccountProto.AccountResponse) response.data;

                if (proto != null && !TextUtils.isEmpty(proto.getErrorMsg())) {
                    Logger.debug(tag, "requestSmsCode : errorMsg : " + proto.getErrorMsg());
                }

                // A null body or a non-zero code is passed to onFailure. That closes the loading
                // dialog again and shows the error.
                if (proto != null && proto.getCode() == 0) {
                    ToastUtil2.show(R.string.common_request_success);

                    // On the bind page, the next step is a separate code-entry page for this
                    // number. On any other page the same screen keeps its code field, and only the
                    // resend countdown starts.
                    if (AppNavigator.getTopActivity() instanceof BindPhoneActivity) {
                        VerifyCodeBindActivity.start(view.getActivity(), tel);
                    } else {
                        startCountdown();
                    }
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                DialogManager.getInstance().dismissLoading();
                handleRequestError(response);
            }

            @Override
            public void onProgress(int progress, int total) {

            }
        });

        // False means no callback will run, so the loading dialog has to be closed here.
        if (!result) {
            DialogManager.getInstance().dismissLoading();
            ToastUtil2.show(R.string.common_no_net);
        }
    }

    private void checkSmsCode(final String tel, final String smsCode, final int type) {

        // Checking stops at the first failure. A code passes only with 6 to 8 characters, so
        // "12345" is rejected and "123456" goes on to the server.
        if (TextUtils.isEmpty(tel)) {
            ToastUtil2.show(R.string.account_error_for_phone_empty);
        } else if (!PasswordValidator.isPhoneNumber(tel)) {
            ToastUtil2.show(R.string.account_phone_format_error);
        } else if (TextUtils.isEmpty(smsCode)) {
            ToastUtil2.show("验证码不能为空");
        } else if (smsCode.length() < 6 || smsCode.length() > 8) {
            ToastUtil2.show("验证码错误");
        } else {
            DialogManager.getInstance().showLoading("验证码验证");

            final boolean result = AccountRequest.checkSmsCode(
                    tel,
                    smsCode,
                    type == 4 ? 102 : 105,//4:新手机，验证成功后提交新手机号。3:原手机，验证成功后跳转验证新手机。
                    new NetCallback() {

                        @Override
                        public void onSuccess(Response response) {

                            DialogManager.getInstance().dismissLoading();

                            AccountProto.AccountResponse proto = (AccountProto.AccountResponse) response.data;
                            // Only code 0 counts as verified. Anything else goes through onFailure
                            // and the shared error handler.
                            if (proto.getCode() == 0) {

                                ToastUtil2.show(R.string.account_verify_sms_code_success);

                                if (type == 4) {
                                    // The new number is written before the session is cleared.
                                    // After that, fetchYunBi runs and listeners are told of user
                                    // state 3. The bind flow's callback then receives the number
                                    // and the success dialog appears.
                                    UserSession.getInstance().setPhone(tel);

                                    UserSession.clear();
                                    com.veltevio.cloudmachine.cache.LoginManager.fetchYunBi(null, false, false);
                                    LoginManager.getInstance().notifyUserState(3);

                                    PhoneBindManager.getInstance().finishWithPhone(tel);
                                    showBindSuccess();
                                } else {
                                    // Verifying the old number closes the current page and opens
                                    // the bind page for the new one. The finishing Activity still
                                    // serves as the context for the start call.
                                    view.getActivity().finish();

                                    BindPhoneActivity.start(view.getActivity());
                                }
                            } else {
                                onFailure(response);
                            }
                        }

                        @Override
                        public void onFailure(Response response) {
                            DialogManager.getInstance().dismissLoading();
                            handleRequestError(response);
                        }

                        @Override
                        public void onProgress(int progress, int total) {

                        }
                    });

            if (!result) {
                DialogManager.getInstance().dismissLoading();
                ToastUtil2.show(R.string.common_no_net);
            }
        }
    }


    /**
     * 开始发送验证码后倒计时
     */
    @Override
    public synchronized void startCountdown() {

        // Because the method is synchronized, two callers cannot both pass this null check and
        // each create a timer.
        if (countDownTimer == null) {

            countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisecond) {
                    // Integer division drops the fraction, so 119600 ms left shows as 119 seconds.
                    int second = (int) (millisecond / 1000);
                    view.updateCountdown(second);
                }

                @Override
                public void onFinish() {
                    view.resetCountdownView();

                    // Cleared so a later send can start a new countdown. Until then, repeated
                    // starts only log.
                    countDownTimer = null;
                }
            };

            countDownTimer.start();
        } else {
            Logger.debug(tag, "倒计时正在进行中");
        }
    }


    private void showBindSuccess() {
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.title = AppContext.topActivity().getResources().getString(R.string.common_tips);
        config.message = "绑定成功";
        config.cancelable = true;
        config.showCloseButton = false;
        config.confirmText = AppContext.topActivity().getResources().getString(R.string.common_ok);
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The view may have no Activity by the time the dialog is confirmed, so finish
                // runs only when one is returned.
                if (view.getActivity() != null) {
                    view.getActivity().finish();
                }

            }
        };

        DialogManager.getInstance().show(100001, config);
    }

    /**
     * 处理网络请求错误
     */
    private void handleRequestError(Response response) {
        Logger.debug(tag, "获取数据失败，ErrorCode：" + response.code);

        // Transport-level codes on the response are checked first. Only other codes look at the
        // account error code inside the body.
        switch (response.code) { //优先处理特别的网络错误
            case NetManager.CODE_LOGIN_EXPIRED://过期
                showSessionExpired();
                break;
            case NetManager.CODE_NO_NETWORK://无网络
                ToastUtil2.show(AppContext.getContext().getString(R.string.common_no_net));
                break;
            default: { //一般的网络错误根据返回码显示
                AccountProto.AccountResponse proto = (AccountProto.AccountResponse) response.data;
                if (proto != null) {
                    switch (proto.getCode()) {
                        // These two account codes are handled like an expired login, and return
                        // skips the rest of the handler.
                        case 1004:
                        case 1032:
                            showSessionExpired();
                            return;

                        default:
                            // With no message text, the view decides how to present the raw
                            // response. Otherwise the server's own message is shown as a toast.
                            if (TextUtils.isEmpty(proto.getErrorMsg())) {
                                view.showResponseError(proto);
                            } else {
                                ToastUtil2.show(proto.getErrorMsg());
                            }
                            break;
                    }

                } else {
                    // A failure with no parsed body is reported to the user as a network problem.
                    Logger.debug(tag, "proto is null");
                    ToastUtil2.show(R.string.common_no_net);
                }
            }
        }
    }

    private void showSessionExpired() {
        // The user is logged out before the dialog appears, so both buttons lead on with no
        // session.
        UserSession.logout();

        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.showCloseButton = false;
        config.title = AppContext.getContext().getString(R.string.common_tips);
        config.message = AppContext.getContext().getString(R.string.common_expire_msg);
        config.showCloseButton = false;
        config.cancelText = AppContext.getContext().getString(R.string.common_cancel);
        config.confirmText = AppContext.getContext().getString(R.string.status_no_data_button);

        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm waits for the next login result before opening the login page. Cancel
                // opens it at once.
                LoginManager.getInstance().addCallback(new LoginCallback() {
                    @Override
                    public void onResult(int errorCode, int unreadInfoCount) {

                        AppNavigator.openLogin();
                    }
                });
            }
        };

        config.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openLogin();
            }
        };

        DialogManager.getInstance().show(100001, config);
    }

}
