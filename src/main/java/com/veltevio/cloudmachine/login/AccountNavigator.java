/*
 * Login screen activity: it binds its views, configures input limits and keyboard behaviour,
 * creates a LoginPresenter, and routes button taps to login, phone registration or the password
 * web page. Validation and the network call live in the presenter; this class only reads the two
 * fields and passes them on. The keyboard handling compares the root layout's height with the
 * height recorded after the first layout, and hides the tips line while the layout is shorter. A
 * successful registration result puts the new account into the account field.
 */
package com.veltevio.cloudmachine.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BaseAccountActivity;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.helper.ActivityHelper;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;
import com.veltevio.cloudmachine.phoneregister.PhoneRegisterActivity;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.widget.GameInputView;
import com.veltevio.cloudmachine.widget.ResizeNotifyLayout;
import com.veltevio.cloudmachine.widget.TitleBar;

public class AccountNavigator extends BaseAccountActivity implements View.OnClickListener, LoginContract.LoginView {
    private LoginContract.Presenter presenter;
    private ScrollView scrollView;
    private ResizeNotifyLayout rootLayout;
    private TitleBar titleBar;
    private GameInputView accountInput;
    private GameInputView passwordInput;
    private TextView loginButton;
    private TextView tipsView;
    private TextView registerButton;
    private TextView forgetButton;
    private int rootHeight;
    private boolean passwordFocused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();// 绑定成员变量
        // setupInputs and bindListeners dereference the fields that findViews sets, so findViews
        // has to run first.
        setupInputs();
        initPresenter();
        bindListeners();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
    }

    /**
     * Configures the title bar, the input limits, the reactions to keyboard resizes, the prefill
     * of the last account and the focus handling.
     */
    private void setupInputs() {
        titleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // 密码输入限制
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // 长度限制
        accountInput.setInputMaxLength(20);
        // Matches the presenter's 16-character upper limit; the 6-character minimum is checked
        // only in the presenter.
        passwordInput.setInputMaxLength(16);

        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (tipsView != null) {
                    // rootHeight is 0 until the runnable posted in initPresenter runs, so until
                    // then no height is smaller and the tips stay visible. After that, a shrink
                    // hides them with INVISIBLE, which keeps their space in the layout.
                    if (v.getHeight() < rootHeight) {
                        tipsView.setVisibility(View.INVISIBLE);
                    } else {
                        tipsView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        rootLayout.setSizeChangeListener(new ResizeNotifyLayout.SizeChangeListener() {
            @Override
            public void onSizeRestored() {
            }

            @Override
            public void onSizeShrunk() {
                if (scrollView != null) {
                    // Runs 200 ms later: it scrolls to the bottom, then gives focus back to
                    // whichever field was touched last, as recorded in passwordFocused.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            if (passwordFocused) {
                                passwordInput.requestInputFocus();
                            } else {
                                accountInput.requestInputFocus();
                            }
                        }
                    }, 200);
                }
            }
        });

        // Prefills the last user id and puts the cursor at its end; an empty stored value leaves
        // the field blank.
        String lastUid = PreferenceHelper.getString("LAST_USER_ID", "");
        if (!TextUtils.isEmpty(lastUid)) {
            accountInput.setText(lastUid);
            accountInput.getEditText().setSelection(lastUid.length());
        }

        // 页面背景空白处点击后让 EditText 失去焦点
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        // Returning false lets the touch reach the scroll view as usual; requesting focus on the
        // container takes focus away from the text fields.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // These listeners only record which field was touched last, for the refocus after a
        // resize; they return false so the EditText still handles the touch.
        passwordInput.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordFocused = true;
                return false;
            }
        });
        accountInput.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordFocused = false;
                return false;
            }
        });
        accountInput.requestFocus();
        getWindow().peekDecorView();
    }

    private void initPresenter() {
        presenter = new LoginPresenter(this);
        // Posted so the height is read after the first layout pass; read directly in onCreate, it
        // would be 0.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootHeight = rootLayout.getHeight();
            }
        });
    }

    private void findViews() {
        accountInput = (GameInputView) findViewById(R.id.activity_login_input_user_id);
        passwordInput = (GameInputView) findViewById(R.id.activity_login_input_password);
        scrollView = (ScrollView) findViewById(R.id.activity_login_scroll_view);
        rootLayout = (ResizeNotifyLayout) findViewById(R.id.activity_login_root);
        titleBar = (TitleBar) findViewById(R.id.activity_login_title_bar);
        loginButton = (TextView) findViewById(R.id.activity_login_btn_login);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        registerButton = (TextView) findViewById(R.id.tv_register);
        forgetButton = (TextView) findViewById(R.id.tv_forgetPassword);

    }

    @Override
    public void onBackPressed() {
        // Backing out reports event 1700, sets the user state to 2, and goes home instead of
        // returning to the previous screen.
        DataReport.getInstance().newEvent().report(1700);

        LoginManager.getInstance().notifyUserState(2);
        ActivityHelper.goHome(this);
        finish();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 登录按钮
            case R.id.activity_login_btn_login:
                // The raw field text goes to the presenter, which trims and validates it; event
                // 1701 is reported whether or not validation passes.
                String account = accountInput.getText();
                String password = passwordInput.getText();
                presenter.login(account, password);
                DataReport.getInstance().newEvent().report(1701);
                break;
            case R.id.tv_register:
                // Request code 1 matches the branch in onActivityResult that copies the registered
                // account back.
                PhoneRegisterActivity.start(this, 1);
                DataReport.getInstance().newEvent().report(1702);
                break;
            case R.id.tv_forgetPassword:
                SimpleWebViewActivity.start(this, AppConfig2.pwdUrl, "修改密码");
                DataReport.getInstance().newEvent().report(1703);
                break;
            default:
                break;
        }
    }


    /**
     * Adds NEW_TASK when started from a context that is not an Activity, as Android requires, then
     * ORs in any extra flags; with no flags the array is empty and the loop does nothing.
     */
    public static void start(Context context, int... flags) {
        Intent intent = new Intent(context, AccountNavigator.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        for (int i = 0; i < flags.length; i++) {
            intent.addFlags(flags[i]);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled registration returns early; data is read only on RESULT_OK, and an empty
        // account leaves the field unchanged.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                return;
            }
            String registerAcc = data.getStringExtra("request_data_key");
            if (!TextUtils.isEmpty(registerAcc)) {
                accountInput.setText(registerAcc);
            }
        }
    }

}
