/*
 * Screen where the user types a phone number and taps the bind button, which passes the text to
 * the presenter's confirmPhoneNumber. The static start entry point opens it at once for a
 * logged-in user. Otherwise it waits on a LoginManager callback and opens the screen only after a
 * login result with code 0.
 */
package com.veltevio.cloudmachine.phonebind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.widget.GameInputView;

/**
 * 绑定手机号界面
 */
public class BindPhoneActivity extends BaseBindActivity {

    private GameInputView phoneInput;
    private TextView submitButton;

    @Override
    protected void initViews() {
        super.initViews();

        phoneInput = (GameInputView) findViewById(R.id.input_view_phone);
        phoneInput.setLeftRightPadding(DensityUtils.dipToPx(AppContext.getContext(), 15.0F));
        // Caps input at 11 characters; nothing here checks the format, and the raw text goes to
        // the presenter on tap.
        phoneInput.setInputMaxLength(11);

        submitButton = (TextView) findViewById(R.id.tv_bind);
    }

    @Override
    protected void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.confirmPhoneNumber(phoneInput.getText());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bind_phone;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.settings_bind_phone);
    }

    public static void start(final Context context) {
        if (!UserSession.isLoggedIn()) {
            // Only registers a callback; this method does not start a login itself, and the
            // captured context is held until the callback runs. Any nonzero code leaves the screen
            // unopened.
            LoginManager.getInstance().addCallback(new LoginCallback() {
                @Override
                public void onResult(int code, int phoneCheckStatus) {
                    if (code == 0) {
                        launch(context);
                    }
                }
            });
        } else {
            launch(context);
        }
    }

    private static void launch(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
