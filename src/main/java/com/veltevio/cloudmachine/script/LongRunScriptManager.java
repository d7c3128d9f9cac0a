/*
 * Turns script-runner callbacks into command strings and sends them with Network.sendCmdToFennoro.
 * Each send comes with a new Handler on the main looper, which gets the delivery result as message
 * code 10 or 11. The run, stop and three lifecycle callbacks all go through sendScriptCommand.
 * onRetry starts a query loop of up to four sends, with each wait a second longer than the last.
 * The loop ends once CyScriptRunner reports that its status was queried. Replies and delayed
 * retries run on the main thread whatever thread made the call.
 */
package com.veltevio.cloudmachine.script;

import android.os.Handler;
import android.os.Message;

import com.veltevio.cloudmachine.cloudline.CyScriptRunner;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.log.Logger;
import com.fennoro.util.Network;

/**
 * Turns CyScriptRunner callbacks into broadcast commands sent through Network.sendCmdToFennoro.
 * Only the query path reacts to replies; the others just log them.
 */
public class LongRunScriptManager implements CyScriptRunner.ScriptListener {

    @Override
    public void onRetry() {
        // Each call starts its own loop with its own counter, so two overlapping onRetry calls
        // query side by side.
        queryScript(4, 1000);
    }

    @Override
    public void onRunScript(int scriptId) {
        // runScriptCommand has one %d, filled with the id; for example, 7 gives "... --ei
        // script_id 7".
        String cmd = String.format(ScriptMessages.runScriptCommand, scriptId);
        sendScriptCommand(cmd, "runScript");
    }

    @Override
    public void onRestartApp() {
        Logger.log("LongRunCyScriptMgr", "龙静云重启APP接口：无");
        //no need to do anything now.
    }

    @Override
    public void onStopScript() {
        sendScriptCommand(ScriptMessages.stopScriptCommand, "stopScript");
    }

    /**
     * sequenceTag only labels the log lines, so a reply can be matched to the callback that caused
     * it; message codes other than 10 and 11 are ignored.
     */
    public void sendScriptCommand(String cmd, final String sequenceTag) {
        Logger.log("LongRunCyScriptMgr", "send msg = " + cmd);
        // Binding to the main looper makes handleMessage run on the main thread; AppContext must
        // already hold a context here.
        Network.sendCmdToFennoro(cmd, new Handler(AppContext.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        Logger.log("LongRunCyScriptMgr", "sequenceTag=" + sequenceTag + ", pass to cy succ");
                        break;
                    case 11:
                        Logger.log("LongRunCyScriptMgr", "sequenceTag=" + sequenceTag + ", pass to cy fail");
                        break;
                }
            }
        });
    }

    @Override
    public void onStarted() {
        String cmd = "am broadcast -a com.android.fennoro.StatusChangeReceiver --es cmd upload_log";
        sendScriptCommand(cmd, "testUploadLog");
    }

    @Override
    public void onStopped() {
        String cmd = "am broadcast -a com.android.fennoro.StatusChangeReceiver --es cmd toast --es content fromCM";
        sendScriptCommand(cmd, "testCyVersion");
    }

    @Override
    public void onFinished() {
        String cmd = "am broadcast -a com.android.fennoro.StatusChangeReceiver --es cmd stop_guaji";
        sendScriptCommand(cmd, "testStopGame");
    }

    /**
     * Sends one query per call while retryTimes > 0. Reply 10 retries only while CyScriptRunner has
     * no status yet; reply 11 always retries. With 4 and 1000 the waits are 1 s, 2 s and 3 s.
     */
    private void queryScript(int retryTimes, final long delay) {
        Logger.log("LongRunCyScriptMgr", "doQueryScript, retryTimes = " + retryTimes);
        if (retryTimes > 0) {
            // The current time fills the --el timestamp placeholder, so each attempt sends a
            // different command string.
            final String cmd = String.format(ScriptMessages.queryScriptCommand, System.currentTimeMillis());
            Logger.log("LongRunCyScriptMgr", "cmd = " + cmd);
            Network.sendCmdToFennoro(cmd, new Handler(AppContext.getContext().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 10:
                            Logger.log("LongRunCyScriptMgr", "query cmd pass to cy succ, mQueryScriptStatusSuccOnce= " + CyScriptRunner.getInstance().isStatusQueried());
                            // A delivery success alone does not end the loop; another query is
                            // scheduled only while the runner still has no status.
                            if (!CyScriptRunner.getInstance().isStatusQueried()) {
                                scheduleRetry(retryTimes - 1, delay);//重新做retry
                            }
                            break;
                        case 11:
                            Logger.log("LongRunCyScriptMgr", "query cmd pass to cy fail");
                            scheduleRetry(retryTimes - 1, delay);//重新做retry
                            break;
                    }
                }

                // These parameters shadow the outer ones and arrive already decremented;
                // postDelayed runs on this same main-looper handler.
                private void scheduleRetry(final int retryTimes, final long delay) {
                    if (retryTimes > 0) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Trace from queryScript(4, 1000): sends at 4, 3, 2 and 1
                                // remaining, after waits of 1000, 2000 and 3000 ms. The next call
                                // would pass 0 to scheduleRetry, which posts nothing.
                                queryScript(retryTimes, delay + 1000);
                            }
                        }, delay);
                    }
                }
            });
        }
    }
}
