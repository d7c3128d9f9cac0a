/*
 * Shows one game order on a machine and lets the user act on it: enter the machine, take a
 * screenshot, stop now or at a set time, edit a remark, copy the order number, and open the status
 * or script lists. Launch data arrives either as a game and channel pair or as an existing order.
 * parseIntent fills the fields first, restoreState then overwrites them with saved values, and
 * only after that are the views found and bound. MachineDetailPresenter is created with this
 * activity and reports back through the View2 callbacks, which keep both the fields and the views
 * current. A nested countdown writes the remaining auto-stop seconds into the activity, so a
 * recreated screen resumes from the live value, and the login listener added in onCreate is
 * removed in onDestroy.
 */
package com.veltevio.cloudmachine.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.ComboProto.ChannelItem;
import com.veltevio.cloudmachine.proto.ComboProto.GameItem;
import com.veltevio.cloudmachine.proto.MyGameRecord.MyGameOrder;
import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.time.Clock;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.image.ImageLoadCallback;
import com.veltevio.cloudmachine.config.AppConfig;
import com.veltevio.cloudmachine.popup.StopGameSelectorPopup;
import com.veltevio.cloudmachine.defaulticon.LabelUtil;
import com.veltevio.cloudmachine.df.ComboSelectDialog;
import com.veltevio.cloudmachine.dl.MachineStatusActivity;
import com.veltevio.cloudmachine.do_.ScriptListActivity;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.login.UserStateListener;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ClipboardUtil;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.module.common.LargeImageViewActivity;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.MachineUtil;
import com.veltevio.cloudmachine.widget.DurationDialog;
import com.veltevio.cloudmachine.widget.ImageLoadingView;
import com.veltevio.cloudmachine.widget.InputDialog;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.cloudmachine.widget.UrlImageView;
import com.veltevio.router_lib.Router;

/**
 * The presenter is built inside parseIntent, so it exists only when the launch intent held usable
 * data. onDestroy checks it for null because a failed launch finishes without creating it.
 */
