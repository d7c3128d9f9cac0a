package com.veltevio.cloudmachine;

import com.veltevio.cloudmachine.config.AppConfig;
import com.veltevio.cloudmachine.device.ResponseParser;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.network.RequestManager;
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

    /** Runs the main looper until done says so (or 10 s have passed). */
    public static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
            long end = System.currentTimeMillis() + 10000;
            while (success == null && failure == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
            return this;
        }
    }
}
