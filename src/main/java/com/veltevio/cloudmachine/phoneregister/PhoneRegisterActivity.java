/*
 * Runs one screen for both phone sign-up and password reset: the user enters a phone number,
 * requests an SMS code, then submits the code for checking. Validation, network calls and the
 * resend timer live in RegisterPresenter. The presenter calls back through RegisterContract.View2
 * to redraw the "get code" label on each countdown tick and when the countdown resets. In
 * onCreate, readIntent must run before setupInputs and setupAgreement, because both branch on
 * registerType and the listeners they install call the presenter. findViews must also run before
 * any code touches the views.
 */
package com.veltevio.cloudmachine.phoneregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BaseAccountActivity;
import com.veltevio.cloudmachine.compat.ColorUtils;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.dialog.CommonDialogs.DialogConfig;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.helper.ActivityHelper;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;
import com.veltevio.cloudmachine.proto.AccountProto.AccountResponse;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.social.ContextChecker;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.widget.GameInputView;
import com.veltevio.cloudmachine.widget.TitleBar;

public class PhoneRegisterActivity extends BaseAccountActivity implements View.OnClickListener, RegisterContract.View2 {

    private TitleBar titleBar;
    private GameInputView phoneInput;
    private GameInputView verifyCodeInput;
    private TextView nextButton;
    private TextView tipsView;

    /**
     * Read from the "intent_type" extra, defaulting to 1. A value of 1 means registration (SMS
     * task 101); any other value means password reset (task 103). start() always passes 1.
     */
    private int registerType;

    /**
     * True from the first countdown tick until resetCountdown, so the grey label colour is applied
     * once per countdown rather than on every tick.
     */
    private boolean codeCountingDown;

