/*
 * Supplies pages of the user's combos to the paged list. fetchFirst and fetchMore both go through
 * one network request keyed by offset and page size, and the response is turned into ListItem
 * rows. A short page, or an empty later page, gets two footer rows appended (an empty marker and a
 * buy entry), so the list ends with a purchase prompt. Failures report empty, except an expired
 * login. That case delivers an empty page, logs the user out and shows a dialog that cannot be
 * dismissed.
 */
package com.veltevio.cloudmachine.combo;

import android.app.Activity;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.model.ComboBuyItem;
import com.veltevio.cloudmachine.model.ComboEmptyItem;
import com.veltevio.cloudmachine.model.ComboItem;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.pager.BasePresenter;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.request.ControlRequests;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * for:我的套餐界面
 */

public class MyComboPresenter extends BasePresenter {
    private Activity activity;

    public MyComboPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void fetchFirst(int pageSize, FetchCallback callback) {
        // The first page always starts at offset 0; fetchMore passes the offset it is given.
        requestCombos(0, pageSize, callback);
    }

    @Override
    protected void fetchMore(int pageSize, int offset, FetchCallback callback) {
        requestCombos(offset, pageSize, callback);
    }

    private void requestCombos(final int offset, final int pageSize, final FetchCallback callback) {
        // The leading argument is fixed at 0, with offset and pageSize following. A false return
        // is handled below as empty without waiting for any callback.
        boolean result = ControlRequests.sendTripleValues(0, offset, pageSize, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                OrderData.BalanceResponse data = (OrderData.BalanceResponse) response.data;
                // A null payload or a non-zero server code is passed to onFailure with the same
                // response, so all error handling lives in one place.
                if (data != null && data.getCode() == 0) {
                    Logger.log("MyComboPresenter", "请求我的套餐数据success");
                    callback.onLoaded(parseCombos(data.getPaymentInfos(), offset, pageSize));
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                Logger.log("MyComboPresenter", "请求我的套餐数据失败");
                if (response != null) {
                    Logger.log("MyComboPresenter", "errorCode : " + response.code);
                    switch (response.code){
                        // An empty page completes this fetch first; then the session is cleared
                        // and the expiry dialog is shown.
                        case NetManager.CODE_LOGIN_EXPIRED:
                            callback.onLoaded(new ArrayList<ListItem>());
                            showExpireDialog();
                            break;
                        default:
                            callback.onEmpty();
                            break;
                    }
                } else {
                    Logger.log("MyComboPresenter", "result为空");
                    callback.onEmpty();
                }
            }

            @Override
            public void onProgress(int totalSize, int downloadedSize) {

            }
        });
        if (!result) {
            callback.onEmpty();
        }
    }

    /**
     * Converts one response page into rows, with each ComboDetail becoming a ComboItem. When fewer
     * than pageSize arrive, the page is treated as the last and the two footer rows are appended.
     * For example, pageSize 10 with 4 details gives 6 rows, while exactly 10 details gives no
     * footer. With no details, the footer is added only when offset > 0, so an empty first page
     * returns an empty list.
     */
    private List<ListItem> parseCombos(OrderData.PaymentInfos res, int offset, int pageSize) {
        Logger.log("MyComboPresenter", "parseDatas");
        List<ListItem> datas = new ArrayList<>();
        if (res == null) {
            Logger.log("MyComboPresenter", "res=null");
            if (offset > 0) {
                datas.add(new ComboEmptyItem());
                datas.add(new ComboBuyItem());
            }
        } else {
            List<ComboProto.ComboDetail> paymentInfos = res.getItemsList();
            if (paymentInfos != null && paymentInfos.size() > 0) {
                Logger.log("MyComboPresenter", "paymentInfos size ："+paymentInfos.size());
                for (ComboProto.ComboDetail info : paymentInfos) {
                    Logger.log("MyComboPresenter", "info id : " + info.getId());
                    Logger.log("MyComboPresenter", "info endTime: " + info.getExpireTime());
                    Logger.log("MyComboPresenter", "info title: " + info.getName());
                    Logger.log("MyComboPresenter", "info remainTime: " + info.getRemainTime());
                    Logger.log("MyComboPresenter", "info type: " + info.getType());
                    Logger.log("MyComboPresenter", "============================");
                    datas.add(new ComboItem().setDetail(info));
                }
                if (datas.size() < pageSize) {
                    datas.add(new ComboEmptyItem());
                    datas.add(new ComboBuyItem());
                }
            }else{
                Logger.log("MyComboPresenter", "payMentInfos 为空");
                if (offset > 0) {
                    datas.add(new ComboEmptyItem());
                    datas.add(new ComboBuyItem());
                }
            }

        }
        return datas;
    }

    /**
     * Logs out before building the dialog. The dialog is not cancelable and shows no close button.
     * Confirm starts login and opens recharge when the callback fires, whatever its result. Cancel
     * opens recharge directly.
     */
    private void showExpireDialog(){
        UserSession.logout();
        CommonDialogs.DialogConfig expiredDialogConfig = new CommonDialogs.DialogConfig();
        expiredDialogConfig.cancelable = false;
        expiredDialogConfig.title = AppContext.getContext().getString(R.string.common_tips);
        expiredDialogConfig.message = AppContext.getContext().getString(R.string.common_expire_msg);
        expiredDialogConfig.showCloseButton = false;
        expiredDialogConfig.cancelText = AppContext.getContext().getString(R.string.common_cancel);
        expiredDialogConfig.confirmText = AppContext.getContext().getString(R.string.status_no_data_button);
        expiredDialogConfig.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(int result, int code) {
                        AppNavigator.openRecharge();
                    }
                });
            }
        };
        expiredDialogConfig.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openRecharge();
            }
        };
        DialogManager.getInstance().show(100001, expiredDialogConfig);
    }

}
