/*
 * Screen with two password fields that serves both registration and password reset. The mode comes
 * from the type extra set by launchRegister or launchReset, together with the phone number and SMS
 * code. Submitting hands the fields to PasswordPresenter, which reports back through onPasswordSet
 * or onRequestFailed. onRequestFailed delegates to the base class's error-code handling. After
 * registration the screen sets login type 0, notifies user state 1 and finishes. After a reset it
 * opens the account screen with the clear-top flag and finishes.
 */
package com.veltevio.cloudmachine.setpassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.base.BaseAccountActivity;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.login.AccountNavigator;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.widget.GameInputView;
import com.veltevio.cloudmachine.widget.TitleBar;

public class SetPasswordActivity extends BaseAccountActivity implements View.OnClickListener, PasswordContract.PasswordCallback {

    /**
     * These keys are shared by the two launch methods and by onCreate, so they must stay the same
     * in both places.
     */
    private final static String INTENT_KEY_TYPE = "intent_key_type";
    private final static String INTENT_KEY_MOBILE_NUM = "intent_key_mobile_num";
    private final static String INTENT_KEY_SMS_CODE = "intent_key_sms_code";

    private final static int TYPE_REGISTER = 1;
    private final static int TYPE_RESET = 2;

    private int type;
    private String mobileNum;
    private String smsCode;
    private PasswordPresenter presenter;

    private TitleBar titleBar;
    private GameInputView passwordInput;
    private GameInputView confirmInput;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing type falls back to registration. Any value other than 1 or 2 makes submit
            // and onPasswordSet do nothing.
            type = intent.getIntExtra(INTENT_KEY_TYPE, TYPE_REGISTER);
            mobileNum = intent.getStringExtra(INTENT_KEY_MOBILE_NUM);
            smsCode = intent.getStringExtra(INTENT_KEY_SMS_CODE);
        }

        presenter = new PasswordPresenter(this);

        titleBar = (TitleBar) findViewById(R.id.activity_set_password_title_bar);
        passwordInput = (GameInputView) findViewById(R.id.activity_set_password_password);
        confirmInput = (GameInputView) findViewById(R.id.activity_set_password_password_again);
        submitButton = (TextView) findViewById(R.id.activity_set_password_submit);

        titleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetPasswordActivity.super.onBackPressed();
            }
        });

        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The fields cap input at 16 characters, and PasswordValidator still checks the content on
        // submit.
        passwordInput.setInputMaxLength(16);
        confirmInput.setInputMaxLength(16);

        submitButton.setOnClickListener(this);

    }

    @Override
    public void onPasswordSet(boolean isReset) {
        // The branch follows this activity's own type, not the isReset flag the presenter passes.
        if (type == TYPE_REGISTER) {
            LoginManager.getInstance().setLoginType(0);
            // State 1 is the value BaseAccountActivity.onUserStateChange treats as login success.
            LoginManager.getInstance().notifyUserState(1);
            this.finish();
        } else if (type == TYPE_RESET) {
            // The clear-top flag is handed to AccountNavigator along with this activity as the
            // context.
            AccountNavigator.start(this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
        }
    }

    @Override
    public void onRequestFailed(AccountProto.AccountResponse resp) {
        handleErrorCode(resp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_set_password_submit:
                if (type == TYPE_REGISTER) {
                    // Registration passes an empty ref, so the presenter saves the user under the
                    // mobile number when one is present. Event 1802 is reported even when
                    // validation stops the request.
                    presenter.submitRegister("", passwordInput.getText(), confirmInput.getText(), mobileNum, smsCode);
                    DataReport.getInstance().newEvent().report(1802);
                } else if (type == TYPE_RESET) {
                    // A reset passes true and an empty old password, so the old-password check is
                    // skipped.
                    presenter.submitChangePassword(true, passwordInput.getText(), confirmInput.getText(), "", mobileNum, smsCode);
                }
                break;
        }
    }

    public static void launchRegister(Context context, String mobileNum, String smsCode) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(INTENT_KEY_TYPE, TYPE_REGISTER);
        intent.putExtra(INTENT_KEY_MOBILE_NUM, mobileNum);
        intent.putExtra(INTENT_KEY_SMS_CODE, smsCode);
        context.startActivity(intent);
    }

    public static void launchReset(Context context, String mobileNum, String smsCode) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(INTENT_KEY_TYPE, TYPE_RESET);
        intent.putExtra(INTENT_KEY_MOBILE_NUM, mobileNum);
        intent.putExtra(INTENT_KEY_SMS_CODE, smsCode);
        context.startActivity(intent);
    }

}
