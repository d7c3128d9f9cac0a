/*
 * Base for account screens that turns failed AccountResponse codes into user messages and reacts
 * to login state. It registers with LoginManager in onCreate and unregisters in onDestroy, so it
 * only hears user-state changes while it is alive. handleErrorCode maps known codes to fixed
 * toasts and expired-login codes to a logout dialog. Other codes fall back to the server's
 * message, or to a generic message that carries the code. When state 1 arrives, the screen uploads
 * the push registration id if there is one and finishes. SetPasswordActivity reaches
 * handleErrorCode through its onRequestFailed callback.
 */
package com.veltevio.cloudmachine.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.login.UserStateListener;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.StringUtil;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.request.NameRequests;
import com.umeng.message.PushAgent;

/**
 * Activity基类
 *
 */
public abstract class BaseAccountActivity extends BaseActivity implements UserStateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().addListener(this);
    }

    /**
     * A null response is ignored and shows nothing.
     */
    protected void handleErrorCode(AccountProto.AccountResponse resp) {
        if (resp != null) {
            switch (resp.getCode()) {
                case 1001:
                    ToastUtil2.show("星帆号已存在");
                    break;
                case 1002:
                    ToastUtil2.show("验证码错误，请重试");
                    break;
                // Codes 1004 and 1032 both lead to the expired-login dialog.
                case 1004:
                case 1032:
                    showLoginExpiredDialog();
                    break;
                // Code 1028 shows the informational dialog built by resetCountdown rather than a
                // toast.
                case 1028:
                    resetCountdown();
                    break;
                case 1029:
                    ToastUtil2.show("注册失败，帐号被冻结");
                    break;
                case 1030:
                    ToastUtil2.show("注册失败，IP被限制");
                    break;
                case 1031:
                    ToastUtil2.show("注册失败，此号已被封");
                    break;
                case 1033:
                    ToastUtil2.show("注册失败，设备被限制");
                    break;
                case 1101:
                    ToastUtil2.show("当日验证码申请已达到上限，请明日再试");
                    break;
                default:
                    // Unknown codes prefer the server's own message. For example, code 2005 with
                    // an empty message shows "请求失败，请联系客服(2005)".
                    if (!TextUtils.isEmpty(resp.getErrorMsg())) {
                        ToastUtil2.show(resp.getErrorMsg());
                    } else {
                        ToastUtil2.show(StringUtil.format("请求失败，请联系客服(%d)", resp.getCode()));
                    }
                    break;
            }
        }

    }

    /**
     * The user is logged out before the dialog appears, so the session is already cleared
     * whichever button is tapped. The dialog is not cancelable, so the user has to choose between
     * confirm and cancel.
     */
    private void showLoginExpiredDialog() {
        UserSession.logout();
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.title = getString(com.veltevio.cloudmachine.R.string.common_tips);
        config.cancelable = false;
        config.cancelText = getString(com.veltevio.cloudmachine.R.string.common_cancel);
        config.confirmText = getString(R.string.common_confirm);
        config.message = getString(com.veltevio.cloudmachine.R.string.common_login_expiry);
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm starts a new login and returns to the main screen whatever code the
                // login reports.
                LoginManager.getInstance().login(new LoginCallback() {

                    @Override
                    public void onResult(int code, int uiType) {
                        AppNavigator.backToMain();
                    }
                });
            }
        };
        config.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppNavigator.backToMain();
            }
        };
        // Both dialogs in this class are shown under the same id, 100001.
        int dialogId = 100001;
        DialogManager.getInstance().show(dialogId, config);
    }

    /**
     * 此手机号尚未注册
     */
    private void resetCountdown() {
        // Unlike the expired-login dialog, this one is cancelable, hides the close button, and
        // sets no listeners or cancel text.
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.title = getString(com.veltevio.cloudmachine.R.string.common_tips);
        config.cancelable = true;
        config.message = getString(com.veltevio.cloudmachine.R.string.account_phone_not_register);
        config.showCloseButton = false;
        config.confirmText = getString(com.veltevio.cloudmachine.R.string.common_confirm);
        int dialogId = 100001;
        DialogManager.getInstance().show(dialogId, config);
    }

    @Override
    public void onUserStateChange(int state) {
        // State 1 means login succeeded, as the inline note says. Every other state is ignored.
        if (state == 1) {
            //登录成功，关闭当前界面
            if (!TextUtils.isEmpty(PushAgent.getInstance(this).getRegistrationId())) {
                Logger.log("BaseAccountActivity", "pushId : "+PushAgent.getInstance(this).getRegistrationId());
                // The upload is sent without a callback, so its result is not observed here.
                NameRequests.uploadPushId(PushAgent.getInstance(this).getRegistrationId(), null);
            }
            Logger.log("BaseAccountActivity", "登录成功，准备finish Activity");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removal pairs with the add in onCreate, so a destroyed screen gets no further state
        // callbacks.
        LoginManager.getInstance().removeListener(this);
    }
}
