package com.veltevio.cloudmachine.play;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.cloudline.CloudLine;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.proto.ClearProtocol;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.AppServer;

/**
 * A play screen as the machine detail's enter reply opens it, with the app-server stand-in.
 * The line's listener records what the screen tells the detail screen.
 */
public final class PlaySession implements CloudLine.Listener {
    public final List<String> heard = new CopyOnWriteArrayList<String>();
    public final AppServer server;
    /** The machine detail screen the session is entered from. */
    public final Activity detail;
    ActivityController<? extends Activity> controller;

    public PlaySession() throws Exception {
        server = StandIn.start();
        detail = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The cloud machine's answer to a command sent through CmCyBridge (4011, type 19). */
    void cloudAnswers(String params) {
        server.reply(4011, 19, ClearProtocol.ClearResponse.newBuilder().setCode(0)
                .setUserInfo(ClearProtocol.UserInfo.newBuilder().setParams(params))
                .setCyResponse(ClearProtocol.CyResponse.newBuilder().setContent(params)).build());
    }

    /**
     * The cloud machine as a run answers CmCyBridge: query_script with the script state and the
     * query's own timestamp, the script running once run_script came; other commands with "{}".
     */
    void cloudRunsScripts() {
        final AtomicBoolean running = new AtomicBoolean();
        server.reply(4011, 19, request -> {
            try {
                JSONObject sent = new JSONObject(sentToCloud(request).getUserInfo().getParams());
                if (sent.getString("cmd").equals("run_script")) {
                    running.set(true);
                }
                String content = !sent.getString("cmd").equals("query_script") ? "{}"
                        : new JSONObject().put("running", running.get()).put("timestamp", sent.getLong("timestamp")).toString();
                return ClearProtocol.ClearResponse.newBuilder().setCyResponse(ClearProtocol.CyResponse.newBuilder().setContent(content)).build();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** What CmCyBridge sent the cloud machine (4011, type 19): a ClearResponse as the request's body. */
    static ClearProtocol.ClearResponse sentToCloud(AppServer.Request request) throws Exception {
        return ClearProtocol.ClearResponse.parseFrom(request.body.toByteArray());
    }

    /** Opens the screen the launcher started (the next started activity) and runs it to resumed. */
    public <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return type.cast(controller.get());
    }

    /** Leaves the screen and closes what it left up (the floating point is never dismissable). */
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        for (int id : new int[]{100001, 100002, 1002, 1004, 1005, 1006, 1007, 120001}) {
            DialogManager.getInstance().dismiss(id, true);
        }
        idle();
    }

    /** The message of the tip dialog (100001) in front, or null. */
    public String tip() {
        if (!DialogManager.getInstance().isShowing(100001)) {
            return null;
        }
        View dialog = (View) DialogManager.getInstance().getCurrentDialog();
        return ((TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out, in front: " + DialogManager.getInstance().getCurrentDialog(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Override
    public void onRelease() {
        heard.add("release");
    }

    @Override
    public void onEnterFailed(long deviceId, int errorCode) {
        heard.add("failed " + deviceId + " " + errorCode);
    }

    @Override
    public void onUnfinishedHangUp() {
        heard.add("unfinished");
    }

    @Override
    public void onEntered(boolean newOrder) {
        heard.add("entered " + newOrder);
    }

    @Override
    public void onError(int code, String message) {
        heard.add("stopped " + code + " " + message);
    }
}
