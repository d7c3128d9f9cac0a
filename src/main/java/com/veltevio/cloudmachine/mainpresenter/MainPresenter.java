/*
 * Assembles the main list and keeps its hanging-status row current. loadMainList first fetches
 * running orders to set the shared hangingStatus title, and only when that step finishes, on
 * success or failure, starts the notification-state request and the game-list request; the game
 * list then returns its rows through the DataCallback. The same hangingStatus object is placed in
 * each built list, so refreshHangingStatus only rewrites its title and asks the bound model's
 * adapter to refresh. A separate background task chains the activity, tips and update checks.
 * Results that touch the view go through StateHolder, which forwards to the model given in
 * attachModel.
 */
package com.veltevio.cloudmachine.mainpresenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.cache.CloudMachineUserManager;
import com.veltevio.cloudmachine.util.MachineUtil;
import com.veltevio.cloudmachine.util.TipsUtil;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.mainlist.EntranceModel;
import com.veltevio.cloudmachine.mainlist.GameListItem;
import com.veltevio.cloudmachine.mainlist.GameSectionItem;
import com.veltevio.cloudmachine.mainlist.MoreGameModel;
import com.veltevio.cloudmachine.mainlist.TitleItem;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.proto.MyGameRecord.MyGameList;
import com.veltevio.cloudmachine.proto.MyGameRecord.MyMachineResponse;
import com.veltevio.cloudmachine.proto.NotificationResponseProto.NotificationRes;
import com.veltevio.cloudmachine.proto.NotificationResponseProto.NotificationState;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.request.SnapshotRequests;
import com.veltevio.cloudmachine.request.TimerRequests;
import com.veltevio.cloudmachine.request.ValueRequests;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.update.UpdateManager;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.BackgroundExecutor;
import com.veltevio.cloudmachine.util.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the main list: banners, hanging status title, entrance, then up to six games. attachModel
 * must run before loadMainList or refreshHangingStatus, because it creates hangingStatus and binds the model
 * they use.
 */
public class MainPresenter implements MainContract.MainView {

    /**
     * One TitleItem reused across loads; the row names the running games and hides itself while
     * its title is empty.
     */
    private TitleItem hangingStatus;
    /**
     * Created with the presenter; it forwards to whatever model attachModel binds.
     */
    private StateHolder stateHolder = new StateHolder();

    @Override
    public void attachModel(final MainContract.MainModel model) {
        if (stateHolder != null) {
            stateHolder.bindModel(model);
        }
        // Starts with an empty title, which keeps the row hidden until loadHangingStatus sets
        // text.
        hangingStatus = new TitleItem().setTitle("");
    }

    @Override
    public void loadMainList(final DataCallback dataCallback) {
        // The callback runs whether the status request succeeds, fails or cannot be sent, so the
        // notification and game-list requests start only after the title has been set or left as
        // it was.
        loadHangingStatus(new Callback() {
            @Override
            public void onFinish() {
                loadMessageState();
                loadGameList(dataCallback);
            }
        });

        // Runs on a background thread apart from the list loading: after a one-second pause it
        // requests activity, then requests tips from inside the activity callback, then checks for
        // updates from inside the tips callback, so each step starts only after the previous one
        // answers.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.sleep(1000);
                TipsUtil.requestActivity(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        TipsUtil.requestTips(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                UpdateManager.checkUpdateIfNeeded();
                                return true;
                            }
                        });
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public void refreshHangingStatus() {
        loadHangingStatus(new Callback() {
            @Override
            public void onFinish() {
                // The built list already holds hangingStatus, so refreshing the adapter is enough
                // to redraw the new title without rebuilding the rows.
                stateHolder.getAdapter().refresh();
            }
        });
    }

