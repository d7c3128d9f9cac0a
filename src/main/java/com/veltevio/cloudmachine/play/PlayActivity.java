/*
 * Runs a cloud-phone player fragment inside a landscape activity built on CloudPlayActivity.
 * initContent reattaches a saved player fragment when there is one and loads the request config
 * from ConfigHolder. onCyStarted reads that config, so it relies on initContent having run first.
 * It initialises an AppPlayer on a worker thread and then attaches a FennoroFragment on the UI
 * thread. PlayerListener turns the SDK's exit codes and run statuses into DataReport events,
 * playCallback results and dialogs. exitPlayer tears the fragment down, sharing the
 * playerFragment, fragmentManager and transaction fields with the start path.
 */
package com.veltevio.cloudmachine.play;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.jammy.longjingyun_lib.R;
import com.veltevio.cloudmachine.cloudline.CyScriptRunner;
import com.veltevio.cloudmachine.cloudline.ConfigHolder;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.DateUtils2;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.script.LongRunScriptManager;
import com.veltevio.cloudmachine.script.ScriptMessages;
import com.fennoro.player.AppPlayer;
import com.fennoro.player.FennoroFragment;
import com.fennoro.util.RunParams;

import java.util.Locale;

public class PlayActivity extends CloudPlayActivity {

    /**
     * Set when the player starts or when it is restored from saved state. exitPlayer uses it to
     * reach the SDK and to remove the fragment.
     */
    private FennoroFragment playerFragment;
    private FragmentManager fragmentManager;
    private FennoroFragment.FennoroListener listener = new PlayerListener();

    private FragmentTransaction transaction;
    /**
     * Filled by initContent. It supplies the app id, uuid, device id and user command to AppPlayer
     * and the deviceId extra in error reports.
     */
    private ScriptMessages.LongJingYunRequest config;

