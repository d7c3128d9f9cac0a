/*
 * Defines the contract between the phone-binding presenter and its screen. The presenter takes the
 * user's number and SMS code through five numbered steps and runs a resend countdown. The view
 * shows server errors and countdown seconds, and supplies its Activity.
 */
package com.veltevio.cloudmachine.bindphone;

import android.app.Activity;

import com.veltevio.cloudmachine.proto.AccountProto;

public interface BindPhoneContract {

    interface Presenter {

        /**
         * 1.发送换绑需要发送的验证码
         */
        void requestBindCode(String number);

        /**
         * 2.发送校验手机号验证码
         */
        void requestConfirmCode(String number);

        /**
         * 3.确认手机号码，
         */
        void confirmPhoneNumber(String number);

        /**
         * 4.校验换绑需要发送的短信验证码
         */
        void verifyBindCode(String number, String code);

        /**
         * 5.提交绑定信息
         */
        void submitBindPhone(String number, String code);

        /**
         * 获取验证码成功之后，开始倒计时
         */
        void startCountdown();

        /**
         * 取消倒计时
         */
        void cancelCountdown();
    }

    interface View2 {

        /**
         * The presenter calls this only for an error response whose message text is empty.
         */
        void showResponseError(AccountProto.AccountResponse proto);

        /**
         * Receives whole seconds left, counting down from the presenter's countdown length.
         */
        void updateCountdown(int second);

        void resetCountdownView();

        Activity getActivity();
    }
}
