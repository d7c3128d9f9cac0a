/*
 * Base screen for a cloud-machine session. It reads the line held by ConfigHolder in onCreate,
 * waits 50 ms, and then either enters directly or first does an auth round trip through
 * CmCyBridge. Subclasses supply the layout, show the player in onCyStarted and close it in
 * exitPlayer. The playCallback hook takes entry results: its success marks the session entered,
 * keeps the screen on and starts polling script state in CyScriptRunner. JSON messages from the
 * cloud side go through handleCyMessage, and network changes are tracked in wifiSsid, wifiIp and
 * lastNetType so the user can be offered a reconnection. Any pause tears the session down through
 * releaseCyResources and finishes the activity, and the line's listener is told of entry, failure,
 * errors and release along the way.
 */
package com.veltevio.cloudmachine.play;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.bridge.CmCyBridge;
import com.veltevio.cloudmachine.time.Clock;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.cloudline.CloudLine;
import com.veltevio.cloudmachine.cloudline.ConfigHolder;
import com.veltevio.cloudmachine.cloudline.CyScriptRunner;
import com.veltevio.cloudmachine.config2.ServerUrls;
import com.veltevio.cloudmachine.floating.HangUpManager;
import com.veltevio.cloudmachine.floatwindow.SmallPointView;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.NetworkUtils;
import com.veltevio.cloudmachine.util.ThreadUtils;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.script.IntValueBuilder;
import com.veltevio.cloudmachine.script.ScriptMarker;
import com.veltevio.common.cloudmachine.lib.R;
import com.veltevio.config.cmcy.OpenGameType;
import com.veltevio.router_lib.Router;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CloudPlayActivity extends Activity {

    private static final String TAG = "CommonPlayActivity";


    /**
     * Set by the first successful entry so that repeated onSuccess calls are ignored. The network
     * dialog's confirm clears it so a re-entry can succeed again, and notifyUnfinishedHangUp reads
     * it to decide whether to report.
     */
    protected boolean cyEntered = false;

    /**
     * The no-argument constructor binds to the looper of the thread that creates the activity,
     * which is the main thread, so its runnables run on the UI. releaseCyResources clears every
     * pending one, including the 50 ms entry and the 6 s polling loop.
     */
    protected Handler uiHandler = new Handler();

    /**
     * Entry-result hook for subclasses. releaseCyResources sets it to null at teardown.
     */
    protected PlayCallback playCallback = new PlayCallback() {
        @Override
        public void onSuccess() {
            if (cyEntered) {
                Logger.log(TAG, "进入云机成功过了，所以onSuccess方法不处理了");
                return;
            }
            // Set first, so every later onSuccess stops at the guard above until the network
            // dialog resets the flag.
            cyEntered = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The listener receives newOrder, which tells it which entry path led here.
            if (ConfigHolder.getInstance().getLine().listener != null) {
                ConfigHolder.getInstance().getLine().listener.onEntered(ConfigHolder.getInstance().getLine().newOrder);
            }
            dismissWaitingDialog();

            // 通知用户已经进入云机成功了
            EventBus.getDefault().post(new IntValueBuilder().setValue(0));
            // Starts the first script-state query. The delayed runnable below checks 6 s later
            // whether it was answered.
            CyScriptRunner.getInstance().scheduleQuery();
            // Posted on uiHandler, so removeCallbacksAndMessages in releaseCyResources stops this
            // loop. It reposts itself every 6 s while isStatusQueried is false and stops after the first
            // check where it is true.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 查询未完成时每6秒重试，脚本未运行时重新查询
                    if (!CyScriptRunner.getInstance().isStatusQueried()) {
                        Logger.log(TAG, "query not succ, post 6 second");
                        uiHandler.postDelayed(this, 6000);
                    } else {
                        // Once a status is known, a stopped script triggers one more query, and
                        // the loop ends here without reposting.
                        if (!CyScriptRunner.getInstance().isScriptRunning()) {
                            Logger.log(TAG, "running false, query again!");
                            CyScriptRunner.getInstance().scheduleQuery();
                        } else {
                            Logger.log(TAG, "running true, not query");
                        }
                    }
                }
            }, 6000);
        }

        @Override
        public void onFailure(int errorCode) {
            dismissWaitingDialog();
            // The player is exited without force before the listener learns of the failure.
            exitPlayer(false);
            Logger.log(TAG, "进入云机失败 ：errorCode : " + errorCode);

            // 通知进入云机失败
            if (ConfigHolder.getInstance().getLine().listener != null) {
                ConfigHolder.getInstance().getLine().listener.onEnterFailed(ConfigHolder.getInstance().getLine().deviceId, errorCode);
            }
            // cyEntered is still false unless an earlier entry succeeded. A new-order, non-test
            // line therefore reports the hang-up as unfinished here.
            notifyUnfinishedHangUp();
        }
    };

    /**
     * Copied from the cloud line's testEnter flag in onCreate. When true, entry sends no request and
     * calls onCyStarted directly.
     */
    protected boolean testEnterCy = false;

    /**
     * Reports onUnfinishedHangUp only for a new-order line, outside test mode and before any
     * successful entry. It is called on entry failure and on release.
     */
    protected void notifyUnfinishedHangUp() {
        if (ConfigHolder.getInstance().getLine().newOrder) {
            // 非测试且未进入云机时上报未完成的挂机
            if (!testEnterCy && !cyEntered) {
                if (ConfigHolder.getInstance().getLine().listener != null) {
                    ConfigHolder.getInstance().getLine().listener.onUnfinishedHangUp();
                }
            }
        }
    }

    /**
     * Called 50 ms after onCreate and again from the network dialog's confirm. It picks one of
     * three paths: test mode shows the player at once, a new-order line authenticates first, and
     * any other line shows the player and then sends its info.
     */
    protected void enterCmPlay() {
        Logger.log(TAG, "enterCmPlay, mIsTestEnterCy = " + testEnterCy);
        // 如果是测试进入云机的情况，那么不需要发送任何消息给云机，直接显示云机界面
        if (testEnterCy) {
            onCyStarted();
            return;
        }

        if (ConfigHolder.getInstance().getLine().newOrder) {
            // 直接进行一次认证
            authenticateAndEnter();
        } else {
            // 发送pass_user_info，进入游戏
            enterDirectly();
        }
    }

    private void enterDirectly() {
        Logger.log(TAG, "mIsNewHangingUp false, enter cm play directly.");
        // The player is shown before the request goes out and whatever its outcome. The reply is
        // only logged and the failure callback does nothing, so the only error shown is when
        // sendPassUserInfo reports that the send was not made.
        onCyStarted();

        final JSONObject json = buildRequestJson();
        Logger.log(TAG, "cm to cy json , pass_user_info_game_info");
        // The device id, turned into a string, becomes the pkgName field of UserInfo, and the JSON
        // from buildRequestJson travels as params.
        boolean success = CmCyBridge.sendPassUserInfo(ConfigHolder.getInstance().getLine().deviceId + "", json.toString(), new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                Logger.log(TAG, "pass user info game info ,cm to cy cmd success");
                ClearProtocol.ClearResponse resp = (ClearProtocol.ClearResponse) response.data;
                if (resp != null && resp.getCode() == 0) {
                    Logger.log(TAG, "return:" + resp.getUserInfo().getParams());
                }
            }

            @Override
            public void onProgress(int total, int current) {
            }

            @Override
            public void onFailure(Response response) {

            }
        });

        // False means the send was not started. The tip dialog's only button finishes the
        // activity.
        if (!success) {
            showTipDialog("网络异常，请稍后再试");
        }
    }

    private void authenticateAndEnter() {
        // Unlike enterDirectly, the player appears only when the server's params JSON carries
        // auth_result 0. The codes shown fall in three bands: 90000 plus the absolute auth_result
        // for a refused auth, 80000 plus the response code for a non-zero or failed response (code
        // 2 gives 80002), and 70000 when the failure has no response data.
        final JSONObject json = buildRequestJson();
        Logger.log(TAG, "cm to cy json , auth");
        boolean success = CmCyBridge.sendPassUserInfo(ConfigHolder.getInstance().getLine().deviceId + "", json.toString(), new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                Logger.log(TAG, "auth cm to cy cmd success");
                ClearProtocol.ClearResponse resp = (ClearProtocol.ClearResponse) response.data;
                if (resp != null && resp.getCode() == 0) {
                    Logger.log(TAG, "return:" + resp.getUserInfo().getParams());
                    try {
                        // A missing auth_result throws and is only logged. Neither
                        // onCyStarted nor a dialog follows.
                        JSONObject jsonObject = new JSONObject(resp.getUserInfo().getParams());
                        int code = jsonObject.getInt("auth_result");
                        String msg = jsonObject.optString("auth_err_msg");
                        if (code == 0) {
                            onCyStarted();
                        } else {
                            // Math.abs folds negative and positive results alike into 90001 and
                            // above, so -5 and 5 both give 90005.
                            showAuthFailedDialog(90000 + Math.abs(code), msg);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.getMessage());
                    }
                } else {
                    // A non-zero code is routed into this callback's own onFailure, where it
                    // becomes 80000 plus that code.
                    onFailure(response);
                }
            }

            @Override
            public void onProgress(int total, int current) {
            }

            @Override
            public void onFailure(Response response) {
                ClearProtocol.ClearResponse resp = (ClearProtocol.ClearResponse) response.data;
                if (resp != null) {
                    showAuthFailedDialog(80000 + resp.getCode(), resp.getMsg());
                } else {
                    showAuthFailedDialog(70000, "请检查网络");
                }
            }
        });

        if (!success) {
            showTipDialog("网络异常，请稍后再试");
        }
    }

    /**
     * cmd follows the same newOrder flag that enterCmPlay uses to choose the path. LONGJINGYUN
     * lines send open_game_type NONE and no white list. Other lines send OPEN, plus white_pkgs
     * only when nodes is non-empty.
     */
    private JSONObject buildRequestJson() {

        JSONObject json = new JSONObject();
        // Exceptions from put are caught, so a failure midway returns a JSON holding only the
        // fields set before it.
        try {
            json.put("cmd", ConfigHolder.getInstance().getLine().newOrder ? "auth" : "pass_user_info_game_info");
            json.put("uin", UserSession.getInstance().getUin());
            json.put("key", UserSession.getInstance().getKey());
            json.put("token", ConfigHolder.getInstance().getLine().token);
            json.put("pkg", ConfigHolder.getInstance().getLine().packageName);
            json.put("name", ConfigHolder.getInstance().getLine().appName);

            if (ConfigHolder.getInstance().getLine().type == CloudLine.LineType.LONGJINGYUN) {
                json.put("open_game_type", OpenGameType.NONE.getValue());
            } else {
                json.put("open_game_type", OpenGameType.OPEN.getValue());
                List<String> whiteList = ConfigHolder.getInstance().getLine().whiteListPackages;
                // A null or empty list leaves white_pkgs out rather than sending an empty array.
                if (whiteList != null && whiteList.size() > 0) {
                    JSONArray whitePkgs = new JSONArray();
                    for (String pkg : whiteList) {
                        whitePkgs.put(pkg);
                    }
                    json.put("white_pkgs", whitePkgs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");
        // initContent runs after this, so the layout from getLayoutId is already attached when the
        // subclass initialises.
        setContentView(getLayoutId());

        initContent(savedInstanceState);
        // Read after initContent, so testEnterCy is still false while the subclass initialises.
        testEnterCy = ConfigHolder.getInstance().getLine().testEnter;

        // Registration lets onEventMainThread receive ScriptMarker events, and onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        HangUpManager.getInstance().enterCloud();
        // Called before entry is scheduled, so it runs before any scheduleQuery of this session.
        CyScriptRunner.getInstance().reset();

        // 初始化网络信息
        initNetworkType();

        // 延迟50ms后再进入云机
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted on uiHandler, so a pause within the first 50 ms cancels entry through
                // removeCallbacksAndMessages.
                enterCmPlay();
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(TAG, "onResume");
    }

    /**
     * Order matters here. notifyUnfinishedHangUp and onRelease must run before listener is set to
     * null, or neither would reach it. Removing the handler messages stops the delayed entry and
     * the status loop.
     */
    protected void releaseCyResources() {
        Logger.log(TAG, "clear");

        CyScriptRunner.getInstance().cancelThreads();

        DialogManager.getInstance().hideAll();

        playCallback = null;
        uiHandler.removeCallbacksAndMessages(null);

        dismissWaitingDialog();

        notifyUnfinishedHangUp();

        if (ConfigHolder.getInstance().getLine().listener != null) {
            ConfigHolder.getInstance().getLine().listener.onRelease();
        }

        ConfigHolder.getInstance().getLine().listener = null;
        exitPlayer(false);
    }


    @Override
    protected void onPause() {
        super.onPause();

        Logger.log(TAG, "onPause, exit cy");
        // Any pause ends the session: resources are released and the activity finishes, so coming
        // back needs a new launch.
        releaseCyResources();

        finish();
        // Requested after finish() so orientation returns to portrait as the activity leaves.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    protected void showBalanceRemindDialog(String content) {
        // Event 1600 is reported on every call, even when content is empty and nothing is shown.
        DataReport.getInstance().newEvent().report(1600);

        Logger.log(TAG, "showBalanceRemindDialog : content : " + content);
        if (TextUtils.isEmpty(content)) {
            Logger.log(TAG, "content is null");
            return;
        }

        // The key is per user, so uin 123 gives KEY_TIPS_SHOW_TIME_123_1, and the timestamp stored
        // under it limits the dialog to once per calendar day.
        String key = String.format("KEY_TIPS_SHOW_TIME_%d_%d", UserSession.getInstance().getUin(), 1L);
        // The default -1 is not today, so the first call with content shows the dialog.
        long lastShowTime = PreferenceHelper.getLong(key, -1);
        if (DateUtils.isToday(lastShowTime)) {
            Logger.log(TAG, "同一天内提示过了");
        } else {
            // Saved before showing, so the day counts as prompted even if the user cancels.
            PreferenceHelper.putLong(key, Clock.now());

            final CommonDialogs.DialogConfig dialogConfig = new CommonDialogs.DialogConfig();
            dialogConfig.message = content;
            dialogConfig.title = AppContext.getContext().getString(com.veltevio.common.cloudmachine.lib.R.string.common_tips);
            dialogConfig.cancelText = "取消";
            dialogConfig.confirmText = "立即充值";
            // Confirm opens the web route with the pay page URL and reports event 1601.
            dialogConfig.confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Router.build("web")
                            .withString("webview_url", ServerUrls.payPageUrl)
                            .navigate(AppContext.getContext());
                    DataReport.getInstance().newEvent().report(1601);
                }
            };
            DialogManager.getInstance().show(100001, dialogConfig);
        }

    }

    /**
     * A new-order line shows the trustee tips dialog until the user picks its cancel button, which
     * turns the tips off. Both buttons toast and finish. Otherwise the handler toasts and finishes
     * at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScriptMarker marker) {
        if (ConfigHolder.getInstance().getLine().newOrder) {
            if (PreferenceHelper.getBoolean("key_should_show_trustee_tips", true)) {
                CommonDialogs.DialogConfig dialogConfig = new CommonDialogs.DialogConfig();
                dialogConfig.message = getString(R.string.float_view_trustee_tips);
                dialogConfig.cancelText = getString(R.string.float_view_no_tips_anymore);
                dialogConfig.confirmText = getString(R.string.float_view_i_know);

                dialogConfig.cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferenceHelper.putBoolean("key_should_show_trustee_tips", false);
                        ToastUtil2.show(R.string.toast_trustee_tips);
                        finish();
                    }
                };

                dialogConfig.confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtil2.show(R.string.toast_trustee_tips);
                        finish();
                    }
                };
                DialogManager.getInstance().show(100001, dialogConfig);
                return;
            }
        }
        ToastUtil2.show(R.string.toast_trustee_tips);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key-down is consumed, so back never finishes the activity. When the current
        // dialog is a SmallPointView, its icon click is triggered instead, and other keys fall
        // through to the default handling.
        boolean isPreventDefault = false;
        // 按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (DialogManager.getInstance().getCurrentDialog() instanceof SmallPointView) {
                ((SmallPointView) DialogManager.getInstance().getCurrentDialog()).onIconClicked();
            }
            isPreventDefault = true;

        }

        return isPreventDefault ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a tip whose button finishes the activity, and gives the listener the banded code
     * rather than the raw server code.
     */
    private void showAuthFailedDialog(int errorCode, String errorMsg) {
        dismissWaitingDialog();
        showTipDialog(String.format(Locale.CHINA, "鉴权失败(%d，%s)", errorCode, errorMsg));
        if (ConfigHolder.getInstance().getLine().listener != null) {
            ConfigHolder.getInstance().getLine().listener.onEnterFailed(ConfigHolder.getInstance().getLine().deviceId, errorCode);
        }
    }

    protected void dismissWaitingDialog() {
        // Runs on the UI thread, so network callbacks and the detection thread in
        // onNetworkChanged2 can call it. It dismisses loading only while dialog id 100002 is
        // showing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DialogManager.getInstance().isShowing(100002)) {
                    DialogManager.getInstance().dismissLoading();
                }
            }
        });
    }

    public void showTipDialog(final String tip) {
        // Callable from any thread. The dialog cannot be cancelled and has no close button, so its
        // confirm, which finishes the activity, is the only way out.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonDialogs.DialogConfig dialogConfig = new CommonDialogs.DialogConfig();
                dialogConfig.title = "提示";
                dialogConfig.message = tip;
                dialogConfig.showCloseButton = false;
                dialogConfig.confirmText = "确定";
                dialogConfig.cancelable = false;
                dialogConfig.confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                };
                DialogManager.getInstance().show(100001, dialogConfig);
            }
        });
    }

    /**
     * A message is dropped when it carries a token that differs from the line's non-empty token.
     * Messages without a token pass this check, and those without cmd are ignored. Parse errors
     * are only logged.
     */
    protected void handleCyMessage(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            if (!TextUtils.isEmpty(ConfigHolder.getInstance().getLine().token) && json.has("token") && !ConfigHolder.getInstance().getLine().token.equals(json.getString("token"))) {
                Logger.log(TAG, "CmToken != CyToken,so ignore");
                return;
            }

            if (!json.has("cmd")) {
                return;
            }

            String cmd = json.getString("cmd");
            if ("stop".equals(cmd)) {
                // code defaults to 0 and msg to empty when absent. The listener gets the raw msg,
                // while the dialog falls back to the balance text.
                int code = 0;
                if (json.has("code")) {
                    code = json.getInt("code");
                }

                String content = "";
                if (json.has("msg")) {
                    content = json.getString("msg");
                }
                String tip = content;
                if (TextUtils.isEmpty(content)) {
                    tip = "云币余额不足，即将结束云挂机。";
                }

                if (ConfigHolder.getInstance().getLine().listener != null) {
                    ConfigHolder.getInstance().getLine().listener.onError(code, content);
                }
                showTipDialog(tip);
                // exitPlayer runs right after the dialog is queued, and the activity itself
                // finishes only when the user confirms.
                exitPlayer(false);
            } else if (
                    "script".equals(cmd)
                            || "query_script".equals(cmd)
                            || "stop_script".equals(cmd)
                    ) {
                handleRunStatus(json);
            } else if ("balance_remind".equals(cmd)) {
                // getString throws when msg is absent, and the catch below only logs it, so no
                // dialog appears.
                showBalanceRemindDialog(json.getString("msg"));
            }
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
    }

    /**
     * Called when the player should appear: at once in test mode, before the direct request is
     * sent, or after auth_result 0.
     */
    protected abstract void onCyStarted();

    protected void handleRunStatus(JSONObject json) {
        // Keys are checked in order and only the first one present is used. run_result is passed
        // as is with true, and stop_result is inverted and passed with false, so stop_result true
        // becomes false. running goes to syncState with true as the first argument, and malformed
        // values throw and are only logged.
        try {
            if (json.has("run_result")) {
                boolean succ = json.getBoolean("run_result");
                CyScriptRunner.getInstance().handleResult(succ, true);
            } else if (json.has("stop_result")) {
                boolean succ = !json.getBoolean("stop_result");
                CyScriptRunner.getInstance().handleResult(succ, false);
            } else if (json.has("running")) {
                boolean running = json.getBoolean("running");
                CyScriptRunner.getInstance().syncState(true, running);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
    }

    protected void onNetworkChanged2() {
        // -1 means no network, as doHandleNetworkChange also treats it. In that case a background
        // thread polls once a second up to five times, about 5 s at most, stops early when a
        // network appears, and hands over to doHandleNetworkChange on the UI thread.
        if (NetworkUtils.getNetType() == -1) {
            DialogManager.getInstance().showLoading("网络状态不稳定，正在检测网络环境…");
            new Thread(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < 5; i++) {
                        ThreadUtils.sleep(1000);
                        int netType = NetworkUtils.getNetType();
                        Logger.log(TAG, "handleNetworkChange times " + i + "， netType = " + netType);
                        if (netType != -1) {
                            break;
                        }
                    }
                    // Dismissed whether or not the network came back. If it is still -1,
                    // doHandleNetworkChange then shows the unstable dialog.
                    dismissWaitingDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doHandleNetworkChange();
                        }
                    });
                }
            }).start();
        } else {
            doHandleNetworkChange();
        }
    }

    /**
     * The last seen Wi-Fi name and address, compared on each change to detect a switch between
     * Wi-Fi networks.
     */
    private String wifiSsid;
    private String wifiIp;
    /**
     * Written by the thread in initNetworkType and read on the UI thread, hence volatile.
     */
    private volatile int lastNetType;

    /**
     * Wi-Fi after another type, or Wi-Fi with a new SSID or IP, offers reconnection. A switch to
     * mobile warns about data use once and forgets the Wi-Fi details. No network offers
     * reconnection every time without updating lastNetType, so a return to the same Wi-Fi is
     * compared against the saved SSID and IP.
     */
    private void doHandleNetworkChange() {
        int netType = NetworkUtils.getNetType();
        Logger.log(TAG, "doHandleNetworkChange netType = " + netType + " , previousNetType = " + lastNetType);
        if (netType == ConnectivityManager.TYPE_WIFI) {
            if (lastNetType != netType) {
                lastNetType = netType;
                wifiSsid = getWifiSsid(getApplicationContext());
                wifiIp = getWifiIp(getApplicationContext());
                Logger.log(TAG, "1111 network changed from 4G to wifi[" + wifiSsid + "] " + wifiIp);
                showNetworkUnstableDialog();
            } else {
                String ssid = getWifiSsid(getApplicationContext());
                String ip = getWifiIp(getApplicationContext());
                if (!wifiIp.equals(ip) || !wifiSsid.equals(ssid)) {
                    Logger.log(TAG, "1111 network changed from wifi[" + wifiSsid + "] " + wifiIp + " to wifi[" + ssid + "] " + ip);
                    showNetworkUnstableDialog();
                    wifiSsid = ssid;
                    wifiIp = ip;
                }
            }
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            if (lastNetType != netType) {
                Logger.log(TAG, "1111 network changed from wifi[" + wifiSsid + "] " + wifiIp + " to 4G");
                showMobileDataWarning();
                lastNetType = netType;
                wifiSsid = null;
                wifiIp = null;
            }
        } else if (netType == -1) {
            Logger.log(TAG, "1111 network changed from type " + lastNetType + " to none");
            showNetworkUnstableDialog();
        }
    }

    protected void showNetworkUnstableDialog() {
        showNetworkDialog("当前网络状态不稳定，是否尝试重新连接？", "确定");
    }

    protected void showMobileDataWarning() {
        showNetworkDialog("当前处于非WiFi网络，查看云手机将消耗流量，是否继续？", "继续");
    }

    protected void showNetworkDialog(String message, String confirmText) {
        CommonDialogs.DialogConfig dialogConfig = new CommonDialogs.DialogConfig();
        dialogConfig.title = "提示";
        dialogConfig.message = message;
        dialogConfig.cancelText = "取消";
        dialogConfig.confirmText = confirmText;
        dialogConfig.cancelable = false;
        dialogConfig.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(TAG, "NetworkChange stay in cy");
                DialogManager.getInstance().showLoading("正在进入云机…");
                // Cleared so that the next playCallback.onSuccess is not stopped by the entered
                // guard.
                cyEntered = false;
                enterCmPlay();
            }
        };
        dialogConfig.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log(TAG, "NetworkChange, exit");
                finish();
            }
        };
        DialogManager.getInstance().show(100001, dialogConfig);
    }

    private void initNetworkType() {
        // Runs off the UI thread and sets the baseline that doHandleNetworkChange compares
        // against.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "initNetworkType");
                Logger.log(TAG, "Network init finish");
                int netType = NetworkUtils.getNetType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    wifiSsid = getWifiSsid(getApplicationContext());
                    wifiIp = getWifiIp(getApplicationContext());
                    Logger.log(TAG, "It's wifi[" + wifiSsid + "] " + wifiIp);
                } else {
                    Logger.log(TAG, "It's 4G!!!!!!!!!!!!");
                }
                lastNetType = netType;
            }
        }).start();
    }

    private String getWifiSsid(Context context) {
        String ssid = null;
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Android can wrap the SSID in double quotes, and here the value is only compared and
            // logged.
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    private String getWifiIp(Context context) {

        String ip = null;
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getIpAddress holds the first octet in the lowest byte, so 0x0101A8C0 gives
            // 192.168.1.1. The & 0xFF on the top byte also drops the sign bits that the arithmetic
            // shift brings in.
            int i = wifiInfo.getIpAddress();
            ip = (i & 0xFF) + "." +
                    ((i >> 8) & 0xFF) + "." +
                    ((i >> 16) & 0xFF) + "." +
                    (i >> 24 & 0xFF);
        }
        return ip;
    }

    /**
     * 初始化Content
     */
    protected abstract void initContent(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    /**
     * Every call in this class passes false.
     */
    protected abstract void exitPlayer(boolean force);

    /**
     * Implemented by the playCallback field. The errorCode of onFailure is passed on to the
     * listener's onEnterFailed.
     */
    public interface PlayCallback {
        void onSuccess();

        void onFailure(int errorCode);
    }

}