    /**
     * Requests the user's game snapshot and turns a code-0 MyMachineResponse into rows in this
     * order: an optional banner row, the hanging-status row, the entrance row, and, when there are
     * games, a titled more-games row followed by a section of at most six games. Missing data, a
     * non-zero code, a failure or an unsent request ends in callback.onFailure.
     */
    private void loadGameList(final DataCallback callback) {
        if (!SnapshotRequests.sendSnapshotRequest(new NetCallback() {

            @Override
            public void onSuccess(Response response) {
                // A null response or payload is treated as a failed request instead of being cast.
                if (response == null || response.data == null) {
                    onFailure(response);
                    return;
                }
                MyMachineResponse res = (MyMachineResponse) response.data;
                if (res.getCode() == 0) {
                    MyGameList list = res.getMyGameList();
                    if (list == null) {
                        onFailure(response);
                        return;
                    }
                    Logger.debug("MainPresenter", "game size:" + list.getGameCount());
                    List<ListItem> results = new ArrayList<>();
                    // The banner row is left out entirely when there are no banners.
                    if (list.getBannerCount() > 0) {
                        GameListItem listItem = new GameListItem();
                        listItem.setGames(list.getBannerList());
                        results.add(listItem);
                    }
                    // Added on every successful build; it stays invisible while its title is
                    // empty.
                    results.add(hangingStatus);
                    results.add(new EntranceModel());
                    if (list.getGameCount() > 0) {
                        results.add(new MoreGameModel().setTitle(AppContext.getContext().getString(R.string.main_games_title)));
                        GameSectionItem section = new GameSectionItem();
                        // At most six games are shown on the main page
                        if (list.getGameCount() <= 6) {
                            section.setGames(list.getGameList());
                        } else {
                            // For example, nine games give subList(0, 6), the first six;
                            // GameSectionItem copies them, so the view itself is not kept.
                            section.setGames(list.getGameList().subList(0, 6));
                        }
                        results.add(section);
                    }
                    // The balance is requested only after a successful list load, just before the
                    // rows are delivered.
                    CloudMachineUserManager.getInstance().requestBalance();
                    callback.onLoaded(results);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                callback.onFailure();
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        })) {
            // A false return from sendSnapshotRequest is reported to the caller as a failure as
            // well.
            callback.onFailure();
        }
    }

    /**
     * Fetches the notification state and passes whether its status equals 1 to the model as the
     * unread flag; errors are only logged and leave the flag untouched.
     */
    private void loadMessageState() {
        if (!TimerRequests.sendTimerReset(new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                final NotificationRes res = (NotificationRes) response.data;
                if (res != null && res.getErrorCode() == 0) {
                    final NotificationState state = res.getState();
                    stateHolder.setHasUnreadNotification(state.getStatus() == 1);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                Logger.debug("MainPresenter", "请求通知出错result : " + response.data);
                final NotificationRes res = (NotificationRes) response.data;
                if (res != null) {
                    Logger.debug("MainPresenter", "proto ErrorCode : " + res.getErrorCode());
                    if (!TextUtils.isEmpty(res.getErrorMsg())) {
                        Logger.debug("MainPresenter", "proto ErrorMsg : " + res.getErrorMsg());
                    }
                }
            }

            @Override
            public void onProgress(int i, int i1) {
            }
        })) {
            Logger.debug("MainPresenter", "请求获取消息通知网络错误");
        }
    }

    /**
     * Rebuilds the hanging-status title. Logged-out users get an empty, hidden title at once;
     * otherwise order records are requested and the title lists each game with an order whose
     * status is 2 after MachineUtil.stopExpiredMachine, adding a count when a game appears more
     * than once. The callback, if given, runs after the title is set, on failure, or when the
     * request cannot be sent.
     */
    private synchronized void loadHangingStatus(final Callback callback) {
        String nicknameStr = "";
        if (!UserSession.isLoggedIn()) {
            hangingStatus.setTitle(nicknameStr);
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        // onFinish runs here only when the request is not sent and a callback exists; a sent
        // request calls it from onSuccess or onFailure instead.
        if (!ValueRequests.sendValueOnChannel(2, 0, 50, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                MyGameRecord.MyMachineResponse res = (MyGameRecord.MyMachineResponse) response.data;
                if (res != null && res.getCode() == 0) {
                    List<MyGameRecord.MyGameOrder> oldList = res.getOrderList().getOrdersList();
                    Logger.debug("MainPresenter", "res list size : " + oldList.size());
                    List<MyGameRecord.MyGameOrder> items = new ArrayList<MyGameRecord.MyGameOrder>();
                    for (int i = 0; i < oldList.size(); i++) {
                        // The filter checks the status of the order returned by stopExpiredMachine
                        // but keeps the original entry from oldList.
                        if (MachineUtil.stopExpiredMachine(oldList.get(i)).getStatus() == 2) {
                            items.add(oldList.get(i));
                        }
                    }
                    // No qualifying orders clears the title, which hides the row.
                    if (items.size() <= 0) {
                        hangingStatus.setTitle("");
                    } else {
                        // Count running machines per game, keeping the order they arrived in
                        Map<String, Integer> gameNames = new LinkedHashMap<String, Integer>();
                        for (int i = 0; i < items.size(); i++) {
                            MyGameRecord.MyGameOrder item = items.get(i);
                            String gameName = item.getGame().getName();
                            if (!gameNames.containsKey(gameName)) {
                                gameNames.put(gameName, 1);
                            } else {
                                gameNames.put(gameName, gameNames.get(gameName) + 1);
                            }
                        }
                        // Worked example: orders for games A, A, B give the fixed prefix followed
                        // by ":A(2),B"; a count of 1 is not written, and names keep the
                        // LinkedHashMap's first-seen order.
                        StringBuilder hangingBuilder = new StringBuilder("正在挂机");
                        Set<String> keySet = gameNames.keySet();
                        boolean first = true;
                        for (String key : keySet) {
                            if (first) {
                                hangingBuilder.append(":");
                                first = false;
                            } else {
                                hangingBuilder.append(",");
                            }
                            hangingBuilder.append(key);
                            int num = gameNames.get(key);
                            if (num != 1) {
                                hangingBuilder.append("(")
                                        .append(num)
                                        .append(")");
                            }
                        }
                        hangingStatus.setTitle(hangingBuilder.toString());
                    }
                    if (callback != null) {
                        callback.onFinish();
                    }
                } else {
                    // A null payload or non-zero code is handled as a failure, which still
                    // finishes the callback but leaves the previous title in place.
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        }) && callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Signals that loadHangingStatus is done, so follow-up work can wait for the title.
     */
    private interface Callback {
        void onFinish();
    }

    /**
     * Forwards to the bound model. getAdapter and setHasUnreadNotification need bindModel first,
     * since model is null until then.
     */
    private class StateHolder implements MainContract.MainModel {

        private MainContract.MainModel model;

        @Override
        public BaseRecyclerAdapter getAdapter() {
            return model.getAdapter();
        }

        @Override
        public void setHasUnreadNotification(boolean hasUnread) {
            model.setHasUnreadNotification(hasUnread);
        }

        public void bindModel(MainContract.MainModel model) {
            this.model = model;
        }
    }
}
