/*
 * Validates the phone number and SMS code, sends and checks codes through AccountRequest, and
 * drives a 120-second resend countdown that calls view.showCountdown once per second. A successful
 * send sets codeSent and starts the timer; while countingDown is true, further send requests are
 * dropped. A successful check opens SetPasswordActivity in register or reset mode according to the
 * task. Both a failure callback and a false return from AccountRequest dismiss the loading dialog
 * and show the no-network toast.
 */
package com.veltevio.cloudmachine.phoneregister;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.dialog.CommonDialogs.DialogConfig;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.proto.AccountProto.AccountResponse;
import com.veltevio.cloudmachine.request3.AccountRequest;
import com.veltevio.cloudmachine.setpassword.SetPasswordActivity;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.PasswordValidator;
import com.veltevio.cloudmachine.util.ToastUtil2;

public class RegisterPresenter implements RegisterContract.Presenter {

    /**
     * Set to true by startCountdown. Cleared by onFinish or cancelCountdown.
     */
    private boolean countingDown;
    /**
     * Set on the first successful send and never cleared. hasSentCode reports this flag, not
     * the timer.
     */
    private boolean codeSent;
    private CountDownTimer countDownTimer;
    private RegisterContract.View2 view;
    /**
     * Holds the wall-clock milliseconds of the last successful send, or -1 before any send.
     */
    private long lastRequestTime = -1;

    public RegisterPresenter(RegisterContract.View2 view) {
        this.view = view;
    }

    @Override
    public void requestSmsCode(boolean register, String phoneNum, final int smsTask) {
        // Returns silently, with no toast, while a countdown is running.
        if (countingDown) {
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil2.show(R.string.account_error_for_phone_empty);
            return;
        }
        if (!PasswordValidator.isPhoneNumber(phoneNum)) {
            ToastUtil2.show(R.string.account_error_for_phone_error);
            return;
        }
        DialogManager.getInstance().showLoading("请求验证码...");
        // A false return is handled like a network failure, so the loading dialog is never left
        // showing.
        if (!AccountRequest.sendSmsCode(phoneNum, smsTask, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                DialogManager.getInstance().dismissLoading();
                AccountResponse accountResponse = (AccountResponse) response.data;
                // A response code of 0 means the code was sent.
                if (accountResponse.getCode() == 0) {
                    lastRequestTime = System.currentTimeMillis();
                    ToastUtil2.show(R.string.common_request_success);
                    codeSent = true;
                    startCountdown();
                } else {
                    // 1003: the phone number is already registered
                    if (accountResponse.getCode() == 1003 && register) {
                        if(view.getRegisterType() == 1) {
                            showAccountExistsDialog(phoneNum);
                        }
                    } else {
                        if (TextUtils.isEmpty(accountResponse.getErrorMsg())) {
                            ToastUtil2.show(AppContext.getContext().getString(R.string.account_error_for_request_sms_code_other_failed, accountResponse.getCode()));
                        } else {
                            ToastUtil2.show(accountResponse.getErrorMsg());
                        }
                    }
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
     * Confirming returns RESULT_OK with the phone number to the caller, stops the countdown and
     * finishes the activity. Cancelling only closes the dialog.
     */
    public void showAccountExistsDialog(final String phone) {
        DialogConfig config = new DialogConfig();
        config.title = AppContext.getContext().getString(R.string.common_tips);
        config.message = AppContext.getContext().getString(R.string.account_error_for_phone_has_register);
        config.cancelText = AppContext.getContext().getString(R.string.common_cancel);
        config.confirmText = AppContext.getContext().getString(R.string.common_confirm);
        config.cancelable = false;
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be an Activity for this cast to succeed.
                Activity activity = (Activity) view.getContext();
                Intent intent = new Intent();
                intent.putExtra("request_data_key", phone);
                activity.setResult(Activity.RESULT_OK, intent);
                cancelCountdown();
                activity.finish();
            }
        };
        DialogManager.getInstance().show(100001, config);
    }

    @Override
    public void verifySmsCode(boolean register, final String phoneNum, final String verifySmsCode, final int smsTask) {
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil2.show(R.string.account_error_for_phone_empty);
            return;
        }
        if (!PasswordValidator.isPhoneNumber(phoneNum)) {
            ToastUtil2.show(R.string.account_error_for_phone_error);
            return;
        }
        if (TextUtils.isEmpty(verifySmsCode)) {
            ToastUtil2.show(R.string.account_error_for_verification_empty);
            return;
        }
        // Codes longer than 8 characters are rejected using the same message as an empty code.
        if (verifySmsCode.length() > 8) {
            ToastUtil2.show(R.string.account_error_for_verification_empty);
            return;
        }
        DialogManager.getInstance().showLoading("验证码验证");
        if (!AccountRequest.checkSmsCode(phoneNum, verifySmsCode, smsTask, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                DialogManager.getInstance().dismissLoading();
                AccountResponse accountResponse = (AccountResponse) response.data;
                if (accountResponse.getCode() == 0) {
                    ToastUtil2.show(R.string.account_verify_sms_code_success);
                    // Task 101 opens the register screen and task 103 the reset screen. Any other
                    // task opens nothing, but the countdown is still cancelled.
                    if (smsTask == 101) {
                        SetPasswordActivity.launchRegister((Activity) view.getContext(), phoneNum, verifySmsCode);
                    } else if (smsTask == 103) {
                        SetPasswordActivity.launchReset((Activity) view.getContext(), phoneNum, verifySmsCode);
                    }
                    cancelCountdown();
                } else if (accountResponse.getCode() == 1003 && smsTask == 101) {
                    if(view.getRegisterType() == 1) {
                        showAccountExistsDialog(phoneNum);
                    }
                } else {
                    view.showError(accountResponse);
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
     * The timer is created once and reused, so a later send restarts the same 120-second timer.
     * Every register type gets 120 seconds. Ticks arrive every 1000 ms and the seconds are
     * truncated, so 119500 ms remaining shows as 119.
     */
    private synchronized void startCountdown() {
        if (countDownTimer == null) {
            long countdownTime = 120;
            if (view.getRegisterType() == 1) {
                countdownTime = 120;
            } else if (view.getRegisterType() == 2) {
                countdownTime = 120;
            }
            countDownTimer = new CountDownTimer(countdownTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    view.showCountdown((int) (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Guards against resetting the view a second time if the countdown was already
                    // cleared.
                    if (countingDown) {
                        view.resetCountdown();
                        countingDown = false;
                    }
                }
            };
        }
        // The flag is set before start() so that a second send request arriving during the
        // countdown is blocked.
        countingDown = true;
        countDownTimer.start();
    }

    @Override
    public boolean hasSentCode() {
        // Reports the sticky codeSent flag rather than countingDown, so Back still asks for
        // confirmation after the countdown ends.
        return codeSent;
    }

    @Override
    public void cancelCountdown() {
        // Does nothing if no code was ever sent. Otherwise it stops the timer and resets the view
        // label, even if the timer had already finished.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            view.resetCountdown();
            countingDown = false;
        }
    }

}
