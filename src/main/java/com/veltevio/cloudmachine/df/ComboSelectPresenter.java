/*
 * Loads combo pages for ComboSelectDialog and handles their errors. loadCombos sends one request
 * with the offset and count. On a zero code it puts the default ComboYunbiItem first when offset
 * is 0, maps each ComboDetail to a ComboItem, makes confirm clickable and passes the list on. A
 * failure, a non-zero code or a null body goes to handleError, which branches on the response
 * code. A request that sendTripleValues reports as not sent fails the callback at once.
 */
package com.veltevio.cloudmachine.df;

import android.text.TextUtils;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.di.ComboItem;
import com.veltevio.cloudmachine.di.ComboYunbiItem;
import com.veltevio.cloudmachine.request.ControlRequests;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.AppNavigator;

import java.util.ArrayList;
import java.util.List;

public class ComboSelectPresenter implements ComboSelectContract.Presenter {

    private String tag = "ComboSelectPresenter";

    private ComboSelectContract.View2 view;

    public ComboSelectPresenter(ComboSelectContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadCombos(final int offset, int count, final DataCallback callback) {
        final boolean status = ControlRequests.sendTripleValues(
                1, offset, count,
                new NetCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        Logger.log(tag, "请求获取套餐成功");
                        OrderData.BalanceResponse res = (OrderData.BalanceResponse) response.data;
                        // A null body or a non-zero code is handled as an error through onFailure.
                        if (res != null && res.getCode() == 0) {
                            List list = new ArrayList<>();
                            List<ComboProto.ComboDetail> comboPackages = res.getPaymentInfos().getItemsList();
                            //如果offset是0的话，表示从第一个item开始加载，需要加上默认云币卡号的item
                            if (offset == 0) {
                                list.add(new ComboYunbiItem());
                            }
                            for (int i = 0; i < comboPackages.size(); i++) {
                                // Each ComboItem gets the combo's id and its full detail; the
                                // dialog later reads the name from that detail.
                                list.add(new ComboItem(comboPackages.get(i).getId()).setDetail(comboPackages.get(i)));
                            }
                            // Confirm becomes clickable after any successful page; on the first
                            // page the default entry alone gives the user something to pick.
                            view.setConfirmEnabled(true);
                            callback.onLoaded(list);
                        } else {
                            onFailure(response);
                        }
                    }

                    @Override
                    public void onProgress(int current, int total) {

                    }

                    @Override
                    public void onFailure(Response response) {
                        handleError(response, callback);
                    }
                }
        );
        // When sendTripleValues returns false, the callback is failed here instead of waiting for
        // a network result.
        if (!status) {
            callback.onFailure();
        }
    }

    private void showRechargeDialog() {
        // UserSession.logout runs before the dialog is shown, so it has already happened whichever
        // button the user presses.
        UserSession.logout();
        CommonDialogs.DialogConfig dialogConfig = new CommonDialogs.DialogConfig();
        // With cancelable false and no close button, the two buttons are the only way out, and
        // both end in AppNavigator.openLogin.
        dialogConfig.cancelable = false;
        dialogConfig.title = AppContext.getContext().getString(R.string.common_tips);
        dialogConfig.message = AppContext.getContext().getString(R.string.common_expire_msg);
        dialogConfig.showCloseButton = false;
        dialogConfig.cancelText = AppContext.getContext().getString(R.string.common_cancel);
        dialogConfig.confirmText = AppContext.getContext().getString(R.string.status_no_data_button);
        dialogConfig.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openLogin runs inside the login callback whatever resultCode and errorCode come
                // back.
                LoginManager.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(int resultCode, int errorCode) {
                        AppNavigator.openLogin();
                    }
                });
            }
        };
        dialogConfig.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openLogin();
            }
        };
        DialogManager.getInstance().show(100001, dialogConfig);
    }

    /**
     * Every branch checks callback for null; without a callback, the no-network case and the
     * empty-body case show a toast instead.
     */
    private void handleError(Response response, DataCallback callback) {
        Logger.log(tag, "获取数据失败，ErrorCode：" + response.code);
        switch (response.code) {
            case NetManager.CODE_LOGIN_EXPIRED:
                if (callback != null) {
                    // An expired login reaches the callback as an empty page rather than a
                    // failure, and then the login dialog appears.
                    callback.onLoaded(new ArrayList());
                }
                showRechargeDialog();
                break;
            case NetManager.CODE_NO_NETWORK:
                if (callback != null) {
                    callback.onFailure();
                } else {
                    ToastUtil2.show(R.string.common_no_net);
                }
                break;
            default:
                // Other codes read the body as BalanceResponse; for example, a body with code 5
                // and an empty msg logs the code, shows no toast and still fails the callback.
                OrderData.BalanceResponse res = (OrderData.BalanceResponse) response.data;
                if (res != null) {
                    Logger.log(tag, "proto error code = " + res.getCode());
                    if (!TextUtils.isEmpty(res.getMsg())) {
                        ToastUtil2.show(res.getMsg());
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    // With no body there is no server message, so the callback is failed, or the
                    // no-network string is toasted when there is no callback.
                    if (callback != null) {
                        callback.onFailure();
                    } else {
                        ToastUtil2.show(R.string.common_no_net);
                    }
                }
                break;
        }
    }
}
