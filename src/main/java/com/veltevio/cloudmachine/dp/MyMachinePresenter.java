/*
 * Supplies and clears the machine order history for MyMachineActivity. The base presenter's
 * fetchFirst and fetchMore both go through loadMachines. It sends a paged request with
 * ValueRequests and turns each returned order into a MyMachineItem for the FetchCallback.
 * clearMachines sends a clear request with FileRequests behind a loading dialog and refreshes the
 * paging view when the clear succeeds. Failures from either request share handleError, which turns
 * expired logins, lost network and server errors into callback results, toasts or a re-login
 * dialog.
 */
package com.veltevio.cloudmachine.dp;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.request.FileRequests;
import com.veltevio.cloudmachine.request.ValueRequests;
import com.veltevio.cloudmachine.pager.BasePresenter;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.item.MyMachineItem;

import java.util.ArrayList;
import java.util.List;

public class MyMachinePresenter extends BasePresenter {

    private MyMachineContract.MyMachineView view;
    private Activity activity;

    public MyMachinePresenter(Activity app) {
        this.activity = app;
    }

    public void loadMachines(int offset, int size, final FetchCallback callback) {
        // A false return means nothing was sent, and the caller gets onEmpty.
        boolean result = ValueRequests.sendValue(offset, size, new NetCallback() {
            @Override
            public void onSuccess(com.veltevio.cloudmachine.net.Response response) {
                List<MyMachineItem> list = new ArrayList<>();
                MyGameRecord.MyMachineResponse resbody = (MyGameRecord.MyMachineResponse) response.data;
                // Code 0 delivers every order in the server's order, which may be an empty list.
                // Any other code goes to onFailure and so to handleError.
                if (resbody.getCode() == 0) {
                    List<MyGameRecord.MyGameOrder> res = resbody.getOrderList().getOrdersList();
                    Logger.log("MyMachinePresenter", "res list size : " + res.size());
                    for (MyGameRecord.MyGameOrder item : res) {
                        list.add(new MyMachineItem(item));
                    }
                    callback.onLoaded(list);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onFailure(com.veltevio.cloudmachine.net.Response response) {
                handleError(response,callback);
            }
        });
        if (!result) {
            callback.onEmpty();
        }
    }



    private void handleError(com.veltevio.cloudmachine.net.Response response,FetchCallback callback) {
        // callback is null when this is called from clearMachines, so in some cases a toast is
        // shown instead of a callback result.
        Logger.log("MyMachinePresenter", "获取数据失败，ErrorCode：" + response.code);
        switch (response.code) {
            // On an expired login the list first gets an empty page, then the session is logged
            // out and the re-login dialog is shown.
            case NetManager.CODE_LOGIN_EXPIRED:
                if (callback != null)
                    callback.onLoaded(new ArrayList<MyMachineItem>());
                showExpiredDialog();
                break;
            // With no network the list gets onEmpty; for a clear, which has no callback, a
            // no-network toast is shown instead.
            case NetManager.CODE_NO_NETWORK:
                if (null != callback) {
                    callback.onEmpty();
                } else {
                    com.veltevio.cloudmachine.util.ToastUtil2.show(R.string.common_no_net);
                }
                break;
            default:
                // For other codes, a body's message is toasted when it is not empty and the list
                // then gets onEmpty. Without a body this case behaves like the no-network case.
                MyGameRecord.MyMachineResponse resbody = (MyGameRecord.MyMachineResponse) response.data;
                if (resbody != null) {
                    Logger.log("MyMachinePresenter", "proto error code = " + resbody.getCode());
                    if (!TextUtils.isEmpty(resbody.getMessage())) {
                        com.veltevio.cloudmachine.util.ToastUtil2.show(resbody.getMessage());
                    }
                    if (callback != null) {
                        callback.onEmpty();
                    }
                } else {
                    if (null != callback) {
                        callback.onEmpty();
                    } else {
                        com.veltevio.cloudmachine.util.ToastUtil2.show(R.string.common_no_net);
                    }
                }
                break;
        }
    }

    private void showExpiredDialog() {
        // The session is logged out before the dialog appears, so it is already cleared whichever
        // button is pressed.
        UserSession.logout();
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.cancelable = false;
        config.title = AppContext.getContext().getString(R.string.common_tips);
        config.message = AppContext.getContext().getString(R.string.common_expire_msg);
        config.dismissOnTouchOutside = false;
        config.cancelText = AppContext.getContext().getString(R.string.common_cancel);
        config.confirmText = AppContext.getContext().getString(R.string.status_no_data_button);
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the login flow the user returns to the main screen, whatever code the flow
                // reports.
                LoginManager.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(int code, int subCode) {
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
        // This uses the same dialog id as the clear confirmation in MyMachineActivity.
        DialogManager.getInstance().show(100001, config);
    }


    @Override
    protected void fetchFirst(int size, FetchCallback callback) {
        // The first page always starts at offset 0.
        loadMachines(0,size,callback);
    }

    @Override
    protected void fetchMore(int size, int offset, FetchCallback callback) {
        // fetchMore takes (size, offset) while loadMachines takes (offset, size), so this call
        // swaps them back. For example, fetchMore(20, 40) loads 20 rows from offset 40.
        loadMachines(offset,size,callback);
    }

    public void clearMachines() {
        // The loading dialog is dismissed on each outcome below: success, failure, or a request
        // that was not sent.
        DialogManager.getInstance().showLoading("清空中...");
        boolean result = FileRequests.sendKindOne(new NetCallback() {
            @Override
            public void onSuccess(com.veltevio.cloudmachine.net.Response response) {
                DialogManager.getInstance().dismissLoading();
                Logger.log("MyMachinePresenter","清空success : "+response.code);
                ClearProtocol.ClearResponse clearResponse = (ClearProtocol.ClearResponse) response.data;
                if (clearResponse != null && clearResponse.getCode() == 0) {
                    // Only a non-null body with code 0 refreshes the list. A refusal toasts the
                    // server's message; no body goes through onFailure.
                    pageView.refresh();
                } else if (clearResponse != null) {
                    ToastUtil2.show(clearResponse.getMsg());
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onFailure(com.veltevio.cloudmachine.net.Response response) {
                DialogManager.getInstance().dismissLoading();
                Logger.log("MyMachinePresenter", "清空数据失败，ErrorCode：" + response.code);
                // No FetchCallback is passed here, so handleError reports only through toasts or
                // the expiry dialog.
                handleError(response, null);
            }
        });
        if (!result) {
            DialogManager.getInstance().dismissLoading();
            ToastUtil2.show(R.string.common_no_net);
        }
    }

    public void attachView(MyMachineContract.MyMachineView view) {
        this.view = view;
    }
}
