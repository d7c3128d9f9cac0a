/*
 * Splits the phone sign-up flow into two roles. The presenter validates input, calls the account
 * service and runs the resend countdown. The view redraws that countdown, shows server errors and
 * supplies the register type and an Activity context.
 */
package com.veltevio.cloudmachine.phoneregister;

import android.content.Context;

import com.veltevio.cloudmachine.proto.AccountProto.AccountResponse;

public interface RegisterContract {

    interface Presenter {
        void requestSmsCode(boolean register, String phoneNum, int smsTask);

        void verifySmsCode(boolean register, String phoneNum, String verifySmsCode, int smsTask);

        boolean hasSentCode();

        void cancelCountdown();
    }

    interface View2 {
        void showCountdown(int second);

        void showError(AccountResponse accountResponse);

        void resetCountdown();

        int getRegisterType();
        Context getContext();
    }
}
