/*
 * Runs a cloud-machine detail screen: it sends FileRequests calls to enter a machine, end a
 * hang-up, take screenshots and change the remark or auto-stop time, then shows each result on the
 * view. Entering goes from the public enterMachine (tap debounce and optional data-usage dialog)
 * to enterCloudMachine (exit-gap delay), then requestEnterCloud (server reply and optional tip
 * dialog), then the private enterMachine, which launches the machine with a listener from
 * createEnterCallback. Failures are sorted by handleDataError, handleScreenshotError and
 * handleStatusError, and an expired login logs out and resets the page. The countdown field exists
 * only between refresh and release, and the three main-looper Handlers are emptied by
 * resetToStopped and release.
 */
package com.veltevio.cloudmachine.detail;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.time.Clock;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.cloudline.CloudLine;
import com.veltevio.cloudmachine.cloudphone.launch.CloudPhoneLauncher;
import com.veltevio.cloudmachine.device.DeviceInfo;
import com.veltevio.cloudmachine.compat.ColorUtils;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.module.common.CommonEvents;
import com.veltevio.cloudmachine.network.NetworkUtil;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.request.FileRequests;
import com.veltevio.cloudmachine.script.ScriptMessages;
import com.veltevio.cloudmachine.widget.ConfirmDialog;
import com.veltevio.router_lib.Router;

import java.util.List;

/**
 * 机器详情页面的presenter
 */

public class MachineDetailPresenter implements GameDetailContract.Presenter {
    private final String TAG = "MachineDetailPresenter";

    /**
     * Screenshot cooldown helper. It stays null until refresh creates it and is set back to null
     * by release, so code that runs in between must see a refreshed presenter.
     */
    private Countdown countdown;

    /**
     * Supplies the order number, channel and game info and a Context, and receives every UI update
     * made here.
     */
    private GameDetailContract.View2 view;
    /**
     * Set in requestEnterCloud when the server's order id differs from the one the view shows. The
     * listener's onEntered reads it later to decide whether to show enterTips.
     */
    private boolean isNewOrder;
    /**
     * Holds the server's enter-success tip, or an empty string when the server sent none, so
     * onEntered shows no toast in that case.
     */
    private String enterTips;

    /**
     * Used both for the tap debounce in enterMachine and for the minimum gap between leaving and
     * re-entering a machine.
     */
    private final long CLICK_INTERVAL_MS = 5 * 1000;
    /**
     * Sets the length of the screenshot cooldown and also how long a saved countdown start time
     * counts as fresh, both in refresh and in loadRemaining.
     */
    private final long TIMEOUT_MS = 30 * 1000;
    /**
     * Cap on failed end attempts; stopHangingUp refuses to send once retryCount reaches it.
     */
    private final int MAX_RETRY_COUNT = 5;
    /**
     * Failed end attempts since the last resetToStopped. A timeout or a default-branch failure
     * each add one.
     */
    private int retryCount = 0;
    /**
     * Race flag for one end request. stopHangingUp sets it to false, and the first of the timeout,
     * the callback or the no-network branch sets it to true so the others do nothing.
     */
    private boolean isFinished = false;
    /**
     * Wall-clock time of the last accepted tap. It starts at 0, so the first tap always passes the
     * debounce.
     */
    private long lastClickTime = 0;

    /**
     * Carries countdown tick updates. resetToStopped and handleScreenshotError clear it so no late
     * tick can overwrite the reset label.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the 10 s end-request timeout, so stopHangingUp can cancel it without touching
     * tick updates or a delayed entry.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the deferred requestEnterCloud that enterCloudMachine posts when the last exit was
     * less than 5 s ago.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Doesn't create the countdown; refresh must run before any method that touches it.
     */
    public MachineDetailPresenter(GameDetailContract.View2 view) {
        this.view = view;
    }

    /**
     * 进入挂机回调
     */
    private CloudLine.Listener createEnterCallback() {
        // A new listener is built for each launch. Its methods read view and presenter fields when
        // they fire, not when the listener is created, so they see the latest isNewOrder,
        // enterTips and countdown.
        return new CloudLine.Listener() {

            @Override
            public void onUnfinishedHangUp() {
                // When an order exists, the end request is sent with a null callback, so its
                // result is neither shown nor counted toward retries. The remark is then cleared
                // in every case.
                if (!TextUtils.isEmpty(view.getOrderNo())) {
                    Logger.log(TAG, "onFailedNewHangup, stop guaji, order id = " + view.getOrderNo());
                    FileRequests.sendText(view.getOrderNo(), null);
                }
                view.showRemark("");
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                // Any launch error puts the page back into the stopped state, the same as a
                // successful end.
                resetToStopped();
            }

            @Override
            public void onEnterFailed(long deviceId, int errorCode) {
                // Reports the failure with the channel's game app id and the device id and error
                // code from the launcher. Nothing on screen changes.
                int gameAppId = view.getChannelInfo().getGameAppId();
                Logger.log(TAG, "gameAppId : " + gameAppId);
                Logger.log(TAG, "deviceId : " + deviceId);
                Logger.log(TAG, "error_code : " + errorCode);
                // A false return means the report never went out; only that case is logged below.
                boolean result = FileRequests.sendNumberValue(gameAppId, deviceId, errorCode, new NetCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        ClearProtocol.ClearResponse rsp = (ClearProtocol.ClearResponse) response.data;
                        // A non-zero server code is routed to onFailure, which only logs it.
                        if (rsp.getCode() == 0) {
                            Logger.log(TAG, "上报进入云机错误信息成功");
                        } else {
                            onFailure(response);
                        }
                    }

                    @Override
                    public void onFailure(Response response) {
                        Logger.log(TAG, "上报进入云机错误信息失败，error_code : " + response.code);
                    }

                    @Override
                    public void onProgress(int currentProgress, int downloadState) {

                    }
                });
                if (!result) {
                    Logger.log(TAG, "上报进入云机错误信息时，无网络连接");
                }
            }

