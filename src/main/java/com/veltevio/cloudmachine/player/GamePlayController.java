/*
 * Drives the on-screen interface of a cloud game player on top of an HmcpVideoView: loading views,
 * prompts, dialogs, toasts, the settings button and the background image. The player reports
 * events as JSON through HmcpPlayerStatus, which parses them and hands a numeric status to
 * handleStatus, and that dispatches to one handler per code. The handlers share the state fields:
 * playState gates whether a new prompt may replace the current one, netReady picks the loading
 * style, and backgroundBitmap and loadingView are created lazily and dropped on hide. Work that
 * must run on the UI thread is posted to a main-looper Handler, and bindView must run before any
 * status arrives because every path uses videoView and context.
 */
package com.veltevio.cloudmachine.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltevio.cloudmachine.bn.DotLoadingView;
import com.veltevio.cloudmachine.bn.MiguLoadingView;
import com.veltevio.cloudmachine.dialog.ConfirmDialog;
import com.veltevio.cloudmachine.dialog.VideoDialog;
import com.veltevio.cloudmachine.overlay.BottomFloatingView;
import com.veltevio.cloudmachine.overlay.ToastView;
import com.veltevio.cloudmachine.prompt.CommonPromptView;
import com.veltevio.cloudmachine.prompt.MiguPromptView;
import com.veltevio.cloudmachine.ui.SettingsButton;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.ImageUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.privilin.hmcp.widgets.IjkVideoView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayController implements View.OnClickListener, SettingsButton.SettingsClickListener, HmcpUIListener {
    /**
     * Last state reported through CloudServiceState. It is static, so all controllers share it,
     * and onSettingsSwitch only switches resolution while it equals 3.
     */
    public static int cloudState = 0;
    /**
     * Frame grabbed in pauseGame and used once as the loading background by setBackgroundBitmap,
     * which then clears it.
     */
    private Bitmap shortcutBitmap;
    protected String tag = "";
    protected Context context;
    protected SettingsButton settingsView;
    protected DotLoadingView loadingView;
    public HmcpVideoView videoView;
    /**
     * Scratch object that most handlers overwrite with their own parsed payload, so its content
     * only holds for the handler that is running.
     */
    private JSONObject statusJson;
    protected int status;
    protected String statusData;
    protected List<ResolutionInfo> resolutionList;
    protected HashMap<String, String> metaInfos;
    protected List<TipsInfo> tipsInfoList;
    protected IntroImageInfo introImageInfo;
    private BottomFloatingView bottomFloatingView;
    private boolean netReady = false;
    protected VideoDialog videoDialog;
    protected boolean promptShowing;
    protected boolean errorShowing;
    /**
     * Values set here are 0 (prompts may be shown), 3 (set by onPreparePlay), 4 (a prompt, error
     * or confirm dialog is up, so showPromptView ignores new prompts) and 5 (stopped for low bit
     * rate).
     */
    private int playState;
    private ImageView backgroundView;

    protected CommonPromptView promptView;
    protected CommonPromptView errorView;
    private ToastView countDownToast;
    protected ConfirmDialog promptDialog;
    protected Bitmap backgroundBitmap;
    /**
     * -1 means no resource image, so setBackgroundFromResources falls back to the intro image.
     */
    protected int backgroundResId = -1;
    /**
     * Screen size read once by setImageSize. Both being 0 means it has not been measured yet.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    /**
     * Set to 5 by pauseGame; onNetworkChanged keeps 5 and otherwise sets 1.
     */
    private int gameState = 0;

    /**
     * Compared with modeSpecial in checkSpeed, where the special mode suppresses the
     * suggest-resolution toast.
     */
    protected int displayMode;
    protected int modeNormal = 1;
    protected int modeSpecial = 2;

    /**
     * Wires this controller to the player and builds its views. context has to be set before
     * initSettingsView and createBackgroundView, since both call getContext2, and both add
     * children to videoView. The closing setMetaInfos call uses whatever meta fields are already
     * held; it only logs while the app name is empty.
     */
    public void bindView(IjkVideoView videoView) {
        videoView.setUIListener(this);
        this.videoView = (HmcpVideoView) videoView;
        this.context = videoView.getContext();
        this.initSettingsView();
        this.createBackgroundView();
        this.bottomFloatingView = new BottomFloatingView(videoView, this.context);

        this.setMetaInfos(this.metaInfos, this.tipsInfoList, this.resolutionList, this.introImageInfo);
    }

    protected void initSettingsView() {
        this.settingsView = new SettingsButton(this.getContext2());
        this.settingsView.setSettingsClickListener(this);
        this.addSettingsView(this.settingsView);
    }

    /**
     * Entry point for player events. The payload must hold an int status and a string data, or
     * getInt and getString throw JSONException, and the event is then dropped after the stack
     * trace is printed. status and statusData stay in fields after dispatch.
     */
    @Override
    public void HmcpPlayerStatus(String jsonData) {
        try {
            this.statusJson = new JSONObject(jsonData);
            this.status = this.statusJson.getInt(StatusCallbackUtil.STATUS);
            this.statusData = this.statusJson.getString(StatusCallbackUtil.DATA);
            this.handleStatus(this.status, this.statusData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onExitQueue() {
        this.exitGame();
    }

    @Override
    public void CloudServiceState(int state) {
        cloudState = state;
    }

    @Override
    public void onSceneChanged(String operation) {
    }

    /**
     * Maps each status code to one handler. Codes not listed, such as 21, fall out of the switch
     * and do nothing. Most handlers take the raw data string and parse it themselves, because each
     * code carries its own JSON shape or plain text.
     */
    private void handleStatus(int status, String statusData) {
        Log.i(this.tag, "Status:" + status + "  Data:" + statusData);
        switch (status) {
            case 1:
                showPlayingDialog(statusData);
                break;
            case 2:
                this.onResolutionSwitched(statusData);
                break;
            case 3:
                this.onPlayReady(statusData);
                break;
            case 4:
                this.reconnect(statusData);
                break;
            case 5:
                this.showContinuePrompt(statusData);
                break;
            case 6:
                this.showErrorPrompt(statusData);
                break;
            case 7:
                this.showConfirmDialog(statusData);
                break;
            case 8:
                this.onReconnecting(statusData);
                break;
            case 9:
                this.showPrompt(statusData);
                break;
            case 10:
                this.showServerMessage(statusData);
                break;
            case 11:
                this.showErrorCode(statusData);
                break;
            case 12:
                this.onNetTimeout(statusData);
                break;
            case 13:
                this.showTip(statusData);
                break;
            case 14:
                this.onNetworkChanged(statusData);
                break;
            case 15:
                this.onFinishTip(statusData);
                break;
            case 16:
                showEndPrompt(statusData);
                break;
            case 17:
                this.showErrorMessage(statusData);
                break;
            case 18:
                this.onPlayerError(statusData);
                break;
            case 19:
                this.showLoadingPrompt(statusData);
                break;
            case 20:
                this.updateResolution(statusData);
                break;
            case 22:
                this.onHideLoading(statusData);
                break;
            case 23:
                this.showWarning(statusData);
                break;
            case 24:
                this.showPromptNoRetry(statusData);
                break;
            case 25:
                this.checkSpeed(statusData);
                break;
            case 26:
                this.onGameEnded(statusData);
                break;
            case 27:
                this.showExitDialog(statusData);
                break;
            case 28:
                this.showErrorWithRetry(statusData);
                break;
            case 29:
                this.showErrorCodeMessage(statusData);
                break;
            case 30:
                showCountdown(statusData);
                break;
            case 31:
                this.showTipText(statusData);
                break;
            case 32:
                this.showPlayingTime(statusData);
                break;
            case 33:
                this.loadMetaInfo(statusData);
                break;
            case 34:
                this.initMetaInfo(statusData);
                break;
            case 35:
                this.pauseGame(statusData);
                break;
            case 101:
                this.onPlayStarted();
                break;
            case 102:
                this.onPreparePlay();
        }

    }

    protected void onPlayStarted() {
    }

    /**
     * Marks play as prepared (playState 3), which makes later error text appear as a toast instead
     * of a full prompt. The background image is removed unless the video output is turned off, in
     * which case it stays as the only thing on screen.
     */
    protected void onPreparePlay() {
        this.playState = 3;
        this.setSettingsVisibility(View.VISIBLE);
        this.setSettingsEnable(true);
        if (!this.videoView.turnOffVideo) {
            this.recycleBitmap();
        }

    }

    private void showContinuePrompt(String json) {
        if ("cloudphone".equals("migu") && (this.promptShowing || this.errorShowing)) {
            return;
        }

        this.dismissErrorView();
        // The dialog uses type 5 with continue and exit labels. showDialog shows nothing while the
        // video dialog is visible, but the listener below is still attached to any existing
        // promptDialog.
        this.showDialog(json, this.context.getResources().getString(R.string.privilin_hmcp_continue_play), this.context.getResources().getString(R.string.privilin_hmcp_exit_play), 5);
        if (this.promptDialog != null) {
            this.promptDialog.setListener(new ConfirmDialog.ConfirmListener() {
                public void onConfirm() {
                    CountlyUtil.recordEvent("12055");
                    // Continue restarts the stream through reconnection. Cancel has no action of
                    // its own here.
                    GamePlayController.this.videoView.reconnection();
                }

                public void onCancel() {
                }
            });
        }
    }

    /**
     * The payload may be JSON with a message field or plain text. For example '{"message":"Queue
     * full"}' shows "Queue full"; the plain text Queue full fails to parse and is shown as it is.
     */
    private void showConfirmDialog(String json) {
        this.hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String msg = jsonObject.optString("message");
            if (!TextUtils.isEmpty(msg)) {
                json = msg;
            }
        } catch (JSONException e) {
        }

        this.showDialog(json, this.context.getResources().getString(R.string.privilin_hmcp_confirm), this.context.getResources().getString(R.string.privilin_hmcp_cancel), 7);
        if (this.promptDialog != null) {
            this.promptDialog.setListener(new ConfirmDialog.ConfirmListener() {
                public void onConfirm() {
                    // playState goes back to 0 before asking for the cloud service again, so
                    // prompts raised by that request are not blocked by the 4 set below.
                    GamePlayController.this.playState = 0;
                    HmcpManager.getInstance().getCloudService(1, 0);
                    CountlyUtil.recordEvent("12019");
                }

                public void onCancel() {
                    CountlyUtil.recordEvent("10039");
                    GamePlayController.this.exitGame();
                }
            });
        }

        // Set after the dialog is built, so prompts that arrive while the confirm dialog is open
        // are ignored by showPromptView.
        this.playState = 4;
    }

    /**
     * Requires an errorMsg field. An error view is only shown when no prompt is up. Passing this
     * as the click listener sends its retry button to onClick, which posts a reconnect.
     */
    private void showErrorPrompt(String statusData) {
        this.dismissDialog();

        try {
            this.statusJson = new JSONObject(statusData);
            if (!this.promptShowing) {
                this.showError(this.statusJson.getString("errorMsg"), 999, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both currentNetType and currentApkType are required. A non-zero net type closes any open
     * confirm dialog, and an apk type of 1 clears the background and loading view.
     */
    private void onNetworkChanged(String statusData) {
        try {
            this.statusJson = new JSONObject(statusData);
            int currentNetType = this.statusJson.getInt("currentNetType");
            int apkType = this.statusJson.getInt("currentApkType");
            if (currentNetType != 0) {
                this.dismissDialog();
            }

            if (apkType == 1) {
                this.recycleBitmap();
                this.hideLoading();
            }

            if (this.gameState != 5) {
                this.gameState = 1;
            }

            // From here on, loading uses initLoadingView and onReconnecting shows the reloading
            // view instead of plain loading.
            this.netReady = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showServerMessage(String statusData) {
        this.dismissDialog();

        try {
            JSONObject jsonObject = new JSONObject(statusData);
            String msg = jsonObject.optString("message");
            if (!TextUtils.isEmpty(msg)) {
                statusData = msg;
            }
        } catch (JSONException e) {
        }

        // Type 7 prompt. It is skipped by showPromptView if another prompt is already up
        // (playState 4).
        this.showMessage(statusData, 7);
    }

    /**
     * Opens the full-screen video dialog once. While videoDialog is non-null, repeat calls only
     * refresh meta info and close other dialogs. The background callback runs the actual play
     * start.
     */
    private void showPlayingDialog(String statusData) {
        if (this.metaInfos == null || this.tipsInfoList == null) {
            this.setMetaInfos(this.metaInfos, this.tipsInfoList, this.resolutionList, this.introImageInfo);
        }

        this.dismissDialog();
        this.dismissErrorView();
        if (this.videoDialog == null) {
            this.videoDialog = new VideoDialog(this.context, this.videoView.mListener, new VideoDialog.BackgroundListener() {
                public void onBackgroundShow() {
                    // Locking on videoView serializes this start sequence with other code that
                    // locks the same object. Message 10 posts dismissVideoDialog to the main
                    // thread.
                    synchronized (GamePlayController.this.videoView) {
                        GamePlayController.this.handler.sendEmptyMessage(10);
                        // Bit rate too low: playback was stopped, skip the rest
                        if (GamePlayController.this.checkMinBitRate()) {
                            return;
                        }
                        // Loading is only shown while no prompt or error holds the screen
                        // (playState below 4). Both branches end in a DotLoadingView, because only
                        // the channel "migu" picks the other class and an existing loadingView is
                        // reused.
                        if (GamePlayController.this.playState < 4) {
                            if (GamePlayController.this.netReady) {
                                GamePlayController.this.initLoadingView();
                            } else {
                                GamePlayController.this.createLoadingView("cloudphone");
                            }

                            GamePlayController.this.showLoadingTips();
                        }

                        GamePlayController.this.videoView.play();
                        // Setting the flag here lets dismissVideoDialog and restartPlay act on
                        // later calls.
                        Constants.PLAY_PREPARE = true;
                    }

                    SendSceneState.completePlayingTitles(GamePlayController.this.context, GamePlayController.this.videoView.mListener);
                }
            });
            // The system bars are hidden now and again on every visibility change, so bars the
            // user brings up are hidden again.
            final View decorView = this.videoDialog.getWindow().getDecorView();
            if (decorView != null) {
                this.hideSystemUi(decorView);
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    public void onSystemUiVisibilityChange(int visibility) {
                        GamePlayController.this.hideSystemUi(decorView);
                    }
                });
            }

            this.createLoadingView("cloudphone");
            this.showLoadingTips();
            // When the dialog already has video, its own content replaces the loading view and the
            // black background.
            if (this.videoDialog.isVideoAvailable) {
                this.hideLoading();
            }

            this.videoDialog.show();
            this.stopCountDown();
            if (this.videoDialog.isVideoAvailable && this.backgroundView != null) {
                this.backgroundView.setVisibility(View.GONE);
            }

        }
    }

    private void hideSystemUi(View decorView) {
        // Picks one flag set for API 19 and later and another for older versions.
        decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 5894 : 1799);
    }

    private void reconnect(String statusData) {
        if ("cloudphone".equals("migu") && (this.promptShowing || this.errorShowing)) {
            return;
        }

        this.dismissDialog();
        this.videoView.reconnection();
    }

    /**
     * Creates promptDialog on first use and reuses it after. Nothing is shown while the video
     * dialog is visible.
     */
    protected void showDialog(String json, String msg, String neg, int type) {
        if (this.videoDialog == null || !this.videoDialog.isShowing()) {
            this.createDialog();
            this.promptDialog.showMessage(json, msg, neg, type);
        }
    }

    private void createDialog() {
        if (this.promptDialog == null) {
            this.promptDialog = new ConfirmDialog(this.context, this.videoView.mOrientation, this);
        }

    }

    private void dismissDialog() {
        if (this.promptDialog != null && this.promptDialog.isShowing()) {
            this.promptDialog.dismiss();
        }

    }

    /**
     * Closes the video dialog only once PLAY_PREPARE is set, but the reference is cleared in every
     * case, so the next showPlayingDialog builds a new dialog.
     */
    private void dismissVideoDialog() {
        if (this.videoDialog != null && this.videoDialog.isShowing() && Constants.PLAY_PREPARE) {
            LogUtils.d(this.tag, "== mVideoDialog.dismiss===");
            this.videoDialog.loadingView.setVisibility(View.GONE);
            this.videoDialog.dismiss();
        }

        this.videoDialog = null;
    }

    /**
     * The first call with PLAY_PREPARE false only sets the flag; a later call does the work. It
     * closes the video dialog, then either reports the low bit rate or shows loading and tips
     * while no prompt is up.
     */
    private void restartPlay() {
        if (Constants.PLAY_PREPARE) {
            this.dismissVideoDialog();
            if (this.checkMinBitRate()) {
                this.showPromptWithTitle(this.getMetaInfo("toast_speed_lower_bitrate"), "", 0);
            } else {
                if (this.playState < 4) {
                    if (this.netReady) {
                        this.initLoadingView();
                    } else {
                        this.createLoadingView("cloudphone");
                    }

                    this.showLoadingTips();
                }

                this.stopCountDown();
            }
        } else {
            Constants.PLAY_PREPARE = true;
        }

    }

    /**
     * A bit rate of 0 counts as not measured and never stops play. Otherwise, a rate that
     * ConfigUtil rejects sends a stop scene message, sets playState 5 and releases the player, and
     * true tells callers to skip starting playback.
     */
    private boolean checkMinBitRate() {
        LogUtils.i(this.tag, "COUNTLY_DELAY_LESS_MINIMUM = " + this.videoView.mBitRate);
        boolean result = false;
        if (this.videoView.mBitRate != 0 && !ConfigUtil.isAllowedPlay(this.videoView.mBitRate)) {
            result = true;
            this.videoView.sendSceneStopMessage(0L, this.getContext2().getString(R.string.privilin_hmcp_scene_start_less_minimum));
            CountlyUtil.recordEvent("12046");
            this.playState = 5;
            this.videoView.release();
        }

        return result;
    }

    /**
     * Reads defaultChoiceId and switchResolution, and uses the resolutionList field as a flag:
     * when it is set the list comes from HmcpManager, otherwise the settings button gets null.
     */
    private void updateResolution(String statusData) {
        try {
            this.statusJson = new JSONObject(statusData);
            String defaultChoiceId = this.statusJson.getString("defaultChoiceId");
            boolean switchResolution = this.statusJson.getBoolean("switchResolution");
            if ((Boolean) this.statusJson.get("resolutionList")) {
                this.resolutionList = HmcpManager.getInstance().getResolutionDatas();
            } else {
                this.resolutionList = null;
            }

            this.setResolutionList(this.resolutionList, defaultChoiceId, switchResolution);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The toast fills the toast_current_change_rate template with the chosen resolution name. It
     * only shows when both resolutions, the meta map and the name are present.
     */
    private void onResolutionSwitched(String statusData) {
        this.hideLoading();
        this.dismissPrompt();
        this.hideBottomFloatingView();
        if (this.videoView.mCurResolution != null && this.videoView.mSetResolution != null && this.metaInfos != null && !TextUtils.isEmpty(this.videoView.mSetResolution.name)) {
            this.showFloatingView(StringUtils.replaceString(this.metaInfos.get("toast_current_change_rate"), this.videoView.mSetResolution.name), true);
        }

        this.netReady = true;
    }

    /**
     * Video is on screen, so the settings button, background, loading view and floating bar are
     * all removed and any countdown stops.
     */
    private void onPlayReady(String statusData) {
        this.stopCountDown();
        this.setSettingsVisibility(View.GONE);
        this.setSettingsEnable(false);
        this.recycleBitmap();
        this.hideLoading();
        this.hideBottomFloatingView();
    }

    /**
     * Compares the current resolution with the minimum level in the payload. If they are equal
     * there is no lower resolution to offer, so the user is only warned when the measured speed is
     * not allowed.
     */
    private void checkSpeed(String statusData) {
        try {
            this.statusJson = new JSONObject(statusData);
            int speed = this.statusJson.getInt("mCurrentSpeed");
            String bitrateLevel = this.statusJson.getString("mMinResolutionLevel");
            boolean isAllowedPlay = ConfigUtil.isAllowedPlay(speed);
            // Nothing can be compared before a resolution is chosen.
            if (this.videoView.mCurResolution == null) {
                return;
            }
            if (this.videoView.mCurResolution.peakBitRate.equals(bitrateLevel)) {
                if (!isAllowedPlay) {
                    this.showBottomFloatingView(this.getMetaInfo("toast_speed_lower_bitrate"), false, false, true);
                }
            } else if (this.metaInfos != null) {
                // A flag value of "1" switches resolution automatically to
                // videoView.resolutionInfo at level 0 and names it in the toast. Any other value
                // only suggests a change.
                String flagAutoSwitchBitRate = this.metaInfos.get("flagAutoSwitchBitRate");
                if (flagAutoSwitchBitRate != null && flagAutoSwitchBitRate.equals("1")) {
                    String prompt = StringUtils.replaceString(this.metaInfos.get("toast_adjustment_rate"), this.videoView.resolutionInfo.name);
                    if ("cloudphone".equals("")) {
                        this.showBottomFloatingView(prompt, false, false, true);
                    } else {
                        this.showBottomFloatingView(prompt, false, true, false);
                    }

                    this.autoSwitchResolution(this.videoView.resolutionInfo, 0);
                } else {
                    String prompt = this.metaInfos.get("toast_suggest_change_rate");
                    if ("cloudphone".equals("")) {
                        this.showBottomFloatingView(prompt, false, false, true);
                    } else if ("cloudphone".equals("migu")) {
                        this.showBottomFloatingView(prompt, false, false, true);
                    } else if (this.displayMode != this.modeSpecial) {
                        this.showBottomFloatingView(prompt, false, true, true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears prompts and errors first; dismissing them resets playState to 0, so the loading view
     * is not blocked. Before the network is ready, plain loading is shown without tips.
     */
    private void onReconnecting(String statusData) {
        this.stopCountDown();
        this.dismissPrompt();
        this.dismissErrorView();
        if (this.netReady) {
            this.showReloading();
            this.showLoadingTips();
        } else {
            this.showLoading();
        }

    }

    private void onHideLoading(String statusData) {
        this.hideLoading();
    }

    private void showPrompt(String statusData) {
        this.hideLoading();
        this.dismissPrompt();
        this.showPromptWithTitle(statusData, "", 0);
    }

    private void showWarning(String statusData) {
        this.showPromptWithTitle(statusData, "", 99);
    }

    /**
     * Arguments are passed so that showErrorDialog displays errorMessage as the text and errorCode
     * as the tag. For example errorCode "E10" with errorMessage "Timeout" displays "Timeout[E10]"
     * and reports ("E10", "Timeout") to the listener.
     */
    private void showErrorCode(String statusData) {
        try {
            this.statusJson = new JSONObject(statusData);
            this.showErrorDialog("", this.statusJson.optString("errorCode"), 50, this.statusJson.optString("errorMessage"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onNetTimeout(String statusData) {
        if ("cloudphone".equals("migu")) {
            this.showPromptWithTitle(this.context.getResources().getString(R.string.privilin_hmcp_net_timeout), "", 3);
        } else {
            // playState is reset first so the 999 prompt replaces a prompt that is already
            // showing.
            this.playState = 0;
            this.showPromptWithTitle(this.context.getResources().getString(R.string.privilin_hmcp_net_timeout), "", 999);
        }

    }

    /**
     * Same message-or-plain-text handling as showConfirmDialog, shown as a type 1 prompt.
     */
    private void showTip(String statusData) {
        try {
            JSONObject jsonObject = new JSONObject(statusData);
            String msg = jsonObject.optString("message");
            if (!TextUtils.isEmpty(msg)) {
                statusData = msg;
            }
        } catch (JSONException e) {
        }

        this.showMessage(statusData, 1);
    }

    /**
     * Requires finishByServer. A server finish shows errorMessage as a type 4 prompt; any other
     * finish shows finishTip as a toast that does not interrupt play.
     */
    private void onFinishTip(String status) {
        try {
            this.statusJson = new JSONObject(status);
            if (this.statusJson.getBoolean("finishByServer")) {
                this.showMessage(this.statusJson.getString("errorMessage"), 4);
            } else {
                this.showTimerToast(this.statusJson.getString("finishTip"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showEndPrompt(String status) {
        this.showMessage(status, 9);
    }

    /**
     * During play (playState 3) the message becomes an HTML-formatted toast so the game stays
     * visible; otherwise it becomes a type 14 prompt.
     */
    private void showErrorMessage(String status) {
        try {
            this.statusJson = new JSONObject(status);
            if (3 == this.playState) {
                this.showTimerToast(StringUtils.formatStringWithHtml(this.statusJson.getString("errorMessage")));
            } else {
                this.showMessage(this.statusJson.getString("errorMessage"), 14);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Errors reported during play (playState 3) are dropped here.
     */
    private void onPlayerError(String status) {
        try {
            this.statusJson = new JSONObject(status);
            if (3 != this.playState) {
                this.showMessage(this.statusJson.getString("errorMessage"), 15);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showLoadingPrompt(String status) {
        this.showMessage(status, 16);
    }

    private void showPromptNoRetry(String status) {
        try {
            this.statusJson = new JSONObject(status);
            this.showMessage(this.statusJson.getString("errorMessage"), 22);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the video dialog before the prompt so the prompt is not hidden behind it.
     */
    private void onGameEnded(String status) {
        this.dismissVideoDialog();
        this.showPromptWithTitle(status, "", 0);
    }

    private void showExitDialog(String statusData) {
        try {
            this.statusJson = new JSONObject(statusData);
            // A null tag means nothing is appended to the message and no error is reported to the
            // listener. The button exits the game.
            this.showPromptView(this.statusJson.getString("errorMessage"), (String) null, 21, new View.OnClickListener() {
                public void onClick(View v) {
                    GamePlayController.this.videoView.onExitGame();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showErrorWithRetry(String status) {
        try {
            this.statusJson = new JSONObject(status);
            this.showMessage(this.statusJson.getString("errorMessage"), 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showErrorCodeMessage(String status) {
        try {
            this.statusJson = new JSONObject(status);
            this.showRetryPrompt(this.statusJson.optString("errorCode"), this.statusJson.optString("errorMessage"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any running countdown stops first. ahead is in seconds, so ahead 30 gives 30000 ms. With
     * countDown true the toast counts down from that value; otherwise the formatted time is put
     * into the formatter template and shown once.
     */
    private void showCountdown(String status) {
        try {
            this.stopCountDown();
            this.statusJson = new JSONObject(status);
            int ahead = this.statusJson.getInt("ahead");
            String val = this.statusJson.getString("formatter");
            boolean countDown = this.statusJson.getBoolean("countDown");
            if (countDown) {
                showCountdownToast(ahead * 1000, val);
            } else {
                val = StringUtils.replaceString(val, StringUtils.formatTime(this.context, ahead * 1000));
                LogUtils.i(this.tag, "===showPlayingTime==operation==" + val);
                this.showTimerToast(val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-empty text stops any running countdown before it is shown.
     */
    private void showTipText(String statusData) {
        try {
            this.statusJson = new JSONObject(statusData);
            String text = this.statusJson.getString("");
            if (!TextUtils.isEmpty(text)) {
                this.stopCountDown();
                this.showTimerToast(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * playingTime is in seconds, for example 90 becomes 90000 ms before formatting into the
     * toast_game_over template.
     */
    private void showPlayingTime(String statusData) {
        try {
            this.statusJson = new JSONObject(statusData);
            int playingTime = this.statusJson.getInt("playingTime");
            this.showGameOverTime(playingTime * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the meta data the player now holds into this controller's fields, then applies it.
     */
    private void loadMetaInfo(String statusData) {
        this.metaInfos = this.videoView.mMetaInfos;
        this.tipsInfoList = this.videoView.mTipsInfo;
        this.introImageInfo = this.videoView.mIntroImageInfo;
        this.resolutionList = this.videoView.mResolutionList;
        this.setMetaInfos(this.metaInfos, this.tipsInfoList, this.resolutionList, this.introImageInfo);
    }

    /**
     * While the player has no app name this only logs, so calls made before the data arrives are
     * harmless. Otherwise it restarts play and, when an intro image exists, measures the screen,
     * downloads the image and, on success, puts it up as the background unless the video dialog
     * already shows video.
     */
    private void setMetaInfos(HashMap<String, String> metaInfos, List<TipsInfo> tipsInfoList, List<ResolutionInfo> resolutionList, IntroImageInfo introImageInfo) {
        LogUtils.d(this.tag, "--------------setMetaInfos--------" + this.videoView.mAppName);
        if (TextUtils.isEmpty(this.videoView.mAppName)) {
            LogUtils.i(this.tag, "init ==setMetaInfos=== ");
        } else {
            this.restartPlay();
            if (introImageInfo != null) {
                this.setImageSize();
                if (new FileDownloadUtil().downloadImage(this.getContext2(), introImageInfo.getUrl())) {
                    this.recycleBitmap();
                    if (this.videoDialog == null || !this.videoDialog.isVideoAvailable) {
                        this.setBackgroundFromResources(this.getContext2());
                    }
                }
            } else {
                LogUtils.i(this.tag, "==setMetaInfos=== mIntroImageInfo is null");
            }
        }
    }

    /**
     * Only reapplies meta info when the meta map or the tips list is still missing.
     */
    private void initMetaInfo(String statusData) {
        if (this.metaInfos == null || this.tipsInfoList == null) {
            this.setMetaInfos(this.metaInfos, this.tipsInfoList, this.resolutionList, this.introImageInfo);
        }

    }

    /**
     * The shortcut is taken while the frame is still available and becomes the loading background
     * the next time loading shows.
     */
    private void pauseGame(String statusData) {
        this.gameState = 5;
        this.shortcutBitmap = this.videoView.getShortcut();
        LogUtils.i(this.tag, "pauseGame");
    }

    protected Context getContext2() {
        return this.context;
    }

    protected void addSettingsView(SettingsButton settingsView) {
        this.videoView.addView(settingsView);
    }

    /**
     * Creates a full-screen black image view inside videoView. Later background calls change its
     * bitmap and visibility but never remove it.
     */
    private void createBackgroundView() {
        this.backgroundView = new ImageView(this.getContext2());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, -1);
        layoutParams1.gravity = 17;
        layoutParams1.height = -1;
        layoutParams1.width = -1;
        this.backgroundView.setLayoutParams(layoutParams1);
        this.backgroundView.setBackgroundColor(-16777216);
        this.videoView.addView(this.backgroundView);
    }

    protected void exitGame() {
        this.videoView.onExitGame();
    }

    private void initLoadingView() {
        this.createLoadingView("");
    }

    /**
     * Only "migu" selects MiguLoadingView. An existing loadingView is kept whichever channel is
     * passed, so the type is fixed until hideLoading clears it.
     */
    private void createLoadingView(String channel) {
        if ("migu".equals(channel)) {
            if (this.loadingView == null) {
                this.loadingView = new MiguLoadingView(this.videoView, this.context, this.videoView.mOrientation);
            }
        } else if (this.loadingView == null) {
            this.loadingView = new DotLoadingView(this.videoView, this.context);
        }

        this.showLoading();
    }

    /**
     * Records a different event depending on whether a loading view exists. The tip rotation is
     * only set up when revolveTime has a value; showLoopTips runs in either case.
     */
    private void showLoadingTips() {
        if (this.loadingView != null) {
            CountlyUtil.recordEvent("12020");
            String REVOLVE_TIME = this.getMetaInfo("revolveTime");
            LogUtils.i(this.tag, "==showLoadingViewLoopTips=REVOLVE_TIME==" + REVOLVE_TIME);
            if (!TextUtils.isEmpty(REVOLVE_TIME)) {
                this.loadingView.setLoopTips(this.tipsInfoList, Integer.parseInt(REVOLVE_TIME));
            }

            this.loadingView.showLoopTips();
        } else {
            CountlyUtil.recordEvent("12021");
        }

    }

    /**
     * videoView.mLodingShow stops the same loading from being shown twice. With no loading view
     * this creates one, and createLoadingView calls back in here once, now with a view present.
     */
    protected void showLoading() {
        if (this.loadingView != null) {
            if (!this.videoView.mLodingShow) {
                this.setBackgroundBitmap(this.getContext2(), this.netReady);
                this.loadingView.showLoading();
                this.videoView.mLodingShow = true;
            }
        } else {
            this.initLoadingView();
        }

    }

    /**
     * The view is dropped after hiding, so the next show builds a new one.
     */
    private void hideLoading() {
        LogUtils.e(this.tag, "hideLoading");
        if (this.loadingView != null) {
            this.videoView.mLodingShow = false;
            this.loadingView.hideLoading();
            this.loadingView = null;
        }

    }

    /**
     * A loading view that exists but is not shown is dropped so a fresh one is built. One that is
     * shown is kept, and showLoading then does nothing because the flag is already set.
     */
    private void showReloading() {
        LogUtils.e(this.tag, "showReloading");
        if (this.loadingView != null && !this.videoView.mLodingShow) {
            this.loadingView = null;
        }

        this.initLoadingView();

    }

    private void pauseTips() {
        if (this.promptView != null) {
            this.promptView.hideLoopTips();
        }

        if (this.loadingView != null) {
            this.loadingView.hideLoopTips();
        }

    }

    /**
     * Resetting playState to 0 reopens showPromptView for new prompts.
     */
    private void dismissErrorView() {
        if (this.errorView != null) {
            this.errorView.hidePrompt();
            this.errorView = null;
            this.errorShowing = false;
            this.playState = 0;

        }
    }

    /**
     * Same reset as dismissErrorView, for the prompt view.
     */
    private void dismissPrompt() {
        if (this.promptView != null) {
            this.promptView.hidePrompt();
            this.promptShowing = false;
            this.playState = 0;
            this.promptView=null;
        }

    }

    /**
     * Creates the error view on first use and reuses it after; errorShowing is only set on
     * creation. An empty message is replaced by a default string. Setting playState 4 makes later
     * showPromptView calls do nothing until the error or a prompt is dismissed.
     */
    protected void showError(String errorMessage, int viewType, View.OnClickListener onClickListener) {
        if (this.errorView == null) {
            if ("migu".equals("cloudphone")) {
                this.errorView = new MiguPromptView(this.videoView, this.getContext2(), this.videoView.mOrientation, this.videoView.mListener, this.videoView);
            } else {
                this.errorView = new CommonPromptView(this.videoView, this.getContext2(), this.videoView.mOrientation, this.videoView.mListener);
            }

            this.errorShowing = true;
        }

        this.dismissPrompt();
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = this.context.getResources().getString(R.string.privilin_hmcp_errorMsg_null);
        }

        this.errorView.showPrompt(errorMessage, viewType, onClickListener);
        this.setBackgroundFromResources(this.getContext2());
        this.setSettingsVisibility(View.GONE);
        this.playState = 4;
    }

    /**
     * A null tag leaves the message unchanged and reports nothing to the listener.
     */
    protected void showMessage(String errorMessage, int viewType) {
        this.showPromptView(errorMessage, (String) null, viewType, (View.OnClickListener) null);
    }

    /**
     * Any non-null tag, including "", is reported and appended: message "Busy" with tag "" shows
     * "Busy[]".
     */
    protected void showPromptWithTitle(String errorMessage, String tag, int viewType) {
        this.showPromptView(errorMessage, tag, viewType, (View.OnClickListener) null);
    }

    /**
     * Runs only while no prompt holds the screen (playState not 4). It clears the error view,
     * floating bar, loading view and settings button, builds the prompt view once with loop tips
     * from revolveTime, and sets playState 4 at the end so it owns the screen until dismissed.
     */
    protected void showPromptView(final String message, String tag, final int viewType, final View.OnClickListener onClickListener) {
        if (this.playState != 4) {
            LogUtils.e(this.tag, "showPrompt  = " + message);
            this.dismissErrorView();
            this.hideBottomFloatingView();
            this.hideLoading();
            this.setSettingsVisibility(View.GONE);
            if (this.promptView == null) {
                if ("migu".equals("cloudphone")) {
                    this.promptView = new MiguPromptView(this.videoView, this.getContext2(), this.videoView.mOrientation, this.videoView.mListener, this.videoView);
                } else {
                    this.promptView = new CommonPromptView(this.videoView, this.getContext2(), this.videoView.mOrientation, this.videoView.mListener);
                }

                String REVOLVE_TIME = this.getMetaInfo("revolveTime");
                LogUtils.d(this.tag, "showPrompt REVOLVE_TIME = " + REVOLVE_TIME);
                if (!TextUtils.isEmpty(REVOLVE_TIME)) {
                    this.promptView.setLoopTips(this.tipsInfoList, Integer.parseInt(REVOLVE_TIME));
                }
            }

            this.setBackgroundFromResources(this.getContext2());
            this.promptView.setRecommendInfo(HmcpManager.getInstance().getRecommendInfo());
            String errorMessage;
            if (TextUtils.isEmpty(message)) {
                errorMessage = this.context.getResources().getString(R.string.privilin_hmcp_errorMsg_null);
            } else {
                errorMessage = message;
            }

            // The listener gets the tag and text before the tag is appended. For message "Server
            // busy" and tag "E1" the prompt reads "Server busy[E1]".
            if (tag != null) {
                this.videoView.mListener.onPlayerError(tag, errorMessage);
                errorMessage = errorMessage + "[" + tag + "]";
            }

            this.promptShowing = true;
            this.promptView.showPrompt(errorMessage, viewType, onClickListener);
            this.playState = 4;

        }
    }

    /**
     * Hides the view without clearing promptView or playState, so showPromptView stays blocked.
     */
    private void hidePromptView() {
        this.promptView.setVisibility(View.GONE);
        this.promptShowing = false;
    }

    /**
     * Marks the player state as 4 and releases the player before the prompt. Retry posts message
     * 11, which clears prompts and restarts play on the main thread.
     */
    private void showErrorDialog(String titile, String eMsg, int vType, final String eCode) {
        this.videoView.mPlayerState = 4;
        if (this.videoDialog != null && !this.videoDialog.isVideoAvailable) {
            this.dismissVideoDialog();
            this.hideLoading();
        }

        this.videoView.release();
        this.showPromptView(TextUtils.isEmpty(eCode) ? this.getMetaInfo(titile) : eCode, eMsg, vType, new View.OnClickListener() {
            public void onClick(View v) {
                GamePlayController.this.handler.sendEmptyMessage(11);
            }
        });
        // While a video dialog exists the prompt is hidden right away, yet playState stays 4.
        if (this.videoDialog != null && this.promptView != null) {
            this.promptView.setVisibility(View.GONE);
            this.promptShowing = false;
        }

    }

    /**
     * Retry only restarts play when the player reports the network as usable; otherwise the click
     * does nothing and the prompt stays.
     */
    private void showRetryPrompt(final String eCode, String eMsg) {
        if (this.videoDialog != null && !this.videoDialog.isVideoAvailable) {
            this.dismissVideoDialog();
            this.hideLoading();
        }

        this.showPromptView(eMsg, eCode, 3, new View.OnClickListener() {
            public void onClick(View v) {
                if (GamePlayController.this.videoView.isNetworkOk) {
                    GamePlayController.this.dismissPrompt();
                    GamePlayController.this.videoView.startPlay();
                }

            }
        });
        if (this.videoDialog != null && this.promptView != null) {
            this.hidePromptView();
        }

    }

    /**
     * Only the retry button of the error view is handled. Reconnection is posted through the
     * handler so it runs on the main thread.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.privilin.hmcp.saas_ui.R.id.btnRetry) {
            this.handler.sendEmptyMessage(4);
        }

    }

    private void setSettingsVisibility(int visibility) {
        LogUtils.i(this.tag, "==setSettingsViewVisibility====" + visibility);
        if (this.settingsView != null) {
            this.settingsView.setSettingsViewVisibility(visibility);
        }

    }

    /**
     * In portrait the button is moved to its portrait position each time its enabled state
     * changes.
     */
    private void setSettingsEnable(boolean enable) {
        LogUtils.i(this.tag, "===setSettingsViewEnable====enable==>" + enable);
        if (this.settingsView != null) {
            this.settingsView.setSettingsViewEnable(enable);
            if (this.videoView.mOrientation == ScreenOrientation.PORTRAIT) {
                this.settingsView.setPositionInPortrait();
            }
        }

    }

    private void setResolutionList(List<ResolutionInfo> resolutionList, String defaultChoiceId, boolean switchResolution) {
        if (this.settingsView != null) {
            this.settingsView.updateResolutions(resolutionList, defaultChoiceId, switchResolution);
        }

    }

    private void autoSwitchResolution(ResolutionInfo resolutionInfo, int bitrateLevel) {
        if (this.settingsView != null) {
            LogUtils.d(this.tag, "autoSwitchResolution bitRate = " + bitrateLevel);
            this.settingsView.switchResolution(resolutionInfo, bitrateLevel);
        }

    }

    /**
     * Only the request code -16711936 is handled, and only while cloudState is 3. The toast
     * appears when the switch was made by hand and groupIndex is 0.
     */
    @Override
    public void onSettingsSwitch(int requestCode, ResolutionInfo resolutionInfo, int groupIndex) {
        if (requestCode == -16711936) {
            LogUtils.i(this.tag, "==onSwitchResolution===onSwitchResolution");
            if (cloudState != 3) {
                LogUtils.i(this.tag, "onSwitchResolution not play");
            } else {
                this.videoView.onSwitchResolution(requestCode, resolutionInfo, groupIndex);
                if (this.metaInfos != null) {
                    if (!this.videoView.mSwitchAuto && groupIndex == 0) {
                        this.showFloatingView(this.metaInfos.get("toast_doing_change_rate"), false);
                    }

                }
            }
        }
    }

    @Override
    public void onSettingsButtonClicked() {
        this.onExitQueue();
    }

    @Override
    public void onSettingsSwitch(int isLandscape) {
    }

    /**
     * A time of zero or less starts no countdown.
     */
    private void showCountdownToast(int ms, String val) {
        LogUtils.d(this.tag, "===showCountDownToast====mCountdownTime==>" + ms);
        if (ms > 0) {
            this.startCountDownToast(ms, val);
        }

    }

    /**
     * Loop tips are paused so they do not show under the toast. The toast view is created once and
     * reused; an empty text creates it but shows nothing.
     */
    protected void showTimerToast(String val) {
        this.pauseTips();
        if (this.countDownToast == null) {
            this.countDownToast = new ToastView(this.videoView, this.context);
        }

        if (!TextUtils.isEmpty(val)) {
            this.countDownToast.showToast(val);
        }

    }

    private void startCountDownToast(int ms, String val) {
        LogUtils.i(this.tag, "===startCountDownToast====" + ms);
        if (this.countDownToast == null) {
            this.countDownToast = new ToastView(this.videoView, this.context);
        }

        this.countDownToast.startCountDown(ms, val);
    }

    /**
     * The finish listener is cleared before stopping, so the stopped countdown reports no finish.
     */
    private void cancelCountDown() {
        if (this.countDownToast != null) {
            this.countDownToast.setFinishListener(null);
            this.countDownToast.stopCountDown();
        }

    }

    protected void stopCountDown() {
        LogUtils.i(this.tag, "===stopCountDown===>");
        this.cancelCountDown();
    }

    private void showGameOverTime(int offset) {
        String operation = this.getMetaInfoByKey("toast_game_over", StringUtils.formatTime(this.context, offset));
        LogUtils.i(this.tag, "===showPlayingTime====" + operation);
        this.showTimerToast(operation);
    }

    protected void showBottomFloatingView(String prompt, boolean anchorBottom, boolean hasButton, boolean autoHide) {
        LogUtils.i(this.tag, "===showBottomFloatingView====prompt==>" + prompt);
        if (this.bottomFloatingView != null && prompt != null) {
            this.bottomFloatingView.showMessage(prompt, anchorBottom, hasButton, autoHide);
        }

    }

    private void hideBottomFloatingView() {
        LogUtils.i(this.tag, "===hideBottomFloatingView====");
        if (this.bottomFloatingView != null) {
            this.bottomFloatingView.hide();
        }

    }

    public void showFloatingView(String prompt, boolean needTimer) {
        if (needTimer) {
            this.showBottomFloatingView(prompt, true, false, true);
        } else {
            this.showBottomFloatingView(prompt, false, true, false);
        }

    }

    /**
     * Looks up a meta string with no substitution text.
     */
    protected String getMetaInfo(String key) {
        LogUtils.i(this.tag, "==getMetaInfoByKey====" + key);
        return this.getMetaInfoByKey(key, "");
    }

    /**
     * With a meta map, a missing or empty value is recorded as an error event, except for
     * bw_check_large_file_url. Without a map, it falls back to built-in strings: the network
     * prompt for prompt_network_unavailable, "" for revolveTime and a generic error for other
     * keys. tip is then put into the value through replaceString.
     */
    private String getMetaInfoByKey(String key, String tip) {
        LogUtils.i(this.tag, "==getMetaInfoByKey====key===" + key + "===value===" + tip);
        String value = "";
        if (this.metaInfos != null) {
            if (!TextUtils.isEmpty(key)) {
                value = this.metaInfos.get(key);
                if (TextUtils.isEmpty(value) && !"bw_check_large_file_url".equals(key)) {
                    CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
                }
            }
        } else {
            LogUtils.e(this.tag, "==getMetaInfoByKey====mMetaInfos == null");
            if ("prompt_network_unavailable".equals(key)) {
                value = this.context.getResources().getString(R.string.privilin_hmcp_network_unavailable_prompt);
            } else if (!key.equals("revolveTime")) {
                value = this.context.getResources().getString(R.string.privilin_hmcp_error_prompt);
            }

            if (!"bw_check_large_file_url".equals(key)) {
                CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
            }
        }

        value = StringUtils.replaceString(value, tip);
        LogUtils.i(this.tag, "==getMetaInfoByKey====tip==value=" + value);
        return value;
    }

    /**
     * Bound to the main looper so that dialog and player calls posted from callbacks run on the UI
     * thread. Message 4 reconnects, 10 closes the video dialog and 11 clears prompts and restarts
     * play.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    GamePlayController.this.videoView.reconnection();
                    break;
                case 10:
                    GamePlayController.this.dismissVideoDialog();
                    break;
                case 11:
                    GamePlayController.this.dismissPrompt();
                    GamePlayController.this.dismissErrorView();
                    GamePlayController.this.videoView.startPlay();
            }

        }
    };

    /**
     * Prefers the paused-game shortcut, rotated to screen size and drawn with MATRIX scaling. It
     * is used once and cleared, so later loading falls back to the resource or intro image.
     */
    private void setBackgroundBitmap(Context context, boolean netReady) {
        if (this.shortcutBitmap == null) {
            this.setBackgroundFromResources(context);
        } else {
            LogUtils.i(this.tag, "setBackgroundBitmap");
            this.backgroundBitmap = ImageUtil.rotateBitmap(this.shortcutBitmap, this.videoView.screenWidth, this.videoView.screenHeight);
            this.backgroundView.setImageBitmap(this.backgroundBitmap);
            this.backgroundView.setScaleType(ImageView.ScaleType.MATRIX);
            this.backgroundView.setVisibility(View.VISIBLE);
            this.shortcutBitmap = null;
        }

    }

    /**
     * Acts only when a resource id or an intro image is set. The bitmap is loaded once and kept:
     * the resource wins, otherwise the file saved under the intro image URL in preferences is
     * read. Without a bitmap the view is still shown, leaving its plain background.
     */
    private void setBackgroundFromResources(Context context) {
        if (this.backgroundResId != -1 || this.videoView.mIntroImageInfo != null) {
            if (this.backgroundBitmap == null) {
                if (this.backgroundResId != -1) {
                    this.backgroundBitmap = ImageUtil.getBitmapForResources(context.getResources(), this.backgroundResId, this.videoView.screenWidth, this.videoView.screenHeight);
                } else if (this.videoView.mIntroImageInfo != null && !TextUtils.isEmpty(this.videoView.mIntroImageInfo.getUrl())) {
                    if (!"cloudphone".equals("migu")) {
                        this.backgroundBitmap = ImageUtil.getBitmap(DataUtils.getSharedInstance(this.getContext2()).getPreferences(this.videoView.mIntroImageInfo.getUrl(), ""), this.videoView.screenWidth, this.videoView.screenHeight);
                    }
                }
            }

            LogUtils.e(this.tag, "setBackgroundBitmap for Resources");
            if (this.backgroundBitmap == null) {
                this.backgroundView.setVisibility(View.VISIBLE);
            } else {
                this.backgroundBitmap = ImageUtil.adaptionScreen(this.backgroundBitmap, this.videoView.screenWidth, this.videoView.screenHeight);
                this.backgroundView.setImageBitmap(this.backgroundBitmap);
                this.backgroundView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                this.backgroundView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The image is detached from the view before recycle so the view never draws a recycled
     * bitmap. The view is hidden in both branches.
     */
    protected void recycleBitmap() {
        if (this.backgroundBitmap != null) {
            LogUtils.e(this.tag, "recycleBitmap");
            this.backgroundView.setImageBitmap((Bitmap) null);
            this.backgroundView.setVisibility(View.GONE);
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        } else {
            this.backgroundView.setVisibility(View.GONE);
        }

    }

    /**
     * Screen size is read once and copied to videoView. Each call then swaps the cached values to
     * match the orientation: 1080 by 1920 in landscape fails width >= height, so it becomes 1920
     * by 1080.
     */
    protected void setImageSize() {
        if (this.cachedWidth == 0 && this.cachedHeight == 0) {
            this.cachedWidth = ConfigUtil.getScreenWidth(this.getContext2());
            this.cachedHeight = ConfigUtil.getScreenHeight(this.getContext2());
            this.videoView.screenWidth = this.cachedWidth;
            this.videoView.screenHeight = this.cachedHeight;
        }

        // Swap width and height when they don't match the current orientation
        boolean useCachedDimensions = this.videoView.mOrientation == ScreenOrientation.LANDSCAPE ? this.cachedWidth >= this.cachedHeight : this.cachedWidth <= this.cachedHeight;
        if (!useCachedDimensions) {
            int cachedWidth = this.cachedWidth;
            this.cachedWidth = this.cachedHeight;
            this.cachedHeight = cachedWidth;
        }

        LogUtils.e(this.tag, "setImageSize  mOrientation = " + this.videoView.mOrientation + ":" + this.cachedWidth + ":" + this.cachedHeight);
    }
}
