/*
 * Loads one page of consume or recharge records and reports the result to the paging framework
 * through FetchCallback. Both page requests are sent the same way; only the starting offset
 * differs. Each request is sent through ControlRequests, and each network response becomes a list
 * of RecordItems or an empty or error outcome. An expired login is handled on its own: the user is
 * logged out and a dialog offers to log in again. The two loaders differ only in the request and
 * proto list they use and in how they report a failure without a usable message.
 */
package com.veltevio.cloudmachine.record;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.dialog.CommonDialogs.DialogConfig;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.pager.BasePresenter;
import com.veltevio.cloudmachine.pager.BasePresenter.FetchCallback;
import com.veltevio.cloudmachine.proto.OrderData.BalanceResponse;
import com.veltevio.cloudmachine.proto.OrderData.ConsumeOrder;
import com.veltevio.cloudmachine.proto.OrderData.RechargeOrder;
import com.veltevio.cloudmachine.recorditem.RecordItem;
import com.veltevio.cloudmachine.request.ControlRequests;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages one kind of record, fixed at construction: type 1 is consume logs, type 2 is recharge
 * logs. Any other recordType fetches nothing and never calls the FetchCallback.
 */
public class RechargeConsumerRecordPresenter extends BasePresenter {
    /**
     * Log tag shared by both loaders and their callbacks.
     */
    private final String tag = "RechargeConsumerRecordPresenter";
    private Activity activity;
    public int recordType;


    /**
     * Private so that only the two factory methods can create an instance, which fixes recordType
     * to 1 or 2.
     */
    private RechargeConsumerRecordPresenter(Activity context, int type) {
        activity = context;
        recordType = type;
    }

    public static RechargeConsumerRecordPresenter newConsumeRecord(Activity context) {
        return new RechargeConsumerRecordPresenter(context, 1);
    }

    public static RechargeConsumerRecordPresenter newRechargeRecord(Activity context) {
        return new RechargeConsumerRecordPresenter(context, 2);
    }


    @Override
    protected void fetchFirst(int pageSize, FetchCallback callback) {
        // The first page always starts at offset 0; later pages start at the offset supplied by
        // the paging base class.
        switch (recordType) {
            case 1:
                loadConsumeLogs(0, pageSize, callback);
                break;
            case 2:
                loadRechargeLogs(0, pageSize, callback);
                break;
        }
    }

    @Override
    protected void fetchMore(int pageSize, int nextPageFrom, FetchCallback callback) {
        switch (recordType) {
            case 1:
                loadConsumeLogs(nextPageFrom, pageSize, callback);
                break;
            case 2:
                loadRechargeLogs(nextPageFrom,pageSize,callback);
                break;
        }
    }

