/*
 * Runs the user-center screen: the profile header, the cloud-coin balance, and menu entries that
 * open other screens, plus test entries for switching the server environment and for a play-config
 * test screen. onCreate binds the views, sets up the entries and listeners, fills the header, and
 * then registers with LoginManager and CloudMachineUserManager. onUserStateChange redraws the
 * header and the list, while onStateChanged updates only the balance. onClick dispatches every
 * entry by view id, and onDestroy removes both listeners.
 */
package com.veltevio.cloudmachine.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.login.UserStateListener;
import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.bindgate.PhoneBindManager;
import com.veltevio.cloudmachine.cache.CloudBalance;
import com.veltevio.cloudmachine.cache.CloudMachineUserManager;
import com.veltevio.cloudmachine.config.AppConfig;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.config.GameAssistHelper;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.login.AccountNavigator;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;
import com.veltevio.cloudmachine.module.notification.NotificationActivity;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.playconfigtest.CmPlayConfigTestActivity;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.proto.VersionProto;
import com.veltevio.cloudmachine.record.RechargeRecordActivity;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.settings.ModifyPasswordActivity;
import com.veltevio.cloudmachine.update.UpdateManager;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.cloudmachine.widget.UrlImageView;
import com.veltevio.cloudmachine.widget.UserInfoView;
import com.veltevio.router_lib.Router;

