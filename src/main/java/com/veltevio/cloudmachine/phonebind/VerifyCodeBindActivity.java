/*
 * Final step of binding a new phone. It receives the number through the KEY_PHONE extra written by
 * start, shows it in the tip, and submits it with the typed code through submitBindPhone. The
 * presenter's countdown starts as soon as the screen is created, and the resend control calls
 * requestConfirmCode once resetCountdownView enables it again. Back always goes through a
 * confirmation dialog, and user state changes are ignored, so the screen stays open.
 */
package com.veltevio.cloudmachine.phonebind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.widget.GameInputView;

/**
 * 输入验证码绑定手机号
 */
public class VerifyCodeBindActivity extends BaseBindActivity {

    private TextView tipsText;
    private GameInputView codeInput;
    private TextView confirmButton;
    /**
     * Stays null when the activity is opened without KEY_PHONE; the tip then prints the text null,
     * and the presenter receives null.
     */
    private String phone;

    @Override
    protected void initViews() {
        super.initViews();
        tipsText = (TextView) findViewById(R.id.tv_tips);

        codeInput = (GameInputView) findViewById(R.id.input_view_vertify_code);
        codeInput.setLeftRightPadding(DensityUtils.dipToPx(AppContext.getContext(), 15.0F));
        confirmButton = (TextView) findViewById(R.id.tv_ok);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bind_phone_vertify_code;
    }

    @Override
    public void updateCountdown(int time) {
        codeInput.setRightTextColor(AppContext.getContext().getResources().getColor(R.color.common_text_third));
        codeInput.setRightTextEnabled(false);
        codeInput.setRightText(getString(R.string.account_phone_verification_code_countdown, time));
    }

    @Override
    public void resetCountdownView() {
        codeInput.setRightTextEnabled(true);
        codeInput.setRightTextColor(AppContext.getContext().getResources().getColor(R.color.common_green));
        codeInput.setRightText(getString(R.string.account_phone_get_verification_code_again));
    }

    @Override
    public String getTitleText() {
        return getString(R.string.settings_bind_phone);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        if (getIntent() != null && getIntent().hasExtra("KEY_PHONE")) {
            phone = getIntent().getStringExtra("KEY_PHONE");
        }
        tipsText.setText(String.format("我们已发送验证码短信到这个号码：\n%s", phone));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base setup so presenter exists. The countdown starts as soon as the
        // screen opens, unlike ChangePhoneVerifyActivity, where only a tap requests a code.
        presenter.startCountdown();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        codeInput.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the number from the intent rather than UserSession, so a missing extra
                // sends null.
                presenter.requestConfirmCode(phone);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the intent number with the code text as typed; neither is checked
                // locally.
                presenter.submitBindPhone(phone, codeInput.getText());
            }
        });
    }

    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, VerifyCodeBindActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_PHONE", phone);
        context.startActivity(intent);
    }

    /**
     * Empty body without super, so both the base finish on state 3 and BaseAccountActivity's own
     * handling are skipped.
     */
    @Override
    public void onUserStateChange(int state) {
    }

    @Override
    public void onBackPressed() {
        // Never calls super, so back, including the title bar arrow, leaves only after the
        // dialog's confirm.
        showBackConfirmDialog();
    }

    /**
     * 展示退出确认框
     */
    public void showBackConfirmDialog() {
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.title = getString(R.string.common_tips);
        config.message = "验证码信息可能略有延迟，确定返回并重新开始?";
        config.cancelText = getString(R.string.common_cancel);
        config.confirmText = getString(R.string.common_confirm);
        // Not cancelable, so the dialog closes only through its buttons; confirm finishes the
        // activity.
        config.cancelable = false;
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        DialogManager.getInstance().show(100001, config);
    }

}