public class MachineDetailActivity extends BaseActivity
        implements View.OnClickListener, GameDetailContract.View2, UserStateListener {

    private TitleBar titleBar;
    private GameDetailContract.Presenter presenter;
    private GameItem gameInfo;
    private ChannelItem channelInfo;
    private TextView orderNoView;
    private ImageView channelIcon;
    private TextView moneyView;
    private ImageLoadingView screenshotView;
    private TextView machineStatusView;
    private TextView scriptInfoView;
    private TextView finishView;
    private TextView screenshotButton;
    private TextView enterMachineButton;
    private ImageView gameBgView;
    private UrlImageView gameIcon;
    private TextView gameNameView;
    private RelativeLayout phoneContent;
    private TextView deviceIdView;
    private TextView copyView;
    /**
     * Horizontal space taken by the channel label and the copy button beside the order number. The
     * order number and remark views are limited to the screen width minus this value.
     */
    private int phoneMarginWidth;
    private TextView remarkView;
    private TextView remarkButton;
    private TextView autoStopTimeView;
    private TextView cancelAutoStopView;
    private LinearLayout autoStopLayout;
    private ImageView guideView;
    private final int retryLimit = 2;
    /**
     * Target width-to-height ratio for the phone frame. adjustPhoneLayout fits the largest box of
     * this shape inside the space the layout measured.
     */
    private final float phoneAspectRatio = 0.53515303f;
    /**
     * Upper bound for the auto-stop countdown in seconds, which is 999 hours, 59 minutes and 59
     * seconds. formatCountdown renders it as "999:59:59".
     */
    private final long maxAutoStopSeconds = 3599999;
    /**
     * Empty when the screen opens from a game and channel. showOrderNo fills it later, and the
     * copy button stays hidden while it is empty.
     */
    private String orderNo = "";
    /**
     * True when the order is already hung up. It gates remark editing, the countdown, the initial
     * button states and whether enterMachine skips the combo choice.
     */
    private boolean isHangingUp;
    private String remark = "";
    /**
     * Seconds left before the scheduled stop. -1, or any value not above zero, means no schedule.
     * The running timer rewrites this value on each tick.
     */
    private long autoStopRemainSeconds = -1;
    /**
     * Created lazily by refreshAutoStopUi and kept after clearAutoStop, so later schedules reuse
     * it through reset.
     */
    private AutoStopTimer autoStopTimer;
    private TextView payTypeView;
    private String payType = "";
    //from_where字段，用于数据统计
    private String fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_detail);
        // On bad launch data nothing below runs, so the views, the presenter and the login
        // listener are never set up.
        if (!parseIntent()) {
            ToastUtil2.show("数据异常");
            finish();
        } else {
            // Restore must follow parseIntent so saved values win over the intent's, and must come
            // before bindViewData so the views show the restored order number, remark and pay
            // type.
            restoreState(savedInstanceState);
            findViews();
            bindViewData();
            bindClickListeners();
            // refresh runs after binding because its callbacks write to the views found above.
            presenter.refresh();
            refreshAutoStopUi();
            LoginManager.getInstance().addListener(this);
            // Only a fresh launch reports entry, so a recreation after rotation is not counted
            // again.
            if (savedInstanceState == null) {
                reportEnter();
            }
        }
    }

    /**
     * Reports event 1300 with the game and channel names. The source tag is added only when one
     * was passed.
     */
    private void reportEnter() {
        if (gameInfo != null && channelInfo != null) {
            DataReport.Event ev = DataReport.getInstance().newEvent()
                    .addExtra("appName", gameInfo.getName())
                    .addExtra("channelName", channelInfo.getName());
            if (!TextUtils.isEmpty(fromWhere)) {
                ev.addExtra("fromWhere", fromWhere);
            }
            ev.report(1300);
        }
    }

    /**
     * Game and channel are not saved; on recreation they come from the intent again through
     * parseIntent. Keys that are absent fall back to empty strings and false.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            orderNo = savedInstanceState.getString("STATE_ORDERID", "");
            isHangingUp = savedInstanceState.getBoolean("STATE_IS_HANGINGUP", false);
            remark = savedInstanceState.getString("STATE_REMARK", "");
            payType = savedInstanceState.getString("STATE_PAY_TYPE", "");
            fromWhere = savedInstanceState.getString("STATE_FROM_WHERE", "");
            // parseIntent runs before this, so the saved countdown replaces the auto-stop time
            // computed from the launching order, which may be stale.
            if (savedInstanceState.containsKey("STATE_AUTO_STOP_GAME_REMAIN")) {
                autoStopRemainSeconds = savedInstanceState.getLong("STATE_AUTO_STOP_GAME_REMAIN", -1);
            }
            Logger.debug("MachineDetailActivity", "MachineDetailActivity 恢复参数");
            Logger.debug("MachineDetailActivity", "mOrderNo ： " + orderNo);
            Logger.debug("MachineDetailActivity", "mIsHangUping ： " + isHangingUp);
            Logger.debug("MachineDetailActivity", "mRemark ： " + remark);
            Logger.debug("MachineDetailActivity", "mAutoStopGameRemainInSecond ： " + autoStopRemainSeconds);
            Logger.debug("MachineDetailActivity", "mPayType ： " + payType);
        }
    }

    /**
     * Saves the remaining seconds as they stood at save time, and restoreState reads them back
     * unchanged.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("STATE_ORDERID", orderNo);
        outState.putBoolean("STATE_IS_HANGINGUP", isHangingUp);
        outState.putString("STATE_REMARK", remark);
        outState.putLong("STATE_AUTO_STOP_GAME_REMAIN", autoStopRemainSeconds);
        outState.putString("STATE_PAY_TYPE", payType);
        outState.putString("STATE_FROM_WHERE", fromWhere);
        Logger.debug("MachineDetailActivity", "MachineDetailActivity onSaveInstanceState invoke");
        super.onSaveInstanceState(outState);
    }

    /**
     * All these views route to onClick, which switches on the view id. The title bar buttons get
     * their own listeners in bindViewData.
     */
    private void bindClickListeners() {
        screenshotView.setOnClickListener(this);
        machineStatusView.setOnClickListener(this);
        scriptInfoView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        enterMachineButton.setOnClickListener(this);
        copyView.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
        cancelAutoStopView.setOnClickListener(this);
        guideView.setOnClickListener(this);
    }

    /**
     * Returns false when neither launch form is present, or when the order lacks an id, a game or
     * a channel. On success the presenter is created as the last step.
     */
    private boolean parseIntent() {
        Intent i = getIntent();
        // Both game and channel must be present. With only one of them, the method falls through
        // to the order check.
        if (i.hasExtra("intent_key_all_game")
                && i.hasExtra("intent_key_channel")) {
            gameInfo = (GameItem) i.getSerializableExtra("intent_key_all_game");
            channelInfo = (ChannelItem) i.getSerializableExtra("intent_key_channel");
        } else if (i.hasExtra("intent_key_my_game")) {
            MyGameOrder order = (MyGameOrder) i.getSerializableExtra("intent_key_my_game");
            // The order is replaced by what MachineUtil.stopExpiredMachine returns, and the checks
            // below apply to that result.
            order = MachineUtil.stopExpiredMachine(order);
            if (TextUtils.isEmpty(order.getOrderId())
                    || order.getGame() == null
                    || order.getGame().getChannelList() == null
                    || order.getGame().getChannelCount() <= 0) {
                Logger.debug("MachineDetailActivity", "数据异常");
                return false;
            }
            // Status 2 marks the order as hung up; any other status leaves isHangingUp false.
            if (order.getStatus() == 2) {
                isHangingUp = true;
            }
            orderNo = order.getOrderId();
            gameInfo = order.getGame();
            // Only the first channel of the order's game is used.
            channelInfo = order.getGame().getChannel(0);
            if (order.hasRemark()) {
                remark = order.getRemark();
            }
            if (order.hasAutoStopTime()) {
                // The auto-stop time is read as epoch seconds and turned into seconds left, so a
                // time 7,200 seconds after now gives 7200. A past time gives a negative value,
                // which refreshAutoStopUi treats as no schedule.
                autoStopRemainSeconds = order.getAutoStopTime() - (Clock.now() / 1000);
                // For example, a stop time 4,000,000 seconds ahead is cut to 3599999.
                if (autoStopRemainSeconds > maxAutoStopSeconds) {
                    autoStopRemainSeconds = maxAutoStopSeconds;
                }
            }
            payType = order.getPayType();
        } else {
            Logger.debug("MachineDetailActivity", "数据异常");
            return false;
        }
        // startWithGame and startWithMyGame pass this tag as "1" and "0".
        if (i.hasExtra("INTENT_KEY_FROM_WHERE")) {
            fromWhere = i.getStringExtra("INTENT_KEY_FROM_WHERE");
        }
        presenter = new MachineDetailPresenter(this);
        return true;
    }

    /**
     * Shows the countdown only when the order is hung up and seconds remain. The timer runs on
     * milliseconds, so 90 seconds become 90000.
     */
    private void refreshAutoStopUi() {
        if (isHangingUp && autoStopRemainSeconds > 0) {
            autoStopLayout.setVisibility(View.VISIBLE);
            // The first call creates the timer. Later calls, such as from showAutoStopTime, reset it to
            // the new remainder and restart it.
            if (autoStopTimer == null) {
                autoStopTimer = new AutoStopTimer(autoStopRemainSeconds * 1000);
                autoStopTimer.startTimer();
            } else {
                autoStopTimer.reset(autoStopRemainSeconds * 1000);
                autoStopTimer.startTimer();
            }

        } else {
            autoStopLayout.setVisibility(View.GONE);
        }
    }

    private void bindViewData() {
        titleBar.setTitle(gameInfo.getName());
        // The right title button opens the feedback dialog and reports event 1301.
        titleBar.addRightItem(TitleBar.ButtonType.TEXT,
                new TitleBar.TitleButton().setText(getString(R.string.common_report_error))
                        .setId(0)
                        .setTextColor(getResources().getColor(R.color.common_green))
                        .setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFeedbackDialog();
                                DataReport.getInstance().newEvent().report(1301);
                            }
                        }));
        titleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The label style stays 0 when the channel has no color.
        int type = 0;
        if (channelInfo.hasColor()) {
            type = channelInfo.getColor();
        }
        Drawable channelDrawable = LabelUtil.createLabel(type, channelInfo.getName());
        // The channel label view is sized to the drawable's bounds so the label keeps its drawn
        // size.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) channelIcon.getLayoutParams();
        lp.width = channelDrawable.getBounds().width();
        lp.height = channelDrawable.getBounds().height();
        channelIcon.setLayoutParams(lp);
        channelIcon.setBackground(channelDrawable);

        // Starts with the channel label's width plus its left and right margins.
        phoneMarginWidth = lp.width + lp.leftMargin + lp.rightMargin;
        RelativeLayout.LayoutParams coLp = (RelativeLayout.LayoutParams) copyView.getLayoutParams();
        // Adds the copy button's width and margins.
        phoneMarginWidth += coLp.width + coLp.rightMargin + coLp.leftMargin;
        RelativeLayout.LayoutParams coLp1 = (RelativeLayout.LayoutParams) copyView.getLayoutParams();
        phoneMarginWidth += coLp1.leftMargin + coLp1.rightMargin;

        // Caps the order number's width so it leaves room for the label and the copy button.
        orderNoView.setMaxWidth(DensityUtils.getScreenWidth() - phoneMarginWidth);

        orderNoView.setText(getString(R.string.machine_detail_orderNo, orderNo));
        // The screenshot and finish buttons start enabled only when the order is hung up and the
        // user is logged in. onUserStateChange later toggles them on login events.
        if (isHangingUp && UserSession.isLoggedIn()) {
            setScreenshotEnabled(true);
            setFinishEnabled(true);
        } else {
            setScreenshotEnabled(false);
            setFinishEnabled(false);
        }
        moneyView.setText(gameInfo.getCurrentMoney());
        gameIcon.setImage(gameInfo.getIconUrl());
        gameNameView.setText(gameInfo.getName());
        adjustPhoneLayout();
        // The device id row is shown only in debug builds, and showDeviceId fills its text.
        if (AppConfig.isDebug) {
            deviceIdView.setVisibility(View.VISIBLE);
        }

        // Nothing to copy without an order number, so the copy button hides. showOrderNo repeats this
        // rule when the number changes.
        if (TextUtils.isEmpty(orderNo)) {
            copyView.setVisibility(View.GONE);
        } else {
            copyView.setVisibility(View.VISIBLE);
        }
        remarkView.setMaxWidth(DensityUtils.getScreenWidth() - phoneMarginWidth);
        // An empty remark still renders the remark template, with an empty value.
        if(!TextUtils.isEmpty(remark)){
            remarkView.setText(getString(R.string.user_remark, remark));
        }else{
            remarkView.setText(getString(R.string.user_remark, ""));
        }
        // Without a pay type the view keeps its layout text. enterMachine may set one later, and
        // showPayType then shows it.
        if (!TextUtils.isEmpty(payType)) {
            payTypeView.setText(payType);
        }
    }

    /**
     * Posting defers the measurement until after layout, when getWidth and getHeight hold real
     * sizes. A 600 by 1000 box has ratio 0.6, wider than the target, so its width becomes 1000 ×
     * 0.535 ≈ 535 and its height stays 1000. A 500 by 1000 box is narrower, so its height becomes
     * 500 / 0.535 ≈ 934.
     */
    private void adjustPhoneLayout() {
        phoneContent.post(new Runnable() {
            @Override
            public void run() {
                float measureWidth = phoneContent.getWidth();
                float measureHeight = phoneContent.getHeight();
                Logger.debug("MachineDetailActivity", "phone orignal width : " + measureWidth);
                Logger.debug("MachineDetailActivity", "phone orignal height : " + measureHeight);
                if (measureWidth / measureHeight > phoneAspectRatio) {
                    measureWidth = measureHeight * phoneAspectRatio;
                } else {
                    measureHeight = measureWidth / phoneAspectRatio;
                }
                Logger.debug("MachineDetailActivity", "phone caculate width : " + measureWidth);
                Logger.debug("MachineDetailActivity", "phone caculate height : " + measureHeight);
                ViewGroup.LayoutParams lp = phoneContent.getLayoutParams();
                lp.width = (int) measureWidth;
                lp.height = (int) measureHeight;
                phoneContent.setLayoutParams(lp);
            }
        });
    }

    /**
     * Must run before bindViewData and bindClickListeners, which use the views found here.
     */
    private void findViews() {
        titleBar = findViewById(R.id.title_bar_machine_detail);
        orderNoView = findViewById(R.id.tv_order_no);
        channelIcon = findViewById(R.id.iv_channel);
        moneyView = findViewById(R.id.tv_current_money_value);
        screenshotView = findViewById(R.id.civ_screenshot);
        machineStatusView = findViewById(R.id.tv_machine_status);
        scriptInfoView = findViewById(R.id.tv_script_info);
        finishView = findViewById(R.id.tv_finish);
        screenshotButton = findViewById(R.id.tv_screenshot);
        enterMachineButton = findViewById(R.id.tv_enter_machine);
        gameBgView = findViewById(R.id.iv_bg_game);
        gameIcon = findViewById(R.id.civ_game);
        gameNameView = findViewById(R.id.tv_game_name);
        phoneContent = findViewById(R.id.layout_phone_content);
        deviceIdView = findViewById(R.id.tv_device_id);
        copyView = findViewById(R.id.tv_copy);
        remarkView = findViewById(R.id.tv_remark);
        remarkButton = findViewById(R.id.tv_remark_button);
        autoStopTimeView = findViewById(R.id.tv_auto_stop_game_time_remain);
        cancelAutoStopView = findViewById(R.id.tv_cancel_auto_stop_game);
        autoStopLayout = findViewById(R.id.layout_auto_stop_game);
        guideView = findViewById(R.id.iv_main_guide);
        payTypeView = findViewById(R.id.tv_pay_type_value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy:
                ClipboardUtil.copy(this, orderNo, "复制成功", false);
                break;
            case R.id.tv_remark_button:
                DataReport.getInstance().newEvent().report(1310);
                // Remarks can be edited only while hung up. The event is reported before this
                // check, so refused taps are counted too.
                if (!isHangingUp) {
                    ToastUtil2.show("您当前尚未挂机，无法编辑备注");
                    return;
                }
                InputDialog.Builder b = new InputDialog.Builder(this);
                b.setCancelable(false).setHint("请输入备注")
                        .setNegativeText(getString(R.string.common_cancel))
                        .setText(remark)
                        .setPositiveText(getString(R.string.common_ok))
                        .setTitle("用户备注")
                        .setPositiveListener(new InputDialog.OnInputListener() {
                            @Override
                            public void onInput(View dialog, String input) {
                                // The entered text is trimmed before it reaches the presenter, and
                                // null becomes an empty remark.
                                if (input != null) {
                                    presenter.updateRemark(input.trim());
                                } else {
                                    presenter.updateRemark("");
                                }
                            }
                        }).show();
                break;
            case R.id.tv_machine_status:
                Intent intent = new Intent(this, MachineStatusActivity.class);
                // The status page is keyed by order number, which may still be empty when the
                // screen was opened from a game and channel.
                intent.putExtra("INTENT_KEY_OF_ORDER_ID", orderNo);
                startActivity(intent);
                DataReport.getInstance().newEvent().report(1307);
                break;
            case R.id.tv_script_info:
                Intent i = new Intent(this, ScriptListActivity.class);
                // The script list is keyed by the game name and the channel's package name.
                i.putExtra("INTENT_KEY_OF_NAME", gameInfo.getName());
                i.putExtra("INTENT_KEY_OF_PKG", channelInfo.getPackageName());
                startActivity(i);
                DataReport.getInstance().newEvent().report(1308);
                break;
            case R.id.tv_cancel_auto_stop_game:
                DataReport.getInstance().newEvent().report(1312);
                presenter.cancelAutoStop();
                break;
            case R.id.civ_screenshot:
                // A tap opens the full-size view only when getHasShowIconSuccessOnce is true, so
                // nothing opens before a screenshot has loaded.
                if (screenshotView.getHasShowIconSuccessOnce()) {
                    LargeImageViewActivity.start(v.getContext(), screenshotView.getUrl());
                }
                break;
            case R.id.tv_finish:
                // The popup is anchored at the finish button's on-screen position, shifted 3 dp to
                // the right. One choice stops now, and the other schedules a stop.
                int[] location = new int[2];
                finishView.getLocationOnScreen(location);
                StopGameSelectorPopup.StopGameSelectorParams params = new StopGameSelectorPopup.StopGameSelectorParams();
                params.anchorX = location[0] + DensityUtils.dipToPx(this, 3);
                params.anchorY = location[1];
                params.stopNowListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MachineDetailActivity.this.confirmStopGame();
                    }
                };
                params.scheduleStopListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAutoStopPicker();
                    }
                };
                DialogManager.getInstance().show(2008, params);
                break;
            case R.id.tv_enter_machine:
                // Logged-in users enter at once; otherwise entry waits for a login result of 0.
                // Event 1304 is reported right away in both cases, before any login finishes.
                if (UserSession.isLoggedIn()) {
                    if (channelInfo != null) {
                        enterMachine();
                    }
                } else {
                    LoginManager.getInstance().login(new LoginCallback() {
                        @Override
                        public void onResult(int loginResult, int errorCode) {
                            if (loginResult == 0 && channelInfo != null) {
                                enterMachine();
                            }
                        }
                    });
                }
                DataReport.getInstance().newEvent().report(1304);
                break;
            case R.id.tv_screenshot:
                // Without a login, a login is started and its callback returns to the main screen
                // whatever the result, so no screenshot is requested from this screen.
                if (UserSession.isLoggedIn()) {
                    presenter.requestScreenshot();
                } else {
                    LoginManager.getInstance().login(new LoginCallback() {
                        @Override
                        public void onResult(int loginResult, int errorCode) {
                            AppNavigator.backToMain();
                        }
                    });
                }
                break;
            case R.id.iv_main_guide:
                // Opens the guide page through the web route and reports event 1106 with source
                // tag "0".
                Router.build("web").withString("webview_url", "http://dev.guide-host.example/scriptGuide.html?id=6124").navigate(MachineDetailActivity.this);
                DataReport.getInstance().newEvent().addExtra("fromWhere", "0").report(1106);
                break;
        }
    }

    /**
     * Opens the screen for a game and channel with no order yet. Source tag "1" travels with it
     * for reporting.
     */
    public static void startWithGame(Activity activity, GameItem gameItem,
                                     ChannelItem channelItem) {
        Intent i = new Intent(activity, MachineDetailActivity.class);
        i.putExtra("intent_key_all_game", gameItem);
        i.putExtra("intent_key_channel", channelItem);
        i.putExtra("INTENT_KEY_FROM_WHERE", "1");
        activity.startActivity(i);
    }

    /**
     * Opens the screen for an existing order. parseIntent derives the order number, hang-up state,
     * remark, schedule and pay type from it.
     */
    public static void startWithMyGame(Activity activity, MyGameOrder myGame) {
        Intent i = new Intent(activity, MachineDetailActivity.class);
        i.putExtra("intent_key_my_game", myGame);
        i.putExtra("INTENT_KEY_FROM_WHERE", "0");
        activity.startActivity(i);
    }

    @Override
    public void onUserStateChange(int state) {
        // State 1 enables both buttons and state 2 disables them; other values leave them
        // unchanged.
        if (state == 1) {
            setScreenshotEnabled(true);
            setFinishEnabled(true);
        } else if (state == 2) {
            setScreenshotEnabled(false);
            setFinishEnabled(false);
        }
    }

    @Override
    public void setScreenshotEnabled(boolean state) {
        screenshotButton.setEnabled(state);
    }

    @Override
    public void setFinishEnabled(boolean state) {
        finishView.setEnabled(state);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showScreenshot(String res) {
        // Swaps the game placeholder for the screenshot view before loading. When the load
        // callback fires and the view has never shown an image, the game background, icon and name
        // come back so the area is not left empty.
        screenshotView.setVisibility(View.VISIBLE);
        gameBgView.setVisibility(View.GONE);
        gameIcon.setVisibility(View.GONE);
        gameNameView.setVisibility(View.GONE);
        screenshotView.loadImage(res, new ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bm) {
                if (!screenshotView.getHasShowIconSuccessOnce()) {
                    gameBgView.setVisibility(View.VISIBLE);
                    gameIcon.setVisibility(View.VISIBLE);
                    gameNameView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void showOrderNo(String res) {
        // The order number can arrive after the screen opens. It is also what getOrderNo returns
        // and what saved state stores.
        orderNo = res;
        orderNoView.setText(getString(R.string.machine_detail_orderNo, orderNo));
        if (TextUtils.isEmpty(orderNo)) {
            copyView.setVisibility(View.GONE);
        } else {
            copyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setScreenshotText(String res) {
        screenshotButton.setText(res);
    }

    @Override
    public GameItem getGameInfo() {
        return gameInfo;
    }

    @Override
    public ChannelItem getChannelInfo() {
        return channelInfo;
    }

    @Override
    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public void showDeviceId(String name) {
        deviceIdView.setText("DeviceId : " + name);
    }

    @Override
    public void setHangingUp(boolean state) {
        // Only the flag changes here and no view is updated. refreshAutoStopUi and the button
        // states reflect it only on their next call.
        isHangingUp = state;
    }

    @Override
    public boolean isHangingUp() {
        return isHangingUp;
    }

    @Override
    public void showRemark(String res) {
        // A null remark is stored, but the view keeps its previous text.
        remark = res;
        if(remark != null) {
            remarkView.setText(getString(R.string.user_remark, remark));
        }
    }

    @Override
    public void showAutoStopTime(long res) {
        // res is the stop time in epoch seconds. Values of 0 or less are ignored and leave any
        // current schedule in place. For example, a stop time 3,600 seconds ahead sets 3600
        // seconds left, and refreshAutoStopUi restarts the countdown from 3,600,000 ms if the
        // order is hung up.
        if (res > 0) {
            autoStopRemainSeconds = res - (Clock.now() / 1000);
            if (autoStopRemainSeconds > maxAutoStopSeconds) {
                autoStopRemainSeconds = maxAutoStopSeconds;
            }
            refreshAutoStopUi();
        }
    }

    @Override
    public void clearAutoStop() {
        // Stops the ticks and any pending posts, then marks no schedule with -1. The timer object
        // is kept so the next schedule reuses it through reset.
        if (autoStopTimer != null) {
            autoStopTimer.stop();
        }
        autoStopRemainSeconds = -1;
        autoStopLayout.setVisibility(View.GONE);
    }

    @Override
    public void showPayType() {
        // Shows the payType chosen in enterMachine's combo dialog or taken from the order.
        payTypeView.setText(payType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here also drops posted ticks, so none reaches the views or the
        // presenter after release.
        if (autoStopTimer != null) {
            autoStopTimer.stop();
        }
        if (presenter != null) {
            presenter.release();
        }
        LoginManager.getInstance().removeListener(this);
    }

    private void showFeedbackDialog() {
        // Dialog 100001 shows the feedback template filled with the customer service group string,
        // with only a confirm button.
        CommonDialogs.DialogConfig c = new CommonDialogs.DialogConfig();
        c.cancelable = false;
        c.centerMessage = true;
        c.message = String.format(
                AppContext.getContext().getString(R.string.feed_back_tips),
                AppContext.getContext().getResources().getString(R.string.common_customer_servivce_qq_group));
        c.showTitle = false;
        c.confirmText = AppContext.getContext().getString(R.string.common_ok);
        DialogManager.getInstance().show(100001, c);
    }

    private void showStopGameDialog() {
        // Stopping needs confirmation in this dialog; only the confirm button calls
        // presenter.stopHangingUp.
        CommonDialogs.DialogConfig c = new CommonDialogs.DialogConfig();
        c.cancelable = false;
        c.message = AppContext.getContext().getString(R.string.stop_game_tips);
        c.showTitle = false;
        c.confirmText = AppContext.getContext().getString(R.string.common_ok);
        c.cancelText = AppContext.getContext().getString(R.string.common_cancel);
        c.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.stopHangingUp();
            }
        };
        DialogManager.getInstance().show(100001, c);
    }

    /**
     * 确认停止游戏
     */
    private void confirmStopGame() {
        // Without a login, a login starts and its callback returns to the main screen whatever the
        // result; the stop dialog is not shown.
        if (UserSession.isLoggedIn()) {
            showStopGameDialog();
        } else {
            LoginManager.getInstance().login(new LoginCallback() {
                @Override
                public void onResult(int loginResult, int errorCode) {
                    AppNavigator.backToMain();
                }
            });
        }
    }

    /**
     * 打开自动停止挂机窗口
     */
    private void showAutoStopPicker() {
        // The picker starts from the current seconds left, which is -1 when nothing is scheduled.
        DurationDialog.Builder b = new DurationDialog.Builder(this);
        b.setCancelable(false).setTitle("定时结束")
                .setNegativeText(getString(R.string.common_cancel))
                .setDuration(autoStopRemainSeconds)
                .setPositiveText(getString(R.string.common_ok))
                .setPositiveListener(new DurationDialog.OnDurationListener() {
                    @Override
                    public void onDuration(View dialog, long timeInSecond) {
                        Logger.debug("MachineDetailActivity", "timeInSecond : " + timeInSecond);
                        // timeInSecond is an absolute epoch second here, not a duration. Clamping
                        // it to now + maxAutoStopSeconds keeps the remaining time computed in
                        // showAutoStopTime within the same cap.
                        if (timeInSecond > (Clock.now() / 1000) + maxAutoStopSeconds) {
                            // For example, with now at 1,000 seconds, any choice past 3,600,999 is
                            // cut to 3,600,999.
                            timeInSecond = (Clock.now() / 1000) + maxAutoStopSeconds;
                        }
                        Logger.debug("MachineDetailActivity", "time in second after change : " + timeInSecond);
                        // The countdown on screen is driven by showAutoStopTime, not by this
                        // handler.
                        presenter.updateAutoStopTime(timeInSecond);
                        DataReport.getInstance().newEvent().report(1311);
                    }
                }).show();
    }

    /**
     * Splits the seconds into hours, minutes and seconds. 3725 gives "1:02:05", 125 gives "2:05",
     * 7 gives "7", and 0 or a negative value gives an empty string. Minutes are padded to two
     * digits only when hours are shown.
     */
    private String formatCountdown(long to) {
        Logger.debug("MachineDetailActivity", "timeOut : " + to);
        String res = "";
        if (to < 0) {
            return res;
        } else {
            long second = to % 60;
            long minute;
            long hour;
            to /= 60;
            Logger.debug("MachineDetailActivity", "second : " + second);
            minute = to % 60;
            hour = to / 60;
            Logger.debug("MachineDetailActivity", "minute : " + minute);
            Logger.debug("MachineDetailActivity", "hour : " + hour);

            if (hour > 0) {
                res += hour + ":";
                res += minute >= 10 ? minute : ("0" + minute);
                res += ":";
                res += second >= 10 ? second : ("0" + second);
                return res;
            } else {
                if (minute > 0) {
                    res += minute + ":";
                    res += second >= 10 ? second : ("0" + second);
                } else {
                    if (second > 0) {
                        res += second;
                    } else {
                        return res;
                    }
                }
            }
            return res;
        }
    }

    /**
     * 进入云机：已挂机时直接进入，否则先选择挂机方式
     */
    private void enterMachine() {
        // -1 is passed as the combo type when the order is already hung up, because no combo is
        // chosen.
        if (isHangingUp) {
            presenter.enterMachine(-1, channelInfo.getChannelId());
        } else {
            new ComboSelectDialog.Builder(this).setListener(new ComboSelectDialog.OnComboSelectListener() {
                @Override
                public void onCancel() {
                    Logger.debug("MachineDetailActivity", "取消进入云机");
                }

                @Override
                public void onSelect(int type, String name) {
                    // Type 0 is labelled as coin hang-up; any other type uses the chosen card
                    // name. payType is shown later by showPayType.
                    if (type == 0) {
                        payType = "云币挂机";
                    } else {
                        payType = String.format("套餐卡%s", name);
                    }
                    // The chosen type goes to the presenter along with the channel id.
                    presenter.enterMachine(type, channelInfo.getChannelId());
                }
            }).build().show();
        }
    }

    /**
     * Wraps a one-second CountDownTimer whose callbacks are reposted onto the main looper, so stop
     * can drop any posted tick or finish along with the timer.
     */
    private class AutoStopTimer {

        private CountDownTimer timer;
        private Handler handler = new Handler(Looper.getMainLooper());
        private boolean running = false;
        private long remainMillis;

        public AutoStopTimer(long remain) {
            this.remainMillis = remain;
        }

        public void stop() {
            if (timer != null) {
                timer.cancel();
            }
            running = false;
            handler.removeCallbacksAndMessages(null);
        }

        /**
         * Dropping the timer makes the next startTimer build a new CountDownTimer from the new
         * remainder. Restarting the old one would count its original length again.
         */
        public void reset(long remain) {
            this.remainMillis = remain;
            stop();
            timer = null;
        }

        private void createCountDown(long remain) {
            // The interval is 1000 ms, so the text updates once a second.
            timer = new CountDownTimer(remain, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Writes the live seconds back to the activity, so saved state and the
                            // picker see the current value. Integer division floors, so 1500 ms
                            // shows as 1.
                            autoStopRemainSeconds = millisUntilFinished / 1000;
                            // At 0 seconds the text is left as it is, and onFinish takes over.
                            if (autoStopRemainSeconds > 0) {
                                String timeText = formatCountdown(autoStopRemainSeconds);
                                autoStopTimeView.setText(getString(R.string.auto_stop_game_time,
                                        timeText));
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("MachineDetailActivity", "onFinish invoke");
                            running = false;
                            // On finish the presenter resets the order to stopped, and a toast
                            // confirms it.
                            presenter.resetToStopped();
                            ToastUtil2.show("定时结束挂机成功");
                        }
                    });
                }
            };
        }

        public void startTimer() {
            // Reuses an existing timer. After reset the timer is null, so a new one is built from
            // remainMillis.
            if (timer == null) {
                createCountDown(remainMillis);
            }
            timer.start();
            running = true;
        }
    }
}