    @Override
    protected void onCyStarted() {
        // appPlayer.init runs on a background thread, off the UI thread. Fragment work is posted
        // back through runOnUiThread because fragment transactions belong on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info("CmPlayActivity1", "doEnterCmPlay, at time " + DateUtils2.getCurrentTime());
                Logger.info("CmPlayActivity1", "mAppID = " + config.appId);
                Logger.info("CmPlayActivity1", "mUUID = " + config.uuid);
                Logger.info("CmPlayActivity1", "mDeviceID = " + config.deviceId);
                Logger.info("CmPlayActivity1", "mParam = " + config.userInfoCommand);

                AppPlayer appPlayer = new AppPlayer(
                        config.appId,
                        config.uuid,
                        config.userInfoCommand,
                        null,
                        0,
                        config.deviceId);
                // The returned Bundle becomes the fragment's arguments. A null result is treated
                // as a failed server address lookup, and the player is never attached.
                final Bundle bundle = appPlayer.init(PlayActivity.this, listener, "YOUR_FENNORO_APP_KEY");
                if (bundle == null) {
                    Logger.error("CmPlayActivity1", "lgy sdk AppPlayer init return bundle null, 服务器地址解析失败");
                    dismissWaitingDialog();
                    showTipDialog("网络异常，服务器地址解析失败，请稍后再试");
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception while building the fragment dismisses the waiting
                            // dialog and shows a tip instead of crashing the activity.
                            try {
                                Logger.info("CmPlayActivity1", "startSDK");
                                fragmentManager = getFragmentManager();
                                // Only the top back stack entry is popped, and asynchronously.
                                // This clears a leftover player entry before the new one is added.
                                if (fragmentManager.getBackStackEntryCount() > 0) {
                                    Logger.info("CmPlayActivity1", "popBackStack "  + fragmentManager.getBackStackEntryCount() );
                                    fragmentManager.popBackStack();
                                }
                                playerFragment = new FennoroFragment();
                                playerFragment.setArguments(bundle);
                                transaction = fragmentManager.beginTransaction();
                                transaction.add(R.id.player_layout, playerFragment);
                                // This back stack entry is what exitPlayer pops on teardown.
                                transaction.addToBackStack(null);
                                transaction.commit();
                                Logger.info("CmPlayActivity1", "startSDK end");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Logger.error("CmPlayActivity1", "startSDK failed: " + ex.getMessage());
                                dismissWaitingDialog();
                                showTipDialog("进入云手机失败，请稍后再试");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void exitPlayer(boolean force) {
        Logger.info("CmPlayActivity1", "exitSDK begin");
        // exitSdk failures are only logged, so removing the fragment still goes ahead.
        try {
            if (playerFragment != null)
                playerFragment.exitSdk();
        } catch (Exception ex) {
            Logger.info("CmPlayActivity1", "FennoroFragment exitSdk ex " + ex.getMessage());
        }
        fragmentManager = getFragmentManager();
        Logger.info("CmPlayActivity1", "exitSDK getFragmentManager");
        if (fragmentManager != null && playerFragment != null && (playerFragment.isResumed() || force)) {
            transaction = fragmentManager.beginTransaction();
            Logger.info("CmPlayActivity1", "exitSDK beginTransaction");
            transaction.remove(playerFragment);
            Logger.info("CmPlayActivity1", "exitSDK remove");
            transaction.commit();
            Logger.info("CmPlayActivity1", "exitSDK commit");

            // Pops the entry added when the player started, so the stack does not keep pointing at
            // the removed fragment.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                Logger.info("CmPlayActivity1", "popBackStack "  + fragmentManager.getBackStackEntryCount() );
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cm_play_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The navigation bar is hidden before super.onCreate, then the activity is locked to
        // landscape. The player container is made to fill its parent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ((FrameLayout) findViewById(R.id.player_layout)).setLayoutParams(params);

        // Installs a new LongRunScriptManager as the script runner's listener each time the
        // activity is created.
        CyScriptRunner.getInstance().setListener(new LongRunScriptManager());
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // On restore the fragment saved under the key "fragment" is looked up again. If it is
        // missing or not a FennoroFragment, a forced exitPlayer runs instead.
        if (savedInstanceState != null) {
            Logger.info("CmPlayActivity1", "onCreate from restore");
            Fragment fragment = getFragmentManager().getFragment(savedInstanceState, "fragment");
            if (fragment != null && fragment instanceof FennoroFragment) {
                playerFragment = (FennoroFragment) fragment;
                Logger.info("CmPlayActivity1", "LoadAppActivity restore: playerFragment is null");
            } else {
                exitPlayer(true);
            }
        }

        config = (ScriptMessages.LongJingYunRequest) ConfigHolder.getInstance().getLine();
    }

    /**
     * Receives SDK callbacks. Exit codes always produce a failure report first; run statuses drive
     * success reporting and dialog dismissal.
     */
    private class PlayerListener implements FennoroFragment.FennoroListener {

        @Override
        public void fennoroExitCode(int exit_code, String msg, double loss_rate, int reply_code) {
            Logger.info("CmPlayActivity1", String.format("exit_code=%d, msg=%s, reply_code=%d, exit_code_desc = %s ", exit_code, msg, reply_code, ScriptMessages.getErrorMessage(exit_code)));

            // Every exit code reaches uploadError before the switch, including the codes the
            // switch then ignores.
            uploadError(exit_code);
            switch (exit_code) {
                // no dialog and no report for these codes
                case 1004:
                case 1005:
                case 1028:
                case 1031:
                case 1036:
                    break;

                // This code triggers a non-forced exit followed by onNetworkChanged2. It shows no
                // dialog and sends no 10001 event.
                case 1017:
                    exitPlayer(false);
                    onNetworkChanged2();
                    break;

                // Like the default branch but without the loss-rate log. The dialog shows
                // reply_code rather than exit_code.
                case 1039:
                    DataReport.getInstance().newEvent()
                            .setImmediate()
                            .addExtra("errCode", String.valueOf(exit_code))
                            .addExtra("deviceId", String.valueOf(config.deviceId))
                            .report(10001);
                    playCallback.onFailure(exit_code);
                    showTipDialog(String.format(Locale.CHINA, "鉴权失败(%d)", reply_code));
                    break;

                // Codes not listed above, such as 1010, land here. They send event 10001, fail the
                // callback and show a dialog that includes the code's message.
                default:
                    DataReport.getInstance().newEvent()
                            .setImmediate()
                            .addExtra("errCode", String.valueOf(exit_code))
                            .addExtra("deviceId", String.valueOf(config.deviceId))
                            .report(10001);

                    Logger.info("CmPlayActivity1", String.format(Locale.CHINA, "[坏帧率：%.2f%%]", loss_rate));

                    playCallback.onFailure(exit_code);
                    showTipDialog(String.format(Locale.CHINA,
                            "进入云手机失败：%s(%d)",
                            ScriptMessages.getErrorMessage(exit_code),
                            exit_code));
            }

            // codes outside this list notify the unfinished hang-up
            if (!(exit_code == 1004
                    || exit_code == 1010
                    || exit_code == 1005
                    || exit_code == 1007
                    || exit_code == 1009
                    || exit_code == 1011
                    || exit_code == 1017
                    || exit_code == 1018
                    || exit_code == 1028
                    || exit_code == 1031
                    || exit_code == 1036
            ))
                notifyUnfinishedHangUp();
        }

        @Override
        public void fennoroRunStatus(int status, String msg) {
            Logger.info("CmPlayActivity1", "fennoroRunStatus, runCode = " + status + ", runMsg = " + msg + ", codeDesc = " + ScriptMessages.getSdkStatusName(status));
            // Statuses outside these four cases are only logged.
            switch (status) {
                // Success sends event 1306 with result "0", the same event id that uploadError
                // sends with result "1".
                case 1301:
                    playCallback.onSuccess();
                    DataReport.getInstance()
                            .newEvent()
                            .addExtra("result", "0")
                            .report(1306);
                    break;
                // Clears keep-screen-on as well as dismissing the waiting dialog.
                case 1300:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    dismissWaitingDialog();
                    break;
                case 1304:
                    dismissWaitingDialog();
                    break;

                // The status message is handed to handleCyMessage.
                case 1306:
                    handleCyMessage(msg);
                    break;
            }
        }
    }

    /**
     * Reports event 1306 with result "1" and the exit code as a string in errCode.
     */
    private void uploadError(int exitCode) {
        Logger.info("CmPlayActivity1", "uploadError exit_code : " + exitCode);

        DataReport.getInstance()
                .newEvent()
                .addExtra("result", "1")
                .addExtra("errCode", exitCode + "")
                .report(1306);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataReport.getInstance().onResume(this);
        // Both resume and pause keep DataReport's session flag off while still passing lifecycle
        // events to it.
        DataReport.getInstance().setSessionEnabled(false);
    }

    @Override
    protected void onPause() {
        DataReport.getInstance().onPause(this);
        DataReport.getInstance().setSessionEnabled(false);
        super.onPause();
    }

    @Override
    protected void enterCmPlay() {
        // Stream type 1 and environment type 0 are set on RunParams before delegating, so they are
        // already in place when super.enterCmPlay runs.
        RunParams.setStreamType(1);
        RunParams.setEnvType(0);
        super.enterCmPlay();
    }
}
