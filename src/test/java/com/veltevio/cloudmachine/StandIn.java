package com.veltevio.cloudmachine;

import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.component.ModuleRegistry;
import com.veltevio.cloudmachine.config.AppConfig;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.device.ResponseParser;
import com.veltevio.cloudmachine.floating.FloatViewFactory;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.network.RequestManager;
import com.veltevio.cloudmachine.popup.PopupViewFactory;
import com.veltevio.cloudmachine.request.MessageDecoder;
import com.veltevio.cloudmachine.util.AppContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import standin.AppServer;

/**
 * What the app's start (InitManager) sets up for its requests, pointed at the stand-in server: the
 * server-host setting, AppContext, AppConfig.load() and the reply decoders.
 */
public final class StandIn {
    private static boolean dialogsRegistered;

    public static AppServer start() throws IOException {
        AppServer server = AppServer.start();
        server.reset();
        AppContext.init(RuntimeEnvironment.getApplication());
        AppConfig.load();
        if (RequestManager.getInstance().getDecoders().isEmpty()) {
            RequestManager.getInstance().register(new MessageDecoder());
            RequestManager.getInstance().register(new ResponseParser());
        }
        return server;
    }

    /**
     * The float views as the app start (InitManager) registers them: the popups' factory
     * (PopupViewFactory: 100001 message, 100002 loading, 10004 download, 2007-2010 popups), then
     * the in-game float window's; over the screen in front.
     */
    public static void dialogs() {
        if (dialogsRegistered) {
            return;
        }
        dialogsRegistered = true;
        ComponentManager.getInstance().init(RuntimeEnvironment.getApplication());
        ModuleRegistry.getInstance().register(new PopupViewFactory());
        ModuleRegistry.getInstance().register(new FloatViewFactory());
    }

    /** Clicks a button (R.id.common_dialog_btn_pos / _neg) of the message dialog in front. */
    public static void clickDialog(int buttonId) {
        ((android.view.View) DialogManager.getInstance().getCurrentDialog()).findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the message dialog in front. */
    public static String dialogMessage() {
        android.view.View dialog = (android.view.View) DialogManager.getInstance().getCurrentDialog();
        return ((android.widget.TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString();
    }

    /** Runs the main looper until done says so (or 10 s have passed). */
    public static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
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
