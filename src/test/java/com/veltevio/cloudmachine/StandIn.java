package com.veltevio.cloudmachine;

import android.content.Context;

import com.privilin.hmcp.business.VolleyManager;
import com.privilin.hmcp.utils.HttpCountly;
import com.veltevio.cloudmachine.cache.CloudMachineUserManager;
import com.veltevio.cloudmachine.config.AppConfig;
import com.veltevio.cloudmachine.config3.ServerUrls;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.mainpresenter.MainPresenter;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.remote.ConfigHelper;
import com.veltevio.cloudmachine.report.DataReportUtil;
import com.veltevio.cloudmachine.update.UpdateManager;
import com.veltevio.cloudmachine.util.ThreadUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import standin.AppServer;
import standin.CloudPhoneStandIn;
import standin.StandInCard;

/**
 * The stand-ins the app reaches (its servers, the streaming card, the cloud-phone service): the app's
 * start (InitManager) has set up the rest, but read its settings before the server-host setting
 * pointed at this machine, so they are read again.
 */
public final class StandIn {

    public static AppServer start() throws Exception {
        AppServer server = AppServer.start();
        StandInCard card = StandInCard.start();
        CloudPhoneStandIn phone = CloudPhoneStandIn.start(server);
        settle();
        while (DialogManager.getInstance().getCurrentDialog() != null) {
            DialogManager.getInstance().dismissCurrent(); // an earlier test's kept views (forced prompts, the point)
        }
        // an earlier test's upload (its reply went with its looper) and the earlier app's store of the report time
        DataReportUtil.uploading = false;
        java.lang.reflect.Field reportTimes = DataReportUtil.class.getDeclaredField("prefs");
        reportTimes.setAccessible(true);
        reportTimes.set(null, null);
        server.reset();
        card.reset();
        phone.reset();
        AppConfig.load();
        ServerUrls.setTestingMode(AppConfig.testMode); // as the SDK's init does at the app's start
        // the app's event reports went out just now (the next batch waits 180 s, unless an event is
        // immediate), so the requests the test's screens send are its own
        RuntimeEnvironment.getApplication().getSharedPreferences("updatetime", Context.MODE_PRIVATE).edit()
                .putInt("dataReport", (int) (System.currentTimeMillis() / 1000)).commit();
        return server;
    }

    /**
     * Lets what the app left running end (before a test's server is reset, or a test reads its result): the tips
     * request it sends 5 s after a login (CloudMachineUserManager) and the home screen's tips and
     * update checks 1 s after it opens (MainPresenter), woken to send them now, and the requests in
     * flight (NetManager, ConfigHelper, HttpCountly, UpdateManager, the cloud-phone SDK's
     * VolleyManager) with what their replies ask next, until 200 ms pass quietly.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 200 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); // the replies they posted, which may ask more
            for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (thread.getKey() == Thread.currentThread()) {
                    continue; // the test's own stack names its class (UpdateManagerTest, NetManagerTest)
                }
                String stack = java.util.Arrays.toString(thread.getValue());
                if (stack.contains(CloudMachineUserManager.class.getName() + "$") || stack.contains(MainPresenter.class.getName() + "$")) {
                    thread.getKey().interrupt();
                    quietSince = System.currentTimeMillis();
                } else if (stack.contains(NetManager.class.getName()) || stack.contains(ConfigHelper.class.getName())
                        || stack.contains(HttpCountly.class.getName()) || stack.contains(UpdateManager.class.getName())
                        || stack.contains(VolleyManager.class.getName())) {
                    quietSince = System.currentTimeMillis();
                }
            }
            ThreadUtils.sleep(5);
        }
    }

    /** Clicks a button (R.id.common_dialog_btn_pos / common_dialog_close) of the message dialog in front. */
    public static void clickDialog(int buttonId) {
        ((android.view.View) DialogManager.getInstance().getCurrentDialog()).findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the message dialog in front. */
    public static String dialogMessage() {
        android.view.View dialog = (android.view.View) DialogManager.getInstance().getCurrentDialog();
        return ((android.widget.TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString();
    }

    /** Runs the main looper until done says so (or 30 s have passed); whether it does. */
    public static boolean runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        return done.call();
    }

    /** A NetCallback that keeps what it heard; await() runs the main looper until it heard back. */
    public static class Reply implements NetCallback {
        public Response success;
        public Response failure;
        public boolean onMainThread = true;

        @Override
        public void onSuccess(Response response) {
            success = response;
            onMainThread &= Thread.currentThread() == RuntimeEnvironment.getApplication().getMainLooper().getThread();
        }

        @Override
        public void onFailure(Response response) {
            failure = response;
            onMainThread &= Thread.currentThread() == RuntimeEnvironment.getApplication().getMainLooper().getThread();
        }

        @Override
        public void onProgress(int current, int total) {
        }

        public Reply await() throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (success == null && failure == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
            return this;
        }
    }
}
