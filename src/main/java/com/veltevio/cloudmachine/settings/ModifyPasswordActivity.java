/*
 * Lets a logged-in user change the password: the submit handler checks the three fields in order
 * and, if all pass, modifyPassword sends a profile update while a loading dialog is shown. On a
 * success code the session is logged out, the account screen is opened and this screen finishes;
 * other outcomes dismiss the dialog and either show a toast or hand the response to
 * handleErrorCode.
 */
package com.veltevio.cloudmachine.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.base.BaseAccountActivity;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.login.AccountNavigator;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.request3.AccountRequest;
import com.veltevio.cloudmachine.util.PasswordValidator;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.log.Logger;

public class ModifyPasswordActivity extends BaseAccountActivity {
    /**
     * Log tag used by the request callbacks.
     */
    private final String tag = "ModifyPasswordActivity";
    private TitleBar titleBar;
    private EditText originalPasswordInput;
    private EditText newPasswordInput;
    private EditText newPasswordAgainInput;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // initViews must run before bindSubmitListener, which dereferences the submitButton
        // assigned there.
        initViews();
        bindSubmitListener();
    }

    private void bindSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure with one toast: empty original, then empty new
                // fields, then format, then mismatch. Format is checked on both entries before
                // equality, so if the first entry fails PasswordValidator, differing entries get
                // the format message rather than the mismatch one.
                String originalPassword = originalPasswordInput.getText().toString();
                if (TextUtils.isEmpty(originalPassword)) {
                    ToastUtil2.show("原密码不能为空");
                    return;
                }
                String newPassword = newPasswordInput.getText().toString();
                String newPasswordAgain = newPasswordAgainInput.getText().toString();
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordAgain)) {
                    ToastUtil2.show("新密码不能为空");
                    return;
                }
                if (!PasswordValidator.isValid(newPassword) || !PasswordValidator.isValid(newPasswordAgain)) {
                    ToastUtil2.show("密码格式不正确");
                    return;
                }

                if (!newPassword.equals(newPasswordAgain)) {
                    ToastUtil2.show("两次密码输入不一致");
                    return;
                }

                modifyPassword(originalPassword, newPassword);
            }
        });
    }

    private void modifyPassword(String originalPassword, String newPassword) {
        // Each outcome below dismisses this dialog: a false return from sendProfileUpdate, the
        // failure callback, and both success branches.
        DialogManager.getInstance().showLoading(getString(R.string.modifying));
        // The new password is passed first and the original second; a false return means nothing
        // was sent and no callback will dismiss the dialog, so that is done here.
        if (!AccountRequest.sendProfileUpdate(newPassword, originalPassword
                , "", "", false, new NetCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        DialogManager.getInstance().dismissLoading();
                        AccountProto.AccountResponse accountResponse = (AccountProto.AccountResponse) response.data;
                        if(accountResponse.getCode() == 0) {
                            ToastUtil2.show(R.string.password_success);
                            // The session is cleared before AccountNavigator starts, and finish
                            // removes this screen so back does not return to it.
                            UserSession.logout();
                            AccountNavigator.start(ModifyPasswordActivity.this);
                            finish();
                            Logger.log(tag, "重置密码成功");
                        } else {
                            handleErrorCode(accountResponse);
                        }
                    }

                    @Override
                    public void onFailure(Response response) {
                        // response is null-checked only for the log; the dialog is dismissed and
                        // the toast shown either way.
                        if(response != null) {
                            Logger.log(tag, "重置密码失败 ：errorcode = " + response.code);
                        }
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

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.tb_modify_password);
        titleBar.setTitle(getString(R.string.settings_modify_password));
        titleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        originalPasswordInput = (EditText) findViewById(R.id.et_original_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        newPasswordAgainInput = (EditText) findViewById(R.id.et_new_password_again);
        submitButton = (TextView) findViewById(R.id.tv_submit);
    }

    /**
     * Uses the given context as-is, adding no extras or flags to the intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ModifyPasswordActivity.class);
        context.startActivity(starter);
    }
}
