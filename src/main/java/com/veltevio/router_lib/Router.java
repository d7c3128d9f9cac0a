package com.veltevio.router_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veltevio.cloudmachine.ipc.DataSource;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own router: a route name opens its screen, named by class name so that callers need not
 * compile against it, with the string extras given. Form: Router.build("web").withString("webview_url",
 * url).navigate(context).
 */
public class Router {
    private static final Map<String, String> ROUTES = new HashMap<>();
    private static final Map<String, Integer> FLAGS = new HashMap<>();

    static {
        // webview_url, webview_title
        ROUTES.put("web", "com.veltevio.cloudmachine.module.common.SimpleWebViewActivity");
        // one login screen at a time: an open one is brought to the front
        ROUTES.put("login_single_instance", "com.veltevio.cloudmachine.login.AccountNavigator");
        FLAGS.put("login_single_instance", Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    private final String route;
    private final Bundle extras = new Bundle();
    private String path;
    private DataSource.Callback callback;

    private Router(String route) {
        this.route = route;
    }

    public static Router build(String route) {
        return new Router(route);
    }

    public Router withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    /**
     * Starts the route's screen; false (and nothing opens) for a route the app doesn't have.
     */
    public boolean navigate(Context context) {
        String target = path != null ? path : ROUTES.get(route);
        if (target == null || context == null) {
            Log.w("Router", "no screen for route " + route);
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, target);
        intent.putExtras(extras);
        if (FLAGS.containsKey(route)) {
            intent.addFlags(FLAGS.get(route));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * A login opened for another component: Router.build(route).navigate(path, callback).start(context)
     * opens the screen named by path (a class name) with the route's flags, and the callback hears
     * how the login ended (logged in, or the screen left without logging in).
     */
    public Router navigate(String path, DataSource.Callback callback) {
        this.path = path;
        this.callback = callback;
        return this;
    }

    public boolean start(Context context) {
        final DataSource.Callback heard = callback;
        if (heard != null) {
            LoginManager.getInstance().addCallback(new LoginCallback() {
                @Override
                public void onResult(int code, int detail) {
                    if (code == 0) {
                        heard.onLoginSuccess();
                    } else {
                        heard.onLoginCancel();
                    }
                }
            });
        }
        return navigate(context);
    }
}
