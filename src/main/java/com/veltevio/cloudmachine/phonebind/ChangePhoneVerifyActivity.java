/*
 * Second step of changing the bound phone: the user requests a verification code for the phone
 * stored in UserSession and submits it through the presenter's verifyBindCode. The presenter's
 * updateCountdown and resetCountdownView callbacks switch the resend control beside the code input
 * between a disabled countdown and an enabled green prompt. Once a code has been requested,
 * leaving by the back key or the title bar arrow asks for confirmation first. Unlike the previous
 * screen, start has no login check.
 */
package com.veltevio.cloudmachine.phonebind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.widget.GameInputView;

/**
 * 更换手机号码验证码
 */
public class ChangePhoneVerifyActivity extends BaseBindActivity {


    private TextView tipsText;
    private GameInputView codeInput;
    private TextView changeButton;

    /**
     * Set on the first code request and never cleared; it decides whether back shows the
     * confirmation dialog.
     */
    private boolean resendRequested;

    @Override
    protected void initViews() {
        super.initViews();
        tipsText = (TextView) findViewById(R.id.tv_change_phone_vertify_code_tips1);
        codeInput = (GameInputView) findViewById(R.id.input_view_vertify_code);
        codeInput.setLeftRightPadding(DensityUtils.dipToPx(AppContext.getContext(), 15.0F));
        changeButton = (TextView) findViewById(R.id.tv_change_phone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_change_phone_vertify_code;
    }

    @Override
    public void updateCountdown(int time) {
        codeInput.setRightTextColor(AppContext.getContext().getResources().getColor(R.color.common_text_third));
        // Disabled during the countdown so the user cannot request another code before it ends.
        codeInput.setRightTextEnabled(false);
        codeInput.setRightText(AppContext.getContext()
                .getString(R.string.account_phone_verification_code_countdown, time));
    }

    @Override
    public void resetCountdownView() {
        // Re-enabled so the next tap calls requestBindCode again.
        codeInput.setRightTextEnabled(true);
        codeInput.setRightTextColor(AppContext.getContext().getResources().getColor(R.color.common_green));
        codeInput.setRightText(AppContext.getContext().getResources()
                .getString(R.string.account_phone_get_verification_code_again));
    }

    @Override
    public String getTitleText() {
        return getString(R.string.change_phone);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        tipsText.setText(String.format("当前绑定的手机号码：%s", getMaskedPhone()));
        // Listeners are attached here because bindListeners is not overridden in this class. Both
        // read the phone from UserSession at click time.
        codeInput.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendRequested = true;
                // No countdown is started when the screen opens, so the first code is requested
                // only through this control.
                presenter.requestBindCode(UserSession.getInstance().getPhone());
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code text is passed as typed, with no local check on length or emptiness.
                presenter.verifyBindCode(UserSession.getInstance().getPhone(), codeInput.getText());
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePhoneVerifyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Before any code has been requested, back leaves at once.
        if (resendRequested) {
            showBackConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 展示退出确认框
     */
    public void showBackConfirmDialog() {
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.title = getString(R.string.common_tips);
        config.message = "返回后将无法继续更换手机号码";
        config.cancelText = getString(R.string.common_cancel);
        config.confirmText = getString(R.string.common_confirm);
        // Not cancelable, so the dialog closes only through its buttons, and only confirm finishes
        // the activity.
        config.cancelable = false;
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        DialogManager.getInstance().show(100001, config);
    }

    private String getMaskedPhone() {
        String phone = UserSession.getInstance().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            // Same masking as ChangePhoneActivity: 12345678901 shows as 12345****01, and a
            // non-empty value shorter than 9 characters makes substring throw.
            return phone.substring(0, 5) + "****" + phone.substring(9);
        } else {
            return "";
        }
    }

}
