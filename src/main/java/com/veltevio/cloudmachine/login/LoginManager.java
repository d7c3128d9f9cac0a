package com.veltevio.cloudmachine.login;

import android.os.Handler;
import android.os.Looper;

import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.network.NetworkCallback;
import com.veltevio.cloudmachine.network.NetworkListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's login front: opens the login screen for a caller and reports how it ended, and hands the
 * user state (1 logged in, 2 logged out / login left, 3 user info changed) to the user state
 * listeners, through the app's dispatcher (InitManager: user.LoginManager)
 * once init has set it.
 */
public class LoginManager {
    private static LoginManager instance;

    private final CopyOnWriteArrayList<UserStateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LoginCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NetworkListener networkListener;
    private int loginType;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Sets the app's dispatcher of user states; the server settings and the request head are the
     * app's own (AppConfig, DeviceInfo), read there.
     */
    public void init(boolean testMode, String appId, String appKey, String channel,
                     NetworkCallback networkCallback, NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void addListener(UserStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Waits for the next login result without opening the login screen.
     */
    public void addCallback(LoginCallback callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Opens the login screen; the callback hears 0 once the user has logged in (state 1), or 2 when
     * the screen is left without logging in.
     */
    public void login(LoginCallback callback) {
        addCallback(callback);
        AppNavigator.openLogin();
    }

    /** How the user last logged in (0: with an account just registered). */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void notifyUserState(int state) {
        if (state == 1 || state == 2) {
            List<LoginCallback> waiting;
            synchronized (callbacks) {
                waiting = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (LoginCallback callback : waiting) {
                callback.onResult(state == 2 ? 2 : 0, 0);
            }
        }
        if (networkListener != null) {
            networkListener.dispatchLoginState(state, handler, listeners);
        } else {
            final int code = state;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (UserStateListener listener : listeners) {
                        listener.onUserStateChange(code);
                    }
                }
            });
        }
    }
}
