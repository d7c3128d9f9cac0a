/*
 * Links the login flow to the rest of the app. login opens the login screen through the router and
 * relays its fail, success or cancel outcome to a DataSource observer, always by posting onto the
 * component manager's handler. dispatchLoginState fans out a numeric state code: on the
 * PI_YunGuaJi platform it goes to local listeners through postUserStateChange, on other platforms
 * to the script service plus a message-center refresh. Codes 1, 2 and 3 lead to notifyLogin,
 * notifyLogout and notifyUserInfoChange on the script service.
 */
package com.veltevio.cloudmachine.user;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.script2.BinderContentProvider;
import com.veltevio.cloudmachine.device.DeviceInfo;
import com.veltevio.cloudmachine.ipc.DataSource;
import com.veltevio.cloudmachine.ipc.ScriptService;
import com.veltevio.cloudmachine.manager.MessageCenter;
import com.veltevio.cloudmachine.manager.SyncManager;
import com.veltevio.cloudmachine.account.LoginConstants;
import com.veltevio.cloudmachine.login.UserStateListener;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.image.ImageCache;
import com.veltevio.router_lib.Router;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 登录管理
 */
public class LoginManager {
    private static LoginManager instance;

    /**
     * Creates the single instance on first use; the class lock makes the null check and the
     * creation one step.
     */
    public static LoginManager getInstance() {
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager();
            }
            return instance;
        }
    }

    /**
     * Each outcome is posted onto the component handler, so the observer runs on that handler's
     * thread; a RemoteException from the observer is printed and dropped.
     */
    public void login(Context context, DataSource observer) {
        Router.build("login_single_instance").navigate(LoginConstants.loginRoute, new DataSource.Callback() {
            @Override
            public void onLoginFail() {
                ComponentManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            observer.onLoginFail();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onLoginSuccess() {
                ComponentManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            observer.onLoginSuccess();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                ComponentManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            observer.onLoginCancel();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start(context);
    }

    /**
     * On the PI_YunGuaJi platform every code goes to the listeners; elsewhere only codes 1, 2 and
     * 3 reach the script service and any other code does nothing.
     */
    public void dispatchLoginState(final int code, Handler handler, final CopyOnWriteArrayList<UserStateListener> loginStateListeners) {
        if (DeviceInfo.platform == ApiResult.Platform.PI_YunGuaJi) {
            postUserStateChange(code, handler, loginStateListeners);
        } else {
            if (code == 1) {
                try {
                    // A null script service means there is no one to tell and the call is skipped;
                    // any exception from the call is printed and dispatch goes on.
                    ScriptService scriptService = BinderContentProvider.getScriptService();
                    if (scriptService != null) {
                        scriptService.notifyLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (code == 2) {
                try {
                    ScriptService scriptService = BinderContentProvider.getScriptService();
                    if (scriptService != null) {
                        scriptService.notifyLogout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (code == 3) {
                try {
                    ScriptService scriptService = BinderContentProvider.getScriptService();
                    if (scriptService != null) {
                        scriptService.notifyUserInfoChange();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The message center refreshes on login and logout only, not on a user-info change.
            if (code == 1 || code == 2) {
                MessageCenter.getInstance().refresh();
            }
        }
    }

    /**
     * Runs on the given handler's thread. Iterating a CopyOnWriteArrayList walks a snapshot, so
     * listeners added or removed during dispatch do not disturb it; null entries are skipped.
     */
    public void postUserStateChange(final int code, Handler handler, final CopyOnWriteArrayList<UserStateListener> loginStateListeners) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 1) {
                    // Only a login whose uid differs from the stored one counts as a new user, and
                    // a missing value reads as -1, e.g. stored 100 and current 200 triggers a
                    // sync, a cleared image cache and storing 200, while 200 logging in again
                    // skips all three.
                    long lastUid = PreferenceHelper.getLong("last_login_uid", -1L);
                    if (lastUid != UserSession.getUser().getUid()) {
                        //新用户登录
                        SyncManager.getInstance().sync();
                        ImageCache imageCache = ImageCache.getInstance(AppContext.getContext().getApplicationContext());
                        imageCache.clearCache();
                        // Stored after the sync and cache clear, so the next login by the same uid
                        // skips them.
                        PreferenceHelper.putLong("last_login_uid", UserSession.getUser().getUid());
                    }
                }
                // Listeners are told after the new-user work, so they see the synced state.
                for (UserStateListener listener : loginStateListeners) {
                    if (listener != null) {
                        listener.onUserStateChange(code);
                    }
                }
            }
        });
    }
}
