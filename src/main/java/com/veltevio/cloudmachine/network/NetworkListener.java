package com.veltevio.cloudmachine.network;

import android.content.Context;
import android.os.Handler;

import com.veltevio.cloudmachine.ipc.DataSource;
import com.veltevio.cloudmachine.login.UserStateListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * How the app opens its login and hands user states to the listeners (InitManager: user.LoginManager),
 * for login.LoginManager.
 */
public interface NetworkListener {
    void login(Context context, DataSource source);

    void dispatchLoginState(int state, Handler handler, CopyOnWriteArrayList<UserStateListener> listeners);

    void postUserStateChange(int state, Handler handler, CopyOnWriteArrayList<UserStateListener> listeners);
}
