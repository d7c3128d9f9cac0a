/*
 * Shows the currently bound phone number in masked form, with a button that opens
 * ChangePhoneVerifyActivity to continue the change. Entry goes through start, which applies the
 * same login gate as BindPhoneActivity before launching.
 */
package com.veltevio.cloudmachine.phonebind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.session.UserSession;

/**
 * 更换手机号
 */
public class ChangePhoneActivity extends BaseBindActivity {


    private TextView oldPhoneText;
    private TextView changePhoneButton;

    @Override
    protected void initViews() {
        super.initViews();
        oldPhoneText = (TextView) findViewById(R.id.tv_change_phone_tips1);
        changePhoneButton = (TextView) findViewById(R.id.tv_change_phone);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // initViews runs before initPresenter in the base onCreate, so oldPhoneText is already
        // assigned here.
        oldPhoneText.setText(String.format("当前绑定的手机号码：%s", getMaskedPhone()));
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity as the context, so start adds no FLAG_ACTIVITY_NEW_TASK and
                // the verify screen opens in the current task.
                ChangePhoneVerifyActivity.start(ChangePhoneActivity.this);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_change_phone;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.change_phone);
    }

    public static void start(final Context context) {
        if (!UserSession.isLoggedIn()) {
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
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private String getMaskedPhone() {
        String phone = UserSession.getInstance().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first five characters and everything from index 9, with four asterisks
            // between them: 12345678901 becomes 12345****01. A non-empty phone shorter than 9
            // characters makes substring throw.
            return phone.substring(0, 5) + "****" + phone.substring(9);
        } else {
            // A null or empty phone gives an empty string, so the tip ends right after the colon.
            return "";
        }
    }

}
