/*
 * Fetches tip lists and activity popups from the server, picks the first tip the stored display
 * rules still allow, records that showing, and opens a dialog for it. requestTips and
 * requestActivity send the network calls and, on a response with code 0, hand the list to showTip,
 * which asks pickTip to filter it through isShowCountAllowed and isShowTimeAllowed. Those checks
 * read the same preference keys that showTip writes, so the key formats must stay identical in
 * both places. The activityShown flag keeps the activity request to one success per process, and
 * both requests call their callback once a response or failure arrives.
 */
package com.veltevio.cloudmachine.util;

import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.time.Clock;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.popup.TipsPopup;
import com.veltevio.cloudmachine.dc.AllGameActivity;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.PackageUtils;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.phoneregister.PhoneRegisterActivity;
import com.veltevio.cloudmachine.request.FileRequests;
import com.veltevio.router_lib.Router;

import java.util.List;

public class TipsUtil {

    // 是否显示活动弹框的标
    public static boolean activityShown = false;


    /**
     * Both preference writes happen before any dialog opens, so a tip counts as shown even when
     * jump type 4 finds an assistant installed and returns, or the jump type matches no case.
     */
    private static void showTip(List<ClearProtocol.TipInfo> list, boolean isActivityTip) {
        ClearProtocol.TipInfo tip = pickTip(list, isActivityTip);
        if (tip != null) {
            // 将该id对应的数量加1
            int count = PreferenceHelper.getInt(String.format("KEY_TIPS_SHOW_COUNT_%d", tip.getId()), 0);
            count++;
            PreferenceHelper.putInt(String.format("KEY_TIPS_SHOW_COUNT_%d", tip.getId()), count);
            // 存下本次显示时间
            PreferenceHelper.putLong(String.format(isActivityTip ? "KEY_ACTIVITY_SHOW_TIME_%d_%d" : "KEY_TIPS_SHOW_TIME_%d_%d", UserSession.getInstance().getUin(), tip.getId()), Clock.now());
            if (isActivityTip) {
                // Jump types 0 to 3 share the popup registered as 2010, type 4 gets the download
                // dialog, and any other type records the showing but displays nothing.
                switch (tip.getJumpType()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        DialogManager.getInstance().show(2010, new TipsPopup.TipsParams(tip));
                        break;
                    }
                    case 4: {
                        showDownloadDialog(tip);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // Plain tips always use the popup registered as 2009, whatever their jump type.
                DialogManager.getInstance().show(2009, new TipsPopup.TipsParams(tip));
            }
        }

    }


    /**
     * Shows nothing if either listed package is already installed; otherwise the cancel button is
     * hidden when the tip has no negative text, and confirm opens the tip URL in the web route.
     */
    private static void showDownloadDialog(ClearProtocol.TipInfo tip) {
        boolean hasAlreadyInstalled = false;
        String[] packageNames = {"com.xxAssistant", "com.zhushou.cc"};
        for (String packageName : packageNames) {
            if (PackageUtils.isPackageInstalled(AppContext.getContext(), packageName)) {
                hasAlreadyInstalled = true;
                break;
            }
        }
        if (hasAlreadyInstalled) {
            Logger.log("TipsUtil", "has already installed xx");
            return;
        }
        new CommonDialogs.DialogConfig.Builder().setTitle(AppContext.getContext().getResources().getString(R.string.common_tips)).setMessage(tip.getContent())
                .setCancelText(TextUtils.isEmpty(tip.getNegBtn()) ? "" : tip.getNegBtn())
                .setCancelHidden(TextUtils.isEmpty(tip.getNegBtn()))
                .setConfirmText("下载叉叉助手").setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL gives a toast instead of navigation.
                if (!TextUtils.isEmpty(tip.getUrl())) {
                    Router.build("web").withString("webview_url", tip.getUrl()).navigate(AppContext.topActivity());
                } else {
                    ToastUtil2.show("助手链接错误");
                }
            }
        }).show(DialogManager.getInstance());
    }


    /**
     * Type 2 opens the full game list, type 1 opens the tip URL, type 3 opens phone registration
     * only for a logged-out user, and other types do nothing.
     */
    public static void handleTipJump(ClearProtocol.TipInfo tip) {
        switch (tip.getJumpType()) {
            case 2: {
                // 跳转到游戏列表页
                AllGameActivity.start(AppNavigator.getTopActivity());
                break;
            }
            case 1: {
                if (!TextUtils.isEmpty(tip.getUrl())) {
                    Router.build("web").withString("webview_url", tip.getUrl()).navigate(AppContext.topActivity());
                } else {
                    ToastUtil2.show("参数错误");
                }
                break;
            }
            case 3: {
                // 判断一下有没有登录
                if (!UserSession.isLoggedIn()) {
                    PhoneRegisterActivity.start(AppNavigator.getTopActivity(), 1);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * List order acts as priority: the first tip passing both checks wins, and null or an empty
     * list gives null.
     */
    private static ClearProtocol.TipInfo pickTip(List<ClearProtocol.TipInfo> list, boolean isActivityTip) {
        if (list == null || list.size() <= 0) {
            return null;
        }

        int length = list.size();
        for (int i = 0; i < length; i++) {
            ClearProtocol.TipInfo tip = list.get(i);
            long tipsId = tip.getId();
            int tipsType = tip.getType();
            String tipsContent = tip.getContent();
            String tipsTitle = tip.getTitle();
            String posBtnStr = tip.getButtonText();
            String negBtnStr = tip.getNegBtn();
            int jumpType = tip.getJumpType();
            String tipsUrl = tip.getUrl();
            Logger.log("TipsUtil", "---------------------------------------");
            Logger.log("TipsUtil", "tipsId : " + tipsId);
            Logger.log("TipsUtil", "tipsType : " + tipsType + ", " + ClearProtocol.TipType.forNumber(tipsType));
            Logger.log("TipsUtil", "tipsContent : " + tipsContent);
            Logger.log("TipsUtil", "tipsTitle : " + tipsTitle);
            Logger.log("TipsUtil", "posBtnStr : " + posBtnStr);
            Logger.log("TipsUtil", "negBtnStr : " + negBtnStr);
            Logger.log("TipsUtil", "jumpType : " + jumpType + ", " + ClearProtocol.JumpType.forNumber(jumpType));
            Logger.log("TipsUtil", "tipsUrl : " + tipsUrl);
            Logger.log("TipsUtil", "pic Url : " + tip.getImage());
            Logger.log("TipsUtil", "---------------------------------------");
            // A used-up count skips the tip before its timing is checked.
            if (!isShowCountAllowed(tipsId, tip.getMaxShowCount())) {
                continue;
            }
            if (!isShowTimeAllowed(isActivityTip, tipsId, tipsType)) {
                continue;
            }

            return tip;
        }
        return null;
    }

    /**
     * A max of 0 or less means no limit; with a max of 3 and a stored count of 3 the tip is
     * refused.
     */
    private static boolean isShowCountAllowed(long tipsId, int maxShowCount) {
        if (maxShowCount > 0) {
            String key = String.format("KEY_TIPS_SHOW_COUNT_%d", tipsId);
            int showCount = PreferenceHelper.getInt(key, 0);
            if (showCount >= maxShowCount) {
                return false;
            }
        }
        return true;
    }


    /**
     * last is -1 when this user has never been shown the tip in this kind, activity or plain,
     * because the key holds the uin, the tip id and the kind.
     */
    private static boolean isShowTimeAllowed(boolean isActivityTip, long tipsId, int tipsType) {
        String key = String.format(isActivityTip ? "KEY_ACTIVITY_SHOW_TIME_%d_%d" : "KEY_TIPS_SHOW_TIME_%d_%d", UserSession.getInstance().getUin(), tipsId);
        long last = PreferenceHelper.getLong(key, -1L);
        // Any type not listed below falls through to false, so such a tip is never shown.
        switch (tipsType) {
            // 每次都显示
            case 3:
                return true;
            // 每天一次
            case 1:
                // For last = -1 isToday tests the epoch instant, which is not today, so a
                // never-shown daily tip passes.
                if (DateUtils.isToday(last)) {
                    return false;
                }
                return true;
            // 每周一次
            case 4:
                // Sunday-start weeks per DateUtil.weekStart: shown Saturday, the tip is allowed
                // again the next day, Sunday.
                if (DateUtil.isSameWeek(last, Clock.now())) {
                    return false;
                }
                return true;
            // 只显示一次
            case 2:
                // Once means once per user and kind, since any stored time blocks it.
                if (last == -1) {
                    return true;
                }
                return false;
            // 间隔超过三天
            case 5:
                if (DateUtil.isIntervalOverThreeDays(last, Clock.now())) {
                    return true;
                }
                return false;
        }
        return false;
    }


    // 请求普通的tip
    public static void requestTips(final Handler.Callback callback) {
        Logger.log("TipsUtil", "requestTipsAndShow");
        FileRequests.sendRefresh(new NetCallback() {
            @Override
            public void onSuccess(Response msg) {
                ClearProtocol.ClearResponse resp = (ClearProtocol.ClearResponse) msg.data;
                // Only code 0 is treated as success; a null body or any other code is only logged.
                if (resp != null && resp.getCode() == 0) {
                    Logger.log("TipsUtil", "request tips succ");
                    ClearProtocol.TipList tipList = resp.getTipList();
                    if (tipList != null) {
                        // false selects the KEY_TIPS_SHOW_TIME keys and the 2009 popup.
                        showTip(tipList.getTipsList(), false);
                    }
                } else {
                    logResultError(msg);
                }
                if (callback != null) {
                    callback.handleMessage(null);
                }
            }

            @Override
            public void onFailure(Response msg) {
                Logger.log("TipsUtil", "request tips error");
                logResultError(msg);
                if (callback != null) {
                    callback.handleMessage(null);
                }
            }

            @Override
            public void onProgress(int cur, int max) {

            }
        });
    }


    // 请求活动弹窗，已显示过则直接回调
    public static void requestActivity(final Handler.Callback callback) {
        // After one success this process skips the network and answers the callback at once with
        // the same null message.
        if (activityShown) {
            Logger.log("TipsUtil", "start app session,has show activity");
            // 直接调用假的事件
            if (callback != null) {
                callback.handleMessage(null);
            }
            return;
        }
        Logger.log("TipsUtil", "requestActivityAndShow");
        FileRequests.sendClear(new NetCallback() {
            @Override
            public void onSuccess(Response msg) {
                ClearProtocol.ClearResponse resp = (ClearProtocol.ClearResponse) msg.data;
                if (resp != null && resp.getCode() == 0) {
                    Logger.log("TipsUtil", "request activity succ");
                    // Set before activityInfo is read, so a successful response that holds no tips
                    // still stops later requests.
                    activityShown = true;
                    ClearProtocol.ActivityInfo activityInfo = resp.getActivityInfo();
                    if (activityInfo != null) {
                        // true selects the KEY_ACTIVITY_SHOW_TIME keys and the jump-type dispatch
                        // in showTip.
                        showTip(activityInfo.getTipList(), true);
                    }

                } else {
                    logResultError(msg);
                }
                if (callback != null) {
                    callback.handleMessage(null);
                }
            }

            @Override
            public void onFailure(Response msg) {
                Logger.log("TipsUtil", "request activity error");
                logResultError(msg);
                if (callback != null) {
                    callback.handleMessage(null);
                }
            }

            @Override
            public void onProgress(int cur, int max) {

            }
        });
    }

    /**
     * Logs the transport code, then the protocol code and message when the body parsed as a
     * response.
     */
    private static void logResultError(Response msg) {
        Logger.log("TipsUtil", "result code : " + msg.code);
        ClearProtocol.ClearResponse resp = (ClearProtocol.ClearResponse) msg.data;
        if (resp != null) {
            Logger.log("TipsUtil", "proto error code : " + resp.getCode());
            if (!TextUtils.isEmpty(resp.getMsg())) {
                Logger.log("TipsUtil", "proto msg : " + resp.getMsg());
            }
        }
    }

}
