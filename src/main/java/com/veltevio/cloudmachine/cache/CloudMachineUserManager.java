/*
 * Keeps the cloud-coin balance in step with login state and broadcasts the outcome of balance
 * requests. Once registerStateListener hooks stateListener into the login package's manager, a
 * state of 1 triggers requestBalance plus a delayed tips request, and a state of 2 resets
 * CloudBalance. requestBalance writes its result into CloudBalance and then notifies
 * UserStateListeners with 1 on success or 2 on transport failure.
 */
package com.veltevio.cloudmachine.cache;

import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.util.TipsUtil;
import com.veltevio.cloudmachine.util.BackgroundExecutor;
import com.veltevio.cloudmachine.util.ThreadUtils;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.request.ControlRequests;
import com.veltevio.cloudmachine.login.LoginManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudMachineUserManager {
    public interface UserStateListener {
        public void onStateChanged(int state);
    }

    private static volatile CloudMachineUserManager mInstance;
    /**
     * Copy-on-write list, so notifyListeners iterates a snapshot and a listener may add or remove
     * listeners from inside onStateChanged without a ConcurrentModificationException.
     */
    private List<UserStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Nothing in this class reacts to login changes until this is called; stateListener is an
     * instance field, so it is already set by the time a caller can reach this method.
     */
    public void registerStateListener() {
        LoginManager.getInstance().addListener(this.stateListener);
    }

    public static CloudMachineUserManager getInstance() {
        if (mInstance == null) {
            synchronized (CloudMachineUserManager.class) {
                if (mInstance == null) {
                    mInstance = new CloudMachineUserManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Adding a listener that is already present is a no-op, so repeated registration does not lead
     * to repeated callbacks.
     */
    public void addListener(UserStateListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(UserStateListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    public void notifyListeners(int state) {
        for(UserStateListener list : listeners) {
            list.onStateChanged(state);
        }
    }

    /**
     * Returns whatever sendPing returns, which is the only immediate signal of whether the request
     * went out; results arrive later through the callback. A response with a non-OK code is only
     * logged: no listener is notified and fetched stays unchanged.
     */
    public boolean requestBalance() {
        return ControlRequests.sendPing(new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                Logger.log("CloudMachineUserManager", "请求云币成功");
                // The cast assumes a CODE_OK response carries a BalanceResponse; fetched and the
                // balance are both set before listeners hear state 1.
                if (response.code == NetManager.CODE_OK) {
                    OrderData.BalanceResponse balanceResponse = (OrderData.BalanceResponse) response.data;
                    CloudBalance.getInstance().setFetched(true);
                    double curBalance = balanceResponse.getBalanceInfo().getAmount();
                    Logger.log("CloudMachineUserManager", "云币余额 ：" + curBalance);
                    CloudBalance.getInstance().setBalance(curBalance);
                    notifyListeners(1);
                } else {
                    logRequestFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                logRequestFailure(response);
                notifyListeners(2);
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        });
    }


    private com.veltevio.cloudmachine.login.UserStateListener stateListener = new com.veltevio.cloudmachine.login.UserStateListener() {

        @Override
        public void onUserStateChange(int state) {
            // requestBalance's return value is ignored here; the tips request runs on a background
            // thread that sleeps 5000 ms first, so it goes out about five seconds after the
            // balance request without blocking this callback.
            if (state == 1) {
                requestBalance();
                // 获取提示
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtils.sleep(5000);
                        TipsUtil.requestTips(null);
                    }
                });
            } else if (state == 2) {
                CloudBalance.getInstance().reset();
            }
        }
    };

    private void logRequestFailure(Response response) {
        Logger.log("CloudMachineUserManager", "请求云币失败，error_code：" + response.code);
    }
}