    /**
     * Sends a consume-log request for size items starting at offset, and reports exactly one
     * outcome to callback, either from the network callback or, if no request is sent, at once.
     */
    private void loadConsumeLogs(final int offset, int size, final FetchCallback callback) {
        // A fresh list for each call, filled inside onSuccess, so pages never share items.
        final List recordItems = new ArrayList<>();
        boolean needLoading = ControlRequests.sendPairValues(offset, size, new NetCallback() {
            @Override
            public void onSuccess(Response result) {
                BalanceResponse resp = (BalanceResponse) result.data;
                // A proto code of 0 marks success; any other code goes through onFailure with the
                // same Response, where the branch is chosen by result.code, not by the proto code.
                if (resp.getCode() == 0) {
                    List<ConsumeOrder> consumeOrders = resp.getConsumeLogs().getLogsList();
                    Logger.debug(tag, "List<YunGuaJiYunbi.YunBiConsumeLog> size : " + consumeOrders.size());
                    for (ConsumeOrder log : consumeOrders) {
                        recordItems.add(new RecordItem(log));
                    }
                    callback.onLoaded(recordItems);
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(Response result) {
                Logger.debug(tag,"获取消费记录失败："+result.code);
                switch (result.code){
                    case NetManager.CODE_LOGIN_EXPIRED:
                        // An expired login reports an empty loaded page rather than calling
                        // onEmpty, then logs out and shows the login dialog.
                        callback.onLoaded(new ArrayList());
                        showErrorDialog();
                        break;
                    case NetManager.CODE_NO_NETWORK:
                        // Without a network connection the page is just marked empty, with no
                        // toast.
                        callback.onEmpty();
                        break;
                    default:
                        // For other failures the server's message is shown when present; if there
                        // is no message or no parsed body, the generic no-network text is shown
                        // instead; the page is then marked empty.
                        BalanceResponse response = (BalanceResponse) result.data;
                        if (response != null) {
                            Logger.debug(tag, "proto error code = " + response.getCode());
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                ToastUtil2.show(response.getMsg());
                            } else{
                                ToastUtil2.show(R.string.common_no_net);
                            }
                        } else {
                            ToastUtil2.show(R.string.common_no_net);
                        }
                        callback.onEmpty();
                        break;
                }
            }

            @Override
            public void onProgress(int current, int total) {

            }
        });
        // A false return is treated as no request being sent, so the page is marked empty at once
        // and the network callback is not expected.
        if (!needLoading) {
            callback.onEmpty();
        }
    }

    /**
     * Same flow as loadConsumeLogs but for recharge logs, with one difference on failure: with an
     * empty message or no parsed body, no toast is shown at all.
     */
    private void loadRechargeLogs(final int offset, int size, final FetchCallback callback){
        final List rechargeItems = new ArrayList<>();
        boolean needLoading = ControlRequests.sendGroupValues(offset, size, new NetCallback() {
            @Override
            public void onSuccess(Response result) {
                BalanceResponse resp = (BalanceResponse) result.data;
                if (resp.getCode() == 0) {
                    List<RechargeOrder> rechargeOrders = resp.getBalanceLogs().getLogsList();
                    Logger.debug(tag, "List<YunGuaJiYunbi.YunBiBalanceLog> size : " + rechargeOrders.size());
                    for (RechargeOrder log : rechargeOrders) {
                        rechargeItems.add(new RecordItem(log));
                    }

                    callback.onLoaded(rechargeItems);
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(Response result) {
                Logger.debug(tag,"获取充值记录失败："+result.code);
                switch (result.code){
                    case NetManager.CODE_LOGIN_EXPIRED:
                        callback.onLoaded(new ArrayList());
                        showErrorDialog();
                        break;
                    case NetManager.CODE_NO_NETWORK:
                        callback.onEmpty();
                        break;
                    default:
                        BalanceResponse response = (BalanceResponse) result.data;
                        if(response!=null){
                            Logger.debug(tag, "proto error code = " + response.getCode());
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                ToastUtil2.show(response.getMsg());
                            }
                            // Both branches end in onEmpty; only the toast depends on the parsed
                            // response.
                            callback.onEmpty();
                        } else{
                            callback.onEmpty();
                        }

                        break;
                }
            }

            @Override
            public void onProgress(int current, int total) {

            }
        });
        if (!needLoading) {
            callback.onEmpty();
        }
    }

    /**
     * Logs the user out before the dialog is shown, so the session is already cleared whichever
     * button is pressed.
     */
    private void showErrorDialog() {
        UserSession.logout();
        DialogConfig config = new DialogConfig();
        // The dialog cannot be dismissed by back or by touching outside, so the user must choose
        // one of its two buttons.
        config.cancelable = false;
        config.title = AppContext.getContext().getString(R.string.common_tips);
        config.message = AppContext.getContext().getString(R.string.common_expire_msg);
        config.dismissOnTouchOutside=false;
        config.cancelText = AppContext.getContext().getString(R.string.common_cancel);
        config.confirmText = AppContext.getContext().getString(R.string.status_no_data_button);
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the login flow returns, the app goes back to the main screen whatever
                // result code it reports.
                LoginManager.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(int resultCode, int detail) {
                        AppNavigator.backToMain();
                    }
                });
            }
        };
        config.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.backToMain();
            }
        };

        // The dialog is shown through DialogManager under a fixed numeric id.
        DialogManager.getInstance().show(100001, config);
    }





}
