/*
 * Loads notification pages from the network and flattens each page into date headers followed by
 * the messages under them. fetchFirst and fetchMore both call requestData. A successful response
 * goes through convertToItems, and any failure goes to handleError. lastDateText is shared across
 * pages, so a date already headed on an earlier page gets no second header, and only fetchFirst
 * resets it. An expired login logs the user out and shows a dialog that cannot be cancelled.
 */
package com.veltevio.cloudmachine.module.notification;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.data.NotificationContentData;
import com.veltevio.cloudmachine.data.NotificationTitleData;
import com.veltevio.cloudmachine.dialog.CommonDialogs.DialogConfig;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.pager.BasePresenter;
import com.veltevio.cloudmachine.proto.NotificationMessageProto.NotificationMessage;
import com.veltevio.cloudmachine.proto.NotificationResponseProto.NotificationRes;
import com.veltevio.cloudmachine.request.TimerRequests;
import com.veltevio.cloudmachine.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationPresenter extends BasePresenter {
    private final String logTag = "NotificationPresenter";

    /**
     * Date text of the last header emitted; it carries over from one page to the next.
     */
    private String lastDateText;

    private Activity activity;

    public NotificationPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void fetchFirst(int pageSize, FetchCallback callback) {
        // Clearing it on a refresh stops a date left over from the previous load from suppressing
        // the first header of the new one.
        lastDateText = "";
        requestData(0, pageSize, callback);
    }

    @Override
    protected void fetchMore(int pageSize, int pageIndex, FetchCallback callback) {
        // The page index is passed into requestData's offset parameter, whereas the first page
        // always uses offset 0.
        requestData(pageIndex, pageSize, callback);
    }

    private List<ListItem> convertToItems(List<NotificationMessage> messageList) {
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            // The timestamp is multiplied by 1000L, turning seconds into milliseconds in long
            // arithmetic. For example, messages dated A, A, B become header A, message, message,
            // header B, message. If the next page then starts with date B, it adds no header for
            // it.
            String dateText = DateUtil.formatTime(messageList.get(i).getTimestamp() * 1000L);
            // a date header is inserted whenever the date changes
            if (!dateText.equals(lastDateText)) {
                lastDateText = dateText;
                NotificationTitleData titleData = new NotificationTitleData(lastDateText);
                items.add(titleData);
            }
            Logger.log(logTag, "content : " + messageList.get(i).getContent());
            NotificationContentData data = new NotificationContentData(messageList.get(i));
            items.add(data);
        }
        return items;
    }

    private void requestData(int offset, int num, final FetchCallback callback) {
        boolean isLan = TimerRequests.sendTimerRange(offset, num, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                NotificationRes body = (NotificationRes) response.data;
                if (body != null && body.getErrorCode() == 0) {
                    List<NotificationMessage> messageList = body.getResult().getMessageList();
                    callback.onLoaded(convertToItems(messageList));
                } else {
                    // A null body and a nonzero error code both take the same path as a transport
                    // failure, so handleError decides from response.code.
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                handleError(response, callback);
            }

            @Override
            public void onProgress(int curr, int total) {
            }
        });
        // the request could not be sent
        if (!isLan) {
            callback.onEmpty();
        }
    }

    private void showErrorDialog() {
        // The session is cleared before the dialog appears, so the user stays logged out whichever
        // button is pressed.
        UserSession.logout();
        DialogConfig config = new DialogConfig();
        config.cancelable = false;
        config.title = AppContext.getContext().getString(R.string.common_tips);
        config.message = AppContext.getContext().getString(R.string.common_expire_msg);
        config.showCloseButton = false;
        config.cancelText = AppContext.getContext().getString(R.string.common_cancel);
        config.confirmText = AppContext.getContext().getString(R.string.status_no_data_button);
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is sent back to the main screen after the login flow, whatever result
                // it reports.
                LoginManager.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(int result, int needBind) {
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

        DialogManager.getInstance().show(100001, config);
    }

    /**
     * Maps a failed response to a list outcome. An expired login delivers an empty page and then
     * asks the user to log in again. No network marks the list empty. Any other code shows the
     * server's message when one is present and then marks the list empty. Without a callback, only
     * a toast is shown.
     */
    private void handleError(Response response, FetchCallback callback) {
        Logger.log(logTag, "获取数据失败，ErrorCode：" + response.code);
        switch (response.code) {
            case NetManager.CODE_LOGIN_EXPIRED:
                if (callback != null) {
                    // An empty page is delivered first so the pending load completes before the
                    // dialog takes over.
                    callback.onLoaded(new ArrayList<ListItem>());
                }
                showErrorDialog();
                break;
            case NetManager.CODE_NO_NETWORK:
                if (callback != null) {
                    callback.onEmpty();
                } else {
                    ToastUtil2.show(R.string.common_no_net);
                }
                break;
            default:
                //这种情况就是返回错误码
                NotificationRes body = (NotificationRes) response.data;
                // Without a parsed body there is no server message, so this case is handled the
                // same way as a missing network.
                if (body != null) {
                    Logger.log(logTag, "proto error code = " + body.getErrorCode());
                    if (!TextUtils.isEmpty(body.getErrorMsg())) {
                        ToastUtil2.show(body.getErrorMsg());
                    }
                    if (callback != null) {
                        callback.onEmpty();
                    }
                } else {
                    if (callback != null) {
                        callback.onEmpty();
                    } else {
                        ToastUtil2.show(R.string.common_no_net);
                    }
                }
                break;
        }
    }
}