    private RegisterContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_and_forget_password);
        // Creates the presenter and sets registerType, which the later setup steps depend on.
        readIntent();
        findViews();
        setupInputs();
        setupAgreement();
        bindListeners();
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The presenter's sent flag is never cleared, so once any code has been sent, Back always
        // asks for confirmation. Event 1800 is reported whichever branch runs.
        if (presenter != null && presenter.hasSentCode()) {
            showConfirmExitDialog();
        } else {

            super.onBackPressed();
            ActivityHelper.onActivityBack(this);
        }
        DataReport.getInstance().newEvent().report(1800);
    }

    public void showConfirmExitDialog() {
        DialogConfig config = new DialogConfig();
        config.title = getString(R.string.common_tips);
        config.message = getString(R.string.account_dialog_msg_confirm_exit_after_request_verification_code);
        config.cancelText = getString(R.string.common_cancel);
        config.confirmText = getString(R.string.common_confirm);
        // Not cancelable, so the user must pick a button. Confirming stops the countdown, which
        // also resets the label, and then calls finish() directly without
        // ActivityHelper.onActivityBack.
        config.cancelable = false;
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelCountdown();
                finish();
            }
        };
        DialogManager.getInstance().show(100001, config);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, the default of 1 selects registration. If there is no
            // intent, registerType stays 0, which takes the reset task and shows no tips text.
            registerType = intent.getIntExtra("intent_type", 1);
        }
        // The presenter keeps this activity as its view and later casts getContext() to Activity.
        presenter = new RegisterPresenter(this);
    }

    private void setupInputs() {
        titleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Limits input to 11 characters; the presenter still checks the format with
        // PasswordValidator.
        phoneInput.setInputMaxLength(11);
        verifyCodeInput.setRightText(getString(R.string.account_phone_get_verification_code));
        verifyCodeInput.setRightTextColor(getResources().getColor(R.color.common_green));
        verifyCodeInput.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 101: register, 103: reset password
                int task;
                // For example, registerType 2 gives task 103, and the presenter's result handling
                // later branches on that task value.
                if (registerType == 1) {
                    task = 101;
                } else {
                    task = 103;
                }
                // The presenter ignores this tap while its countdown is running and rejects an
                // empty or malformed number with a toast.
                presenter.requestSmsCode(registerType == 1,
                        phoneInput.getText(), task);
            }
        });
    }

    private void setupAgreement() {
        // For registration, only the suffix text (from first.length() to the end) is clickable and
        // opens the agreement page.
        if (registerType == 1) {
            String first = getString(R.string.register_agreement_prefix);
            String last = getString(R.string.register_agreement_suffix);
            SpannableString ss = new SpannableString(first + last);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    SimpleWebViewActivity.start(PhoneRegisterActivity.this, AppConfig2.protocolsUrl, getString(R.string.register_agreement_title));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ColorUtils.getColor(PhoneRegisterActivity.this, R.color.common_green));
                    //去掉点击后的痕迹
                    ds.setUnderlineText(false);
                }
            }, first.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes touches on the TextView to the ClickableSpan;
            // without it, the link text would not respond.
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
            tipsView.setText(ss);
        } else if (registerType == 2) {
            String qqGroup = getString(R.string.common_customer_service_qq);
            String text = getString(R.string.forget_password_tips, qqGroup);
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (ContextChecker.isQqInstalled(PhoneRegisterActivity.this)) {
                        ContextChecker.openQq(PhoneRegisterActivity.this, getString(R.string.common_customer_service_qq));
                    } else {
                        ToastUtil2.show(getString(R.string.check_not_install_qq));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ColorUtils.getColor(PhoneRegisterActivity.this, R.color.common_green));
                    //去掉点击后的痕迹
                    ds.setUnderlineText(false);
                }
            }, ss.length() - qqGroup.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
            tipsView.setText(ss);
        }
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_phone_register_title_bar);
        phoneInput = (GameInputView) findViewById(R.id.activity_phone_register_phone_num);
        verifyCodeInput = (GameInputView) findViewById(R.id.activity_phone_register_verified_code);
        nextButton = (TextView) findViewById(R.id.activity_phone_register_btn_next);
        tipsView = (TextView) findViewById(R.id.activity_gp_register_tips);
    }

    @Override
    public void showCountdown(int second) {
        // On the first tick the label turns grey. Every tick disables the label and writes the
        // remaining seconds, for example 119.
        if (!codeCountingDown) {
            codeCountingDown = true;
            verifyCodeInput.setRightTextColor(getResources().getColor(R.color.common_text_third));
        }
        verifyCodeInput.setRightTextEnabled(false);
        verifyCodeInput.setRightText(getString(R.string.account_phone_verification_code_countdown, second));
    }

    @Override
    public void resetCountdown() {
        // Re-enables the label, restores the green colour and offers "get again". This runs both
        // when the timer finishes and on cancel.
        codeCountingDown = false;
        verifyCodeInput.setRightTextEnabled(true);
        verifyCodeInput.setRightTextColor(getResources().getColor(R.color.common_green));
        verifyCodeInput.setRightText(getString(R.string.account_phone_get_verification_code_again));
    }

    @Override
    public void showError(AccountResponse accountResponse) {
        // Error display is delegated to the base account activity's handler.
        handleErrorCode(accountResponse);
    }

    @Override
    public int getRegisterType() {
        return registerType;
    }

    @Override
    public Context getContext() {
        // The presenter casts this to Activity to launch the next screen and set the result.
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends phone, code and task for checking. Event 1801 is reported even when the
            // presenter rejects the input locally.
            case R.id.activity_phone_register_btn_next:
                int task;
                if (registerType == 1) {
                    task = 101;
                } else {
                    task = 103;
                }
                presenter.verifySmsCode(registerType == 1,
                        phoneInput.getText(), verifyCodeInput.getText(), task);
                DataReport.getInstance().newEvent().report(1801);
                break;
        }
    }

    /**
     * Starts in registration mode for a result. If the account-exists dialog is confirmed, the
     * result is RESULT_OK with the phone number under "request_data_key".
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhoneRegisterActivity.class);
        intent.putExtra("intent_type", 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