            @Override
            public void onRelease() {
                Logger.log(TAG, "CmPlayActivity onDestroy");
                // The exit time is stored only when an order number exists. enterCloudMachine
                // reads it back under the same key to keep at least 5 s between leaving and
                // re-entering.
                if (TextUtils.isEmpty(view.getOrderNo())) {
                    Logger.log(TAG, "orderId = null");
                } else {
                    PreferenceHelper.putLong(String.format("key_last_exit_machine"), Clock.now());
                }
            }

            @Override
            public void onEntered(boolean newOrder) {
                Logger.log(TAG, "进入挂机成功");
                // Once inside, ending the hang-up becomes possible and the view is marked as
                // hanging up, which later makes requestEnterCloud resume this order.
                view.setFinishEnabled(true);
                view.setHangingUp(true);
                // Screenshots are re-enabled only when no cooldown is running, so entering a
                // machine never cuts a running 30 s wait short.
                if (!countdown.isActive()) {
                    view.setScreenshotEnabled(true);
                }
                if (newOrder) {
                    view.showRemark("");
                }

                // Uses the presenter's isNewOrder field set in requestEnterCloud, not the newOrder
                // argument from the launcher.
                if (isNewOrder && !TextUtils.isEmpty(enterTips)) {
                    ToastUtil2.show(enterTips);
                }

                // The same RechargeEvent is posted when the page resets, so subscribers hear both
                // on entry and on stop.
                org.greenrobot.eventbus.EventBus.getDefault().post(new CommonEvents.RechargeEvent());
            }
        };
    }

    @Override
    public void refresh() {
        // Must run before any method that uses countdown (onEntered, resetToStopped, requestScreenshot,
        // requestEnterCloud, handleScreenshotError), and again after release sets it to null.
        // When logged in, a start time saved less than 30 s ago under the current order id resumes
        // the countdown.
        countdown = new Countdown(view.getOrderNo());
        if (view.isHangingUp()) {
            // Worked example: if the countdown started 12,000 ms ago under this order, the gap is
            // below 30,000, so start() resumes the timer that the constructor's loadRemaining
            // sized at 18,000 ms.
            long lastTime = PreferenceHelper.getLong(view.getOrderNo(), -1);
            if (com.veltevio.cloudmachine.time.Clock.now() - lastTime < TIMEOUT_MS) {
                countdown.start();
            }
        }
    }

    @Override
    public void resetToStopped() {
        // Resets all end-request and countdown state. Setting isFinished makes a late stopHangingUp
        // callback ignore itself. retryCount is cleared, pending ticks, timeouts and delayed
        // entries are dropped, and RechargeEvent is posted.
        timeoutHandler.removeCallbacksAndMessages(null);
        isFinished = true;
        retryCount = 0;
        // With nothing left to stop, the end action stays disabled until the next onEntered.
        view.setFinishEnabled(false);

        mainHandler.removeCallbacksAndMessages(null);
        countdown.stop();
        // The label and enabled state go back to idle before the hanging-up flag clears.
        // Screenshots stay off until onEntered enables them again.
        view.setScreenshotText("截图");
        view.setScreenshotEnabled(false);
        view.setHangingUp(false);
        view.clearAutoStop();

        delayHandler.removeCallbacksAndMessages(null);
        org.greenrobot.eventbus.EventBus.getDefault().post(new CommonEvents.RechargeEvent());
    }

    @Override
    public void stopHangingUp() {
        // After MAX_RETRY_COUNT (5) failed attempts no request is sent. Attempts come from
        // timeouts and from the default branch of handleDataError. Only resetToStopped sets retryCount
        // back to 0.
        if (retryCount >= MAX_RETRY_COUNT) {
            DataReport.getInstance().newEvent().addExtra("result", "1").report(1303);
            ToastUtil2.show(String.format("多次尝试结束挂机失败，请加群联系管理员， QQ群：" + "%s",
                    com.veltevio.cloudmachine.util.AppContext.getContext().getResources().getString(R.string.common_customer_servivce_qq_group)));
            return;
        }
        // The loading dialog stays up until the callback, the timeout or the no-network branch
        // dismisses it.
        DialogManager.getInstance().showLoading("请求结束中...");
        // Starts a new race between this request's callback and its timeout.
        isFinished = false;
        view.setFinishEnabled(false);
        // Whichever of this 10 s timeout and the request callback sets isFinished first decides
        // the outcome, and the other then does nothing. A timeout counts as one failed attempt and
        // calls setFinishEnabled(true) again.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinished) {
                    isFinished = true;
                    retryCount++;
                    view.setFinishEnabled(true);
                    DialogManager.getInstance().dismissLoading();
                    ToastUtil2.show("结束挂机失败，请重试");
                }
            }
        }, 10 * 1000);
        // sendText returns false when no request could be sent. In that case the block at the end
        // undoes the setup done above.
        if (!FileRequests.sendText(view.getOrderNo(), new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                // A non-zero code is treated like a transport failure and goes through onFailure
                // with the same response.
                if (((ClearProtocol.ClearResponse) response.data).getCode() == 0) {
                    DialogManager.getInstance().dismissLoading();
                    Logger.log(TAG, "获取数据成功，ErrorCode：" + response.code);
                    // Only the first finisher acts; a response that arrives after the 10 s timeout
                    // is ignored apart from dismissing the loading dialog.
                    if (!isFinished) {
                        isFinished = true;
                        timeoutHandler.removeCallbacksAndMessages(null);
                        // resetToStopped resets the page and also clears retryCount, so a success lifts
                        // the retry cap.
                        resetToStopped();
                        ToastUtil2.show("结束挂机：成功");
                        DataReport.getInstance().newEvent().addExtra("result", "0").report(1303);
                    }
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                DialogManager.getInstance().dismissLoading();
                // The loading dialog is dismissed even if the timeout already won, but the error
                // is handled and reported only once.
                if (!isFinished) {
                    isFinished = true;
                    timeoutHandler.removeCallbacksAndMessages(null);
                    // handleDataError re-enables the end action and decides whether this failure
                    // counts toward retryCount.
                    handleDataError(response);
                    DataReport.getInstance().newEvent().addExtra("result", "1").report(1303);
                }
            }

            @Override
            public void onProgress(int currentProgress, int downloadState) {

            }
        })) {
            DialogManager.getInstance().dismissLoading();
            ToastUtil2.show(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_no_net));
            // Marking the request as finished and clearing the timeout means a request that never
            // went out is not counted as a retry.
            isFinished = true;
            timeoutHandler.removeCallbacksAndMessages(null);
            view.setFinishEnabled(true);
        }
    }

    /**
     * Every path here calls setFinishEnabled(true) first, so the end action can be tried again.
     */
    private void handleDataError(Response response) {
        Logger.log(TAG, "获取数据失败，ErrorCode：" + response.code);
        view.setFinishEnabled(true);
        // An expired login logs out and resets through showExpiredDialog, and a network error only
        // shows a toast. Neither one adds to retryCount.
        switch (response.code) {
            case NetManager.CODE_LOGIN_EXPIRED: // 登录过期
                showExpiredDialog();
                break;
            case NetManager.CODE_NO_NETWORK:
                ToastUtil2.show(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_no_net));
                break;
            default:
                retryCount++;
                // The response may carry no parsed body; the null check leads to a generic retry
                // toast.
                ClearProtocol.ClearResponse proto = (ClearProtocol.ClearResponse) response.data;
                if (proto != null) {
                    Logger.log(TAG, "proto error code = " + proto.getCode());
                    switch (proto.getCode()) {
                        // The server says the service has already stopped, so the page is reset as
                        // if the end had worked. Because resetToStopped also clears retryCount,
                        // the increment above is undone.
                        case 1002: // 挂机服务已停止
                            Logger.log(TAG, "因服务结束所以停止了挂机，所以结束挂机失败了");
                            resetToStopped();
                            if (!TextUtils.isEmpty(proto.getMsg())) {
                                ToastUtil2.show(proto.getMsg());
                            } else {
                                ToastUtil2.show("结束挂机：成功");
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(proto.getMsg())) {
                                ToastUtil2.show(proto.getMsg());
                            } else {
                                ToastUtil2.show("结束挂机失败，请重试1");
                            }
                            break;
                    }
                } else {
                    ToastUtil2.show("结束挂机失败，请重试2");
                }
                break;
        }
    }

    /**
     * 获取截图失败错误处理
     *
     * @param response 错误响应
     */
    private void handleScreenshotError(Response response) {

        // Drops pending tick posts and stops the timer so the label can return to idle. A later
        // start() reuses the same timer object.
        mainHandler.removeCallbacksAndMessages(null);
        view.setScreenshotText("截图");
        countdown.stop();
        Logger.log(TAG, "获取数据失败，ErrorCode：" + response.code);
        view.setScreenshotEnabled(true);
        // setScreenshotEnabled(true) has already run, so every branch below leaves screenshots allowed
        // again.
        switch (response.code) {
            case NetManager.CODE_LOGIN_EXPIRED: // 登录过期
                showExpiredDialog();
                break;
            case NetManager.CODE_NO_NETWORK:
                ToastUtil2.show(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_no_net));
                break;
            default:
                ClearProtocol.ClearResponse proto = (ClearProtocol.ClearResponse) response.data;
                if (proto != null) {
                    Logger.log(TAG, "proto error code = " + proto.getCode());
                    switch (proto.getCode()) {
                        case 1002: // 挂机服务已停止
                            Logger.log(TAG, "因服务结束所以停止了挂机，所以截图失败了");
                            resetToStopped();
                            if (!TextUtils.isEmpty(proto.getMsg())) {
                                ToastUtil2.show(proto.getMsg());
                            } else {
                                ToastUtil2.show("挂机服务已停止");
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(proto.getMsg())) {
                                ToastUtil2.show(proto.getMsg());
                            } else {
                                ToastUtil2.show("请求截图失败，请重试");
                            }
                            break;
                    }
                } else {
                    ToastUtil2.show("请求截图失败，请重试");
                }
                break;
        }
    }

    @Override
    public void requestScreenshot() {
        Logger.log(TAG, "请求截图 ：orderNo=" + view.getOrderNo());
        // Disabled at once so a second tap can't send a second request while this one is pending.
        view.setScreenshotEnabled(false);

        DialogManager.getInstance().showLoading("请求截图中...");
        if (!FileRequests.sendLabel(view.getOrderNo(), new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                Logger.log(TAG, "请求截图成功");
                ClearProtocol.ClearResponse proto = (ClearProtocol.ClearResponse) response.data;
                // On success the 30 s countdown starts. Its ticks keep setScreenshotEnabled(false), and
                // onFinish sets it back to true.
                if (proto.getCode() == 0) {
                    DialogManager.getInstance().dismissLoading();
                    DataReport.getInstance().newEvent().addExtra("result", "0").report(1302);
                    view.setScreenshotEnabled(false);
                    countdown.start();
                    ClearProtocol.ScreenshotInfo shotInfo = proto.getScreenshotInfo();
                    // Without a URL only a log line is written; the cooldown still runs, so the
                    // next screenshot must wait the full time.
                    if (shotInfo.hasUrl()) {
                        String url = shotInfo.getUrl();
                        Logger.log(TAG, "请求截图 图片url : " + url);
                        view.showScreenshot(url);
                    } else {
                        Logger.log(TAG, "没有返回图片url");
                    }
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                DialogManager.getInstance().dismissLoading();
                // Failures are reported before handleScreenshotError resets the button and the
                // countdown.
                DataReport.getInstance().newEvent().addExtra("result", "1").report(1302);
                handleScreenshotError(response);
            }

            @Override
            public void onProgress(int currentProgress, int downloadState) {

            }
        })) {
            DialogManager.getInstance().dismissLoading();
            // No request went out, so the setScreenshotEnabled(false) from the top of requestScreenshot is undone.
            view.setScreenshotEnabled(true);
            ToastUtil2.show(view.getViewContext().getString(R.string.common_no_net));
        }
    }

    @Override
    public void release() {
        // Clears all three handlers so no tick, timeout or delayed entry runs against a released
        // page.
        mainHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        countdown.stop();
        // After this, countdown is null. refresh must run again before onEntered, resetToStopped,
        // requestScreenshot or handleScreenshotError are used, and requestEnterCloud checks for
        // null before updating it.
        countdown = null;
        DialogManager.getInstance().dismissLoading();
    }

    @Override
    public void enterMachine(final int gameSceneId, final int gameAppId) {
        // Worked example: with an accepted tap at 10,000 ms, a tap at 15,000 is rejected (a gap of
        // exactly 5000 still fails) and leaves lastClickTime unchanged, while a tap at 15,001
        // passes.
        final long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime <= CLICK_INTERVAL_MS) {
            ToastUtil2.show("操作过快，请稍后再试");
            return;
        } else {
            lastClickTime = curTime;
            Logger.log(TAG, "请求挂机");
            boolean isWifi = NetworkUtil.isWifi(view.getViewContext());

            // The data-usage warning shows only on a working non-WiFi connection. With no network
            // the request is tried at once, and a failed send shows the no-network toast from
            // requestEnterCloud.
            if (!isWifi && NetworkUtil.isNetworkAvailable()) {
                // Only a confirm listener is passed, so the cancel button just closes the dialog
                // and no entry happens.
                showDialog("当前处于非WiFi网络，查看云手机将消耗流量，是否继续？",
                        "继续", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enterCloudMachine(gameSceneId, gameAppId);
                            }
                        });
            } else {
                enterCloudMachine(gameSceneId, gameAppId);
            }
        }
    }

    /**
     * 进入对应的云机中
     *
     * @param gameAppId   app id
     */
    private void enterCloudMachine(final int gameSceneId, final int gameAppId) {
        // 距上次退出云机不足5秒时，延迟到满5秒再请求
        DialogManager.getInstance().showLoading("正在进入云机");
        // This must match the key written in the listener's onRelease. String.format with no
        // arguments returns the key unchanged.
        long lastExitTime = PreferenceHelper.getLong(String.format("key_last_exit_machine"), -1);
        final long now = com.veltevio.cloudmachine.time.Clock.now();

        // Worked example: last exit at T and now T+2000 delays the request by 5000 - 2000 = 3000
        // ms. With no stored exit time (-1) the gap is large and the request goes out at once. The
        // loading dialog stays up during the wait, and resetToStopped or release cancel a pending
        // entry by clearing delayHandler.
        if (now - lastExitTime < CLICK_INTERVAL_MS) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestEnterCloud(gameSceneId, gameAppId);
                }
            }, CLICK_INTERVAL_MS - (now - lastExitTime));
        } else {
            // requestEnterCloud dismisses the loading dialog shown above once the request fails to
            // send or a callback arrives.
            requestEnterCloud(gameSceneId, gameAppId);
        }
    }

    @Override
    public void updateRemark(final String remark) {
        // The remark shown on screen changes only after the server answers with code 0, never
        // right away.
        DialogManager.getInstance().showLoading("更新备注中");

        Logger.log(TAG, "更新备注remark ： " + remark);
        boolean result = FileRequests.sendKeyValue(view.getOrderNo(), remark, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                DialogManager.getInstance().dismissLoading();
                Logger.log(TAG, "更新备注成功：errorCode" + response.code);
                // A non-zero code reuses onFailure, so it is handled by handleStatusError.
                if (((ClearProtocol.ClearResponse) response.data).getCode() == 0) {
                    view.showRemark(remark);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                DialogManager.getInstance().dismissLoading();
                handleStatusError(response);
            }

            @Override
            public void onProgress(int currentProgress, int downloadState) {

            }
        });
        if (!result) {
            DialogManager.getInstance().dismissLoading();
            ToastUtil2.show(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_no_net));
        }
    }

    /**
     * Shared by updateRemark, updateAutoStopTime and cancelAutoStop. Unlike handleDataError there is no 1005
     * case, and nothing counts toward the retry cap.
     */
    private void handleStatusError(Response response) {
        Logger.log(TAG, "更新状态失败：errorCode :" + response.code);
        // There is no separate no-network case here, so a network error falls into default and
        // shows a message or the no-network text depending on the body.
        switch (response.code) {
            case NetManager.CODE_LOGIN_EXPIRED: // 登录过期
                showExpiredDialog();
                break;
            default:
                ClearProtocol.ClearResponse proto = (ClearProtocol.ClearResponse) response.data;
                // A response without a parsed body shows the no-network text.
                if (proto != null) {
                    switch (proto.getCode()) {
                        // As in the other handlers, a stopped service resets the page and shows
                        // the server's message or a fallback.
                        case 1002: // 挂机服务已停止
                            Logger.log(TAG, "因服务结束所以停止了挂机，所以更新状态失败");
                            resetToStopped();
                            if (!TextUtils.isEmpty(proto.getMsg())) {
                                ToastUtil2.show(proto.getMsg());
                            } else {
                                ToastUtil2.show("挂机服务已停止");
                            }
                            break;
                        default:
                            String errorMsg = proto.getMsg();
                            if (!TextUtils.isEmpty(errorMsg)) {
                                Logger.log(TAG, "更新信息失败 error Msg : " + errorMsg);
                                ToastUtil2.show(errorMsg);
                            } else {
                                // An empty server message falls back to the no-network string.
                                ToastUtil2.show(R.string.common_no_net);
                            }
                            break;
                    }
                } else {
                    ToastUtil2.show(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_no_net));
                }
                break;
        }
    }

    @Override
    public void updateAutoStopTime(final long gameTime) {
        DialogManager.getInstance().showLoading("设置中...");
        Logger.log(TAG, "更新自动结束时间 timeInSecond ： " + gameTime);
        // The value is sent unchanged and, on success, passed unchanged to showAutoStopTime; its
        // unit is the one logged above.
        boolean result = FileRequests.sendKeyLong(view.getOrderNo(), gameTime, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                DialogManager.getInstance().dismissLoading();
                Logger.log(TAG, "更新自动结束时间成功：errorCode ： " + response.code);
                ClearProtocol.ClearResponse proto = (ClearProtocol.ClearResponse) response.data;
                // Unlike cancelAutoStop and updateRemark, a null body is checked here before
                // reading the code.
                if (proto != null && proto.getCode() == 0) {
                    view.showAutoStopTime(gameTime);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                DialogManager.getInstance().dismissLoading();
                Logger.log(TAG, "更新自动结束时间失败：errorCode" + response.code);
                handleStatusError(response);
            }

            @Override
            public void onProgress(int currentProgress, int downloadState) {

            }
        });
        if (!result) {
            DialogManager.getInstance().dismissLoading();
            ToastUtil2.show(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_no_net));
        }
    }

    @Override
    public void cancelAutoStop() {
        DialogManager.getInstance().showLoading("取消自动停止挂机中...");
        boolean result = FileRequests.sendFlagged(view.getOrderNo(), new NetCallback() {
            @Override
            public void onSuccess(Response response) {

                DialogManager.getInstance().dismissLoading();
                Logger.log(TAG, "取消停止挂机success：errorCode ： " + response.code);
                ClearProtocol.ClearResponse proto = (ClearProtocol.ClearResponse) response.data;
                // Only code 0 clears the auto-stop on screen; any other code goes through
                // handleStatusError.
                if (proto.getCode() == 0) {
                    view.clearAutoStop();
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                DialogManager.getInstance().dismissLoading();
                handleStatusError(response);
            }

            @Override
            public void onProgress(int currentProgress, int downloadState) {

            }
        });
        if (!result) {
            DialogManager.getInstance().dismissLoading();
            ToastUtil2.show(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_no_net));
        }
    }

    /**
     * 请求进入对应的云机
     *
     * @param gameAppId   app id
     */
    private void requestEnterCloud(final int gameSceneId, final int gameAppId) {
        Logger.log(TAG, "gameAppId = " + gameAppId);
        Logger.log(TAG, "orderId = " + view.getOrderNo());
        Logger.log(TAG, "getIsHandingUp = " + view.isHangingUp());

        // The first argument is 2 when view.isHangingUp(); otherwise it is 0 for gameSceneId 0 and
        // 1 for any other scene. The current order id is sent only in the first case, else an
        // empty string.
        boolean isSuccess = FileRequests.sendNamedValue(
                view.isHangingUp() ? 2 : (gameSceneId == 0 ? 0 : 1),
                gameSceneId,
                gameAppId,
                view.isHangingUp() ? view.getOrderNo() : "",
                new NetCallback() {
                    @Override
                    public void onSuccess(final Response response) {
                        // The loading dialog is dismissed before the reply is read, so every later
                        // toast or dialog appears without it.
                        DialogManager.getInstance().dismissLoading();
                        // The rest of the reply handling runs through DialogManager.post rather
                        // than directly in this callback.
                        DialogManager.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log(TAG, "请求挂机成功,error_code = " + response.code);
                                ClearProtocol.ClearResponse proto = (ClearProtocol.ClearResponse) response.data;
                                // A non-zero code goes to onFailure with the same response, so
                                // every error is sorted in one place.
                                if (proto.getCode() == 0) {
                                    final ClearProtocol.EnterCloudResponse enterCloudResponse =
                                            proto.getEnterCloudResult().getEnterCloudResponse();
                                    Logger.log(TAG, "device id from svr = " + enterCloudResponse.getDeviceId());
                                    // An empty or non-numeric device id becomes 0 (for example
                                    // "abc" gives 0) and is rejected by the next check.
                                    final long deviceId = parseLongOrZero(enterCloudResponse.getDeviceId());
                                    // Device id, app id and token are checked in that order; the
                                    // first one missing shows a toast and stops here, with nothing
                                    // launched and the order unchanged.
                                    if (deviceId <= 0) {
                                        ToastUtil2.show("服务器异常，请稍后重试（没下发deviceid）");
                                    } else {
                                        view.showDeviceId("" + deviceId);
                                        final int appId = enterCloudResponse.getAppId();
                                        Logger.log(TAG, "appId : " + appId);
                                        if (appId <= 0) {
                                            ToastUtil2.show("服务器异常，请稍后重试（没下发appId）");
                                        } else {
                                            String orderId = enterCloudResponse.getOrderId();
                                            final String token = enterCloudResponse.getToken();

                                            if (TextUtils.isEmpty(token)) {
                                                ToastUtil2.show("服务器异常，请稍后重试（没下发token）");
                                            } else {
                                                // 获取进入云机成功提示
                                                if (TextUtils.isEmpty(enterCloudResponse.getEnterSuccessTips())) {
                                                    enterTips = "";
                                                    Logger.log(TAG, "mEnterCloudMachineSuccTips : null");
                                                } else {
                                                    enterTips = enterCloudResponse.getEnterSuccessTips();
                                                    Logger.log(TAG, "mEnterCloudMachineSuccTips : " + enterTips);
                                                }

                                                final String pkgName = view.getChannelInfo().getPackageName();
                                                final String appName = view.getGameInfo().getName();
                                                final List<String> myWhiteListPkgNames = view.getChannelInfo().getWhiteListPkgNamesList();

                                                // isNewOrder and enterTips are fields that the
                                                // listener's onEntered reads later, so they must be
                                                // set before enterMachine can run. The QQ login tip
                                                // below shows only for a new order while the
                                                // preference is still true. Either button goes on
                                                // into the machine, and the confirm button also
                                                // turns the tip off for good.
                                                isNewOrder = !orderId.equals(view.getOrderNo());

                                                // 新订单且未选择不再提示时，先弹出QQ登录提示，关闭后再进入云机
                                                if (PreferenceHelper.getBoolean("key_should_show_qq_login_tips", true)
                                                        && !orderId.equals(view.getOrderNo())) {
                                                    String showQQLoginTips = com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.enter_machine_show_qq_login_tips);
                                                    String clickTips = com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.click_to_view_course);
                                                    SpannableString ss = new SpannableString(showQQLoginTips + clickTips);

                                                    // The clickable span covers only the appended
                                                    // suffix. Example: a 20-character tip plus a
                                                    // 6-character suffix gives the span [20, 26).
                                                    final int url_start_index = showQQLoginTips.length();
                                                    final int url_end_index = ss.length();

                                                    ClickableSpan clickableSpan = new ClickableSpan() {
                                                        @Override
                                                        public void onClick(View widget) {
                                                            // Tapping the suffix opens the web route with the
                                                            // tutorial URL and doesn't close the dialog.
                                                            Router.build("web")
                                                                    .withString("webview_title", "解冻教程")
                                                                    .withString("webview_url", AppConfig2.TUTORIAL_URL)
                                                                    .navigate(view.getViewContext());
                                                        }

                                                        @Override
                                                        public void updateDrawState(TextPaint ds) {
                                                            // Draws the link in the app's green without an
                                                            // underline.
                                                            ds.setColor(ColorUtils.getColor(view.getViewContext(), R.color.common_green));
                                                            ds.setUnderlineText(false);
                                                        }
                                                    };
                                                    ss.setSpan(clickableSpan, url_start_index, url_end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                                    new ConfirmDialog.Builder(view.getViewContext())
                                                            .setMessage(ss)
                                                            .setConfirmText(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.btn_do_not_tip_anymore))
                                                            .setCancelText(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.btn_i_know))
                                                            .setConfirmListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The preference is cleared before entering, so the
                                                                    // tip never shows again for any order.
                                                                    PreferenceHelper.putBoolean("key_should_show_qq_login_tips", false);
                                                                    enterMachine(isNewOrder, appId, token, deviceId,
                                                                            appName, pkgName, enterCloudResponse, myWhiteListPkgNames);
                                                                }
                                                            })
                                                            .setCancelListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    enterMachine(isNewOrder, appId, token, deviceId,
                                                                            appName, pkgName, enterCloudResponse, myWhiteListPkgNames);
                                                                }
                                                            })
                                                            .show();
                                                } else {
                                                    enterMachine(isNewOrder, appId, token, deviceId,
                                                            appName, pkgName, enterCloudResponse, myWhiteListPkgNames);
                                                }

                                                // Runs right after entry is started or the tip
                                                // dialog is shown, without waiting for the launch.
                                                // The null check covers a presenter that was already
                                                // released.
                                                if (countdown != null) {
                                                    countdown.updateOrderId(orderId);
                                                }

                                                Logger.log(TAG, "old orderId : " + view.getOrderNo());
                                                Logger.log(TAG, "new orderId : " + orderId);

                                                // The view takes the server's order id here. Because
                                                // this runs after the tip dialog opens, the view's
                                                // order number is already new when the user taps a
                                                // button.
                                                view.showOrderNo(orderId);
                                                view.showPayType();
                                            }
                                        }
                                    }
                                } else {
                                    onFailure(response);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Response response) {
                        DialogManager.getInstance().dismissLoading();
                        DialogManager.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log(TAG, "请求挂机失败：error_code :" + response.code);

                                // An expired login logs out, resets the page and shows the
                                // re-login dialog.
                                if (response.code == NetManager.CODE_LOGIN_EXPIRED) {
                                    showExpiredDialog();
                                } else {
                                    ClearProtocol.ClearResponse proto = (ClearProtocol.ClearResponse) response.data;
                                    // A reply without a parsed body is shown as a network problem.
                                    if (proto == null) {
                                        Logger.log(TAG, "null == proto");
                                        ToastUtil2.show(R.string.common_no_net);
                                    } else {
                                        Logger.log(TAG, "proto error code = " + proto.getCode());
                                        switch (proto.getCode()) {
                                            case 1001: // 余额不足
                                                // This code resets the page and shows a fixed
                                                // balance message, ignoring any server text.
                                                resetToStopped();
                                                ToastUtil2.show("云币余额不足，请选择其他计费方式");
                                                break;

                                            case 1002: // 挂机服务已停止
                                                Logger.log(TAG, "因服务结束所以停止了挂机，所以进入云机失败");
                                                resetToStopped();
                                                if (!TextUtils.isEmpty(proto.getMsg())) {
                                                    ToastUtil2.show(proto.getMsg());
                                                } else {
                                                    ToastUtil2.show("挂机服务已停止");
                                                }
                                                break;

                                            case 1003: { // 没有可分配的机器
                                                // This code shows a dialog that can't be dismissed
                                                // by going back; it doesn't reset the page.
                                                final CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
                                                config.cancelable = false;
                                                config.title = com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_tips);
                                                config.message = String.format("暂时没有可分配的机器，请加群联系客服  QQ群号：" + "%s",
                                                        com.veltevio.cloudmachine.util.AppContext.getContext().getResources().getString(R.string.common_customer_servivce_qq_group));
                                                config.centerMessage = true;
                                                config.confirmText = com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_ok);
                                                DialogManager.getInstance().show(100001, config);
                                                break;
                                            }

                                            default:
                                                // Any other code shows the server message, or the
                                                // no-network text when it is empty.
                                                if (!TextUtils.isEmpty(proto.getMsg())) {
                                                    ToastUtil2.show(proto.getMsg());
                                                } else {
                                                    ToastUtil2.show(R.string.common_no_net);
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int currentProgress, int downloadState) {

                    }
                });
        // Nothing was sent, so the loading dialog from enterCloudMachine is dismissed here.
        if (!isSuccess) {
            ToastUtil2.show(com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_no_net));
            DialogManager.getInstance().dismissLoading();
        }
    }

    /**
     * Returns 0 for null, empty or unparsable input and only logs the exception, so callers treat
     * 0 as "no id".
     */
    private long parseLongOrZero(String value) {
        long result = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Long.parseLong(value);
            } catch (Exception e) {
                Logger.log(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Differs from the public enterMachine(int, int). This overload gets the values already
     * checked in requestEnterCloud and starts the machine with a fresh listener from
     * createEnterCallback.
     */
    private void enterMachine(boolean isNewOrder, int appId, String token, long deviceId,
                              String appName, String pkgName, ClearProtocol.EnterCloudResponse response, List<String> myWhiteListPkgNames) {
        // The token is logged only as a mask, or as empty when missing.
        Logger.log(TAG, "cyToken = " + (TextUtils.isEmpty(token) ? "" : "******"));
        Logger.log(TAG, "mDeviceID : " + deviceId);
        Logger.log(TAG, "appName : " + appName);
        Logger.log(TAG, "appPkgName : " + pkgName);
        Logger.log(TAG, "isNewHangingUp : " + isNewOrder);
        Logger.log(TAG, "cloud_phone_partner =  : " + response.getCloudPhonePartner());
        if (myWhiteListPkgNames != null && myWhiteListPkgNames.size() > 0) {
            for (int i = 0; i < myWhiteListPkgNames.size(); i++) {
                Logger.log(TAG, "white pkg " + i + ":" + myWhiteListPkgNames.get(i));
            }
        }

        // A partner value of 1 uses CloudPhoneLauncher; any other value opens the script activity
        // with the same order, device and package data.
        if (response.getCloudPhonePartner() == 1) {
            Logger.log(TAG, "enter privilin cloud phone");
            CloudPhoneLauncher.launch(new CloudPhoneLauncher.LaunchConfig(isNewOrder, deviceId,
                    appName, pkgName, token, myWhiteListPkgNames, false, createEnterCallback()), view.getViewContext());
        } else {
            ScriptMessages.openScriptActivity(new ScriptMessages.LongJingYunRequest(isNewOrder,
                deviceId,
                appName,
                pkgName,
                token,
                false,
                appId,
                UserSession.isLoggedIn() ? (UserSession.getUser().getUid() + "") : DeviceInfo.channelKey,
                String.format(ScriptMessages.passUserInfoCommand, pkgName, UserSession.getUser().getUid(), UserSession.getUser().getToken(), appName),
                createEnterCallback()), view.getViewContext());
        }
    }

    /**
     * Wraps a CountDownTimer that disables the screenshot button for up to 30 s. It saves the
     * start time under the order id in preferences, so a re-created presenter can resume the
     * remaining time. stop keeps the timer object, and start reuses it.
     */
    private class Countdown {
        /**
         * Length of the next timer that gets created: the full 30,000 ms, or what is left of a
         * recent run.
         */
        private long remainingMs;

        private CountDownTimer timer;

        private String orderId;

        private final long durationMs = TIMEOUT_MS;

        private boolean isRunning = false;

        /**
         * True from start until onFinish or stop; onEntered uses it to avoid re-enabling
         * screenshots during a cooldown.
         */
        public boolean isActive() {
            return isRunning;
        }

        Countdown(String orderId) {
            this.orderId = orderId;
            loadRemaining(orderId);
        }

        /**
         * The same id does nothing. A new id reloads the remaining time for that order, stops a
         * running timer and drops it, so the next start builds a timer with the new length.
         */
        public void updateOrderId(String orderId) {
            if (!this.orderId.equals(orderId)) {
                this.orderId = orderId;
                loadRemaining(orderId);
                if (isRunning && timer != null) {
                    stop();
                }
                timer = null;
            }
        }

        /**
         * Does nothing when no timer exists yet. The timer is kept, so the next start reuses it.
         */
        public void stop() {
            if (timer != null) {
                isRunning = false;
                timer.cancel();
            }
        }

        /**
         * The timer is created only on the first start or after updateOrderId.
         * CountDownTimer.start always runs from that timer's full length, so a timer built with
         * 18,000 ms restarts at 18,000 until onFinish replaces it.
         */
        public void start() {
            if (timer == null) {
                createTimer(remainingMs);
            }
            timer.start();
            isRunning = true;
            // The start time is saved only for a full-length run, so resuming a partial countdown
            // keeps the original start and the remaining-time math stays right.
            if (!TextUtils.isEmpty(orderId) && remainingMs == durationMs) {
                PreferenceHelper.putLong(orderId, com.veltevio.cloudmachine.time.Clock.now());
            }
        }

        private void createTimer(long time) {
            // Ticks about once per second, and each tick posts its label update through
            // mainHandler so resetToStopped can cancel updates not yet shown.
            timer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds down: 29,400 ms left shows as 29 s.
                    final int seconds = (int) (millisUntilFinished / 1000);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setScreenshotText(seconds + "s");
                            view.setScreenshotEnabled(false);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // After a shortened (resumed) run, a full 30,000 ms timer replaces it, so the
                    // next screenshot waits the full time.
                    if (remainingMs != durationMs) {
                        remainingMs = durationMs;
                        createTimer(remainingMs);
                    }
                    view.setScreenshotText("截图");
                    view.setScreenshotEnabled(true);
                    isRunning = false;
                }
            };
        }

        /**
         * Worked example: a start saved 12,000 ms ago gives 30,000 − 12,000 = 18,000 ms. A start
         * older than 30 s leaves the full 30,000.
         */
        private void loadRemaining(String orderId) {
            long lastTime = PreferenceHelper.getLong(orderId, -1);
            remainingMs = durationMs;
            if (com.veltevio.cloudmachine.time.Clock.now() - lastTime < TIMEOUT_MS) {
                remainingMs = durationMs - (com.veltevio.cloudmachine.time.Clock.now() - lastTime);
            }
        }


    }

    /**
     * Passes no cancel listener and no cancel text, so the cancel button uses the default label
     * and only closes the dialog.
     */
    private void showDialog(String content, String buttonText, View.OnClickListener listener) {
        showDialogWithCancel(content, buttonText, listener, null, null);
    }

    private void showDialogWithCancel(CharSequence message, String okBtnText, View.OnClickListener okListener,
                                      String cancelBtnText, View.OnClickListener cancelListener) {

        final CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.cancelable = false;
        config.title = com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_tips);
        config.message = message;
        config.showCloseButton = false;
        // An empty cancel text falls back to the common cancel string.
        config.cancelText = TextUtils.isEmpty(cancelBtnText) ? com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_cancel) : cancelBtnText;
        config.cancelListener = cancelListener;
        config.confirmText = okBtnText;
        config.confirmListener = okListener;
        // All dialogs built here share the same dialog id.
        DialogManager.getInstance().show(100001, config);
    }

    /**
     * Logging out and resetting happen before the dialog shows, so the page is already stopped
     * whichever button is pressed.
     */
    private void showExpiredDialog() {
        UserSession.logout();
        resetToStopped();

        final CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.cancelable = false;
        config.title = com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_tips);
        config.message = com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_expire_msg);
        config.showCloseButton = false;
        config.cancelText = com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.common_cancel);
        config.confirmText = com.veltevio.cloudmachine.util.AppContext.getContext().getString(R.string.status_no_data_button);
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both result values of the login are ignored; the app returns to the main screen
                // after any result.
                LoginManager.getInstance().login(new com.veltevio.cloudmachine.login.LoginCallback() {
                    @Override
                    public void onResult(int i, int i2) {
                        AppNavigator.backToMain();
                    }
                });
            }
        };
        config.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also returns to the main screen, so the user can't stay on this page
                // logged out.
                AppNavigator.backToMain();
            }
        };
        DialogManager.getInstance().show(100001, config);
    }
}