public class UserInfoActivity extends BaseActivity implements
        View.OnClickListener,
        CloudMachineUserManager.UserStateListener,
        UserStateListener {
    private final String tag = "UserInfoActivity";

    private TitleBar titleBar;
    private UrlImageView avatarView;
    private TextView nickNameView; // 昵称
    private TextView moneyView; // 云币
    /**
     * Shown only while logged out; clicking it opens the login flow.
     */
    private TextView loginPromptView;
    /**
     * Shown only while logged in; clicking it asks for logout confirmation.
     */
    private TextView logoutView;

    private UserInfoView modifyPasswordItem;
    private UserInfoView exchangeNumItem;
    private UserInfoView notificationItem;
    private UserInfoView gameAssistItem;
    private UserInfoView checkUpdateItem;
    private UserInfoView mainGuideItem;
    private UserInfoView consumeRecordItem;
    private UserInfoView envSwitchItem;
    private UserInfoView aboutItem;
    private UserInfoView bindPhoneItem;

    /**
     * These dividers follow the visibility of the notification and game-assist entries.
     */
    private View notificationDivider;
    private View gameAssistDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        // findViews must run first, since every later step dereferences the fields it fills.
        findViews();
        setupMenuItems();
        setClickListeners();
        refreshUserInfo();

        // Each registration here is matched by a removal in onDestroy, so the managers stop
        // calling back once the screen is destroyed.
        LoginManager.getInstance().addListener(this);
        CloudMachineUserManager.getInstance().addListener(this);

        // 如果云币还未加载，也通知下
        if (!CloudBalance.getInstance().isFetched()) {
            // The fetched balance arrives through onStateChanged, which rewrites the money text
            // when the result is 1.
            CloudMachineUserManager.getInstance().requestBalance();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeListener(this);
        CloudMachineUserManager.getInstance().removeListener(this);
    }

    /**
     * Adds direct click listeners to the header views and to two entries; the other entries get
     * this activity as their listener through setItem.
     */
    private void setClickListeners() {
        modifyPasswordItem.setOnClickListener(this);
        checkUpdateItem.setOnClickListener(this);

        logoutView.setOnClickListener(this);
        loginPromptView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    /**
     * Runs again on every user-state change, so it first hides the header views and then sets each
     * state-dependent view for the current login state. While logged in, an empty nickname or
     * avatar URL leaves that view's previous content in place; while logged out, the avatar falls
     * back to the default head.
     */
    private void refreshUserInfo() {
        nickNameView.setVisibility(View.GONE);

        moneyView.setVisibility(View.GONE);
        loginPromptView.setVisibility(View.GONE);
        logoutView.setVisibility(View.GONE);

        if (UserSession.isLoggedIn()) {
            logoutView.setVisibility(View.VISIBLE);
            nickNameView.setVisibility(View.VISIBLE);
            moneyView.setVisibility(View.VISIBLE);
            bindPhoneItem.setVisibility(View.VISIBLE);
            AccountProto.UserProfile accountInfo = UserSession.getUser();
            if (!TextUtils.isEmpty(accountInfo.getNickName())) {
                nickNameView.setText(accountInfo.getNickName());
            }
            if (!TextUtils.isEmpty(accountInfo.getAvatarUrl())) {
                avatarView.loadImageRes(accountInfo.getAvatarUrl(), R.drawable.default_head);
            }

            // Built from CloudBalance's current display text, which may not be fetched yet;
            // onStateChanged refreshes it later.
            moneyView.setText(getString(R.string.userinfo_yunbi, CloudBalance.getInstance().getDisplayText()));
            modifyPasswordItem.setVisibility(View.VISIBLE);
            consumeRecordItem.setVisibility(View.VISIBLE);
            notificationItem.setVisibility(View.VISIBLE);
            notificationDivider.setVisibility(View.VISIBLE);
        } else {
            bindPhoneItem.setVisibility(View.GONE);
            modifyPasswordItem.setVisibility(View.GONE);
            consumeRecordItem.setVisibility(View.GONE);
            notificationItem.setVisibility(View.GONE);
            notificationDivider.setVisibility(View.GONE);
            loginPromptView.setVisibility(View.VISIBLE);
            avatarView.setImageResource(R.drawable.default_head);
        }

        // Runs in both login states; an empty phone gives an empty value.
        bindPhoneItem.setValue(getMaskedPhone());

        // 游戏助手功能
        if (GameAssistHelper.enabled) {
            gameAssistItem.setItem(R.drawable.icon_game_assist, GameAssistHelper.text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataReport.getInstance().newEvent().report(1403);
                    Router.build("web").withString("webview_url", GameAssistHelper.url).navigate(UserInfoActivity.this);
                }
            });
            gameAssistItem.setVisibility(View.VISIBLE);
            gameAssistDivider.setVisibility(View.VISIBLE);
        } else {
            gameAssistItem.setVisibility(View.GONE);
            gameAssistDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Gives each entry an icon, a label and this activity as its listener. The test entries appear
     * only when their AppConfig flags are on, and the update entry gets a red dot when
     * UpdateManager already knows of a newer version.
     */
    private void setupMenuItems() {
        titleBar.setTitle(getString(R.string.userinfo));
        titleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        exchangeNumItem.setItem(R.drawable.icon_exchange_num,
                getString(R.string.settings_exchange_num), this);
        notificationItem.setItem(R.drawable.icon_notification_center,
                getString(R.string.settings_notification_center), this);
        modifyPasswordItem.setItem(R.drawable.icon_modify_password,
                getString(R.string.settings_modify_password), this);
        checkUpdateItem.setItem(R.drawable.icon_check_update,
                getString(R.string.settings_check_update), this);
        consumeRecordItem.setItem(R.drawable.icon_recharge_consume_record,
                getString(R.string.settings_recharge_consume_record), this);
        aboutItem.setItem(R.drawable.icon_userinfo_about,
                getString(R.string.settings_about), this);
        bindPhoneItem.setItem(R.drawable.icon_bind_phone,
                getString(R.string.settings_bind_phone), this);
        mainGuideItem.setItem(R.drawable.icon_main_guide_userinfo,
                getString(R.string.main_guide), this);

        if (AppConfig.envSwitchEnabled) {
            envSwitchItem.setVisibility(View.VISIBLE);
            // The label names the current server: the test server when AppConfig.testMode is true,
            // production otherwise. Clicking it flips the mode through switchTestEnvironment.
            envSwitchItem.setItem(R.drawable.icon_modify_password,
                    "当前环境：" + ((AppConfig.testMode) ? "测服" : "正服"), this);
        }
        if (AppConfig.playConfigTestEnabled) {
            // This entry is not kept in a field; its clicks reach onClick through the
            // user_test_enter_cy id.
            UserInfoView playConfigItem = (UserInfoView) findViewById(R.id.user_test_enter_cy);
            playConfigItem.setVisibility(View.VISIBLE);
            playConfigItem.setItem(R.drawable.icon_modify_password,
                    "测试进入云挂机", this);
        }
        if (UpdateManager.isNewVersionAvailable()) {
            checkUpdateItem.setRedDotVisibility(View.VISIBLE);
        }
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar_userinfo);

        // 用户信息部分
        avatarView = (UrlImageView) findViewById(R.id.iv_user);
        nickNameView = (TextView) findViewById(R.id.tv_all_game_name);
        moneyView = (TextView) findViewById(R.id.tv_money);
        loginPromptView = (TextView) findViewById(R.id.tv_click_login);
        logoutView = (TextView) findViewById(R.id.tv_logout);

        exchangeNumItem = (UserInfoView) findViewById(R.id.user_info_exchange_num);
        notificationItem = (UserInfoView) findViewById(R.id.user_info_notification_center);
        gameAssistItem = (UserInfoView) findViewById(R.id.user_info_game_assist);
        modifyPasswordItem = (UserInfoView) findViewById(R.id.user_info_modify_password);
        checkUpdateItem = (UserInfoView)findViewById(R.id.user_info_check_update);
        consumeRecordItem = (UserInfoView) findViewById(R.id.user_info_recharge_consume_record);
        envSwitchItem = (UserInfoView)findViewById(R.id.user_switch_test_envirment);
        mainGuideItem = (UserInfoView) findViewById(R.id.user_info_main_guide);
        aboutItem = (UserInfoView) findViewById(R.id.user_info_about);
        bindPhoneItem = (UserInfoView) findViewById(R.id.user_info_bind_phone);

        notificationDivider = findViewById(R.id.view_divider_notification_center);
        gameAssistDivider = findViewById(R.id.view_divider_game_assist);
    }

    @Override
    public void onUserStateChange(int result) {
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids that are not listed fall to default and do
        // nothing. The avatar opens login only while logged out, whereas the login prompt always
        // does.
        switch (v.getId()) {
            case R.id.iv_user:
                if (!UserSession.isLoggedIn()) {
                    AccountNavigator.start(this);
                }
                break;
            case R.id.tv_click_login:
                AccountNavigator.start(this);
                break;
            case R.id.user_info_notification_center:
                NotificationActivity.actionStart(this);
                DataReport.getInstance().newEvent().report(1401);
                break;
            case R.id.user_info_exchange_num:
                SimpleWebViewActivity.start(this, AppConfig2.exchangeUrl, "兑换码");
                break;
            case R.id.user_info_recharge_consume_record:
                RechargeRecordActivity.start(this);
                DataReport.getInstance().newEvent().report(1401);
                break;
            case R.id.user_info_bind_phone:
                PhoneBindManager.getInstance().checkPhoneBinding(this, null);
                break;
            case R.id.user_info_check_update:
                checkForUpdate();
                DataReport.getInstance().newEvent().report(1400);
                break;
            case R.id.user_info_main_guide:
                // Opens the fixed guide page in the web route and reports event 1106 with
                // fromWhere set to 2.
                Router.build("web")
                        .withString("webview_url", "http://guide.example/scriptGuide.html?id=6124")
                        .navigate(this);
                DataReport.getInstance().newEvent()
                        .addExtra("fromWhere", "2")
                        .report(1106);
                break;
            case R.id.user_info_modify_password:
                ModifyPasswordActivity.start(this);
                break;
            case R.id.user_info_about:
                AboutActivity.start(this);
                break;
            case R.id.user_switch_test_envirment:
                switchTestEnvironment();
                break;
            case R.id.user_test_enter_cy:
                startActivity(new Intent(this, CmPlayConfigTestActivity.class));
                break;
            case R.id.tv_logout:
                confirmLogout();
                break;
            default:
                break;
        }
    }

    private void switchTestEnvironment() {
        // The order matters: the flipped mode is saved under TEST_SERVER_CONFIG before the process
        // is killed, because the static field does not outlive the process. All screens are then
        // closed, the launcher intent is started with CLEAR_TOP, and killing the current process
        // makes the relaunched app start in a new process.
        AppConfig.testMode = !AppConfig.testMode;
        PreferenceHelper.putBoolean("TEST_SERVER_CONFIG", AppConfig.testMode);
        AppNavigator.closeAll();

        Intent intent = getApplication().getPackageManager().getLaunchIntentForPackage(
                getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Process.killProcess(Process.myPid());
    }

    private void checkForUpdate() {
        // The loading dialog is dismissed either in the callback or right below when checkUpdate
        // reports that it did not start, in which case the no-network toast is shown instead.
        DialogManager.getInstance().showLoading(getString(R.string.check_for_udpate));
        boolean start = UpdateManager.checkUpdate(new UpdateManager.CheckCallback() {
            @Override
            public void onCheckComplete(boolean success, Response resp) {
                DialogManager.getInstance().dismissLoading();
                handleUpdateResult(success, resp);
            }
        });

        if (!start) {
            DialogManager.getInstance().dismissLoading();
            ToastUtil2.show(R.string.common_no_net);
        }
    }

    private void handleUpdateResult(boolean success, Response resp) {
        if (success) {
            // Code 0 means already up to date. Codes 101–103 pass the response to
            // UpdateManager.logAndPromptUpdate with false and show the red dot. Any other code does
            // nothing.
            VersionProto.VersionResponse ver = (VersionProto.VersionResponse) resp.data;
            switch (ver.getControl().getCode()) {
                case 0:
                    ToastUtil2.show(getString(R.string.is_newest_version));
                    if (checkUpdateItem != null) {
                        checkUpdateItem.setRedDotVisibility(View.GONE);
                    }
                    break;
                case 101:
                case 102:
                case 103:
                    UpdateManager.logAndPromptUpdate(false, ver);
                    if (checkUpdateItem != null) {
                        checkUpdateItem.setRedDotVisibility(View.VISIBLE);
                    }
                    break;
            }
        } else {
            // A failed check shows the same no-network toast as a check that never started.
            ToastUtil2.show(R.string.common_no_net);
        }
    }

    /**
     * Shows the confirmation dialog under id 100001, and only confirming logs out. This method
     * does not redraw the screen; refreshUserInfo runs only when onUserStateChange is called.
     */
    private void confirmLogout() {
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.message = getString(R.string.logout_tips);
        config.title = getString(R.string.common_tips);
        config.cancelText = getString(R.string.common_cancel);
        config.confirmText = getString(R.string.common_ok);
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.logout();
            }
        };
        DialogManager.getInstance().show(100001, config);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onStateChanged(int result) {
        // Only result 1 updates the money text from CloudBalance; other results are ignored.
        if (result == 1) {
            moneyView.setText(getString(R.string.userinfo_yunbi, CloudBalance.getInstance().getDisplayText()));
        }
    }

    private String getMaskedPhone() {
        String phone = UserSession.getInstance().getPhone();
        // Keeps the first five characters and everything from index 9, with four stars in between,
        // so an 11-character number keeps its length: 12345678901 becomes 12345****01. A non-empty
        // phone must have at least 9 characters, or substring throws.
        return !TextUtils.isEmpty(phone) ? phone.substring(0, 5) + "****" + phone.substring(9) : "";
    }
}
