/*
 * Keeps one shared PlayerHolder up to date by sending a guide-config request while a session is
 * logged in, then caches a summary of the returned player in an encrypted file. refreshPlayer
 * queues each caller's callback and lets only one request run at a time; the loading flag and the
 * callbacks list are the state shared between callers and the network callbacks. On success,
 * failure, or a request that could not be sent, notifyCallbacks hands the same holder to every
 * queued callback, so callers should read it rather than assume it changed. A failure with the
 * login-expired code also logs the session out.
 */
package com.veltevio.cloudmachine.user;

import android.util.Base64;

import com.veltevio.cloudmachine.proto.PlayerProto;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.config2.ServerUrls;
import com.veltevio.cloudmachine.request2.GuideConfigRequest;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.FileUtil;
import com.veltevio.cloudmachine.common.CryptoUtil;
import com.veltevio.cloudmachine.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 刷新用户信息
 */
public class CoolPlayerUserManager {
    private static CoolPlayerUserManager instance;
    private boolean loggedIn = false;
    /**
     * The one holder handed to every callback; only its Player is replaced on success, so a holder
     * reference kept by a caller shows later refreshes too.
     */
    private PlayerHolder playerInfo = new PlayerHolder();
    private boolean loading = false;
    /**
     * Callbacks waiting for the request in flight; the list is emptied each time it is notified.
     */
    private List<PlayerCallback> callbacks = new ArrayList<>();

    private CoolPlayerUserManager() {
    }

    /**
     * Creates the single instance on first use; locking on the class makes the null check and the
     * creation one step.
     */
    public static CoolPlayerUserManager getInstance() {
        synchronized (CoolPlayerUserManager.class) {
            if (instance == null) {
                instance = new CoolPlayerUserManager();
            }
            return instance;
        }
    }

    public PlayerHolder getPlayerInfo() {
        return playerInfo;
    }

    /**
     * With no login the callback gets the current holder at once and is not queued, and no request
     * is sent.
     */
    public void refreshPlayer(final PlayerCallback callback) {
        if (!UserSession.isLoggedIn()) {
            if (callback != null) {
                callback.onPlayerLoaded(playerInfo);
            }
            return;
        }
        if (callback != null) {
            callbacks.add(callback);
        }
        // A call made while a request runs only joins the queue, e.g. three calls during one
        // request give one request and three callbacks from its result.
        if (loading) {
            return;
        }
        loading = true;
        if (!GuideConfigRequest.sendGuideConfig(new NetCallback() {

            @Override
            public void onSuccess(Response response) {
                loggedIn = true;
                loading = false;
                // Assumes the response data is a PlayerResponse.
                final PlayerProto.Player player = ((PlayerProto.PlayerResponse) response.data).getPlayer();
                playerInfo.setPlayer(player);
                Logger.log("CoolPlayerUserManager", "mPlayer.mCoolPlayMoneyBalance = " + player.getCoolPlayMoneyBalance());
                Logger.log("CoolPlayerUserManager", "mPlayer.mPlayerType = " + player.getPlayerType());
                Logger.log("CoolPlayerUserManager", "mPlayer.mVipTime = " + player.getVipTime());
                Logger.log("CoolPlayerUserManager", "mPlayer.mReviewerTime = " + player.getReviewerTime());
                Logger.log("CoolPlayerUserManager", "mPlayer.mCmoneyMakeupState = " + player.getCmoneyMakeupState());
                Logger.log("CoolPlayerUserManager", "mPlayer.level = " + player.getLevel());
                // The level name is trimmed and stripped of CR and LF so it stays on one log line
                // and one JSON value.
                Logger.log("CoolPlayerUserManager", "mPlayer.level_name = " + player.getLevelName().trim().replace("\r", "").replace("\n", ""));
                Logger.log("CoolPlayerUserManager", "mPlayer.current_xp = " + player.getCurrentXp());
                Logger.log("CoolPlayerUserManager", "mPlayer.next_level_xp = " + player.getNextLevelXp());
                Logger.log("CoolPlayerUserManager", "mPlayer.is_can_use_coolplay = " + player.getCanUseCoolplay());
                Logger.log("CoolPlayerUserManager", "mPlayer.notOpenCardCount = " + player.getNotOpenCard().getCount());
                try {
                    // Flat summary of the player fields, the only content written to the cache
                    // file.
                    JSONObject jo = new JSONObject();
                    jo.put("remain_money", player.getCoolPlayMoneyBalance());
                    jo.put("player_type", player.getPlayerType());
                    jo.put("vip_time", player.getVipTime());
                    jo.put("reviewer_time", player.getReviewerTime());
                    jo.put("money_makeup_state", player.getCmoneyMakeupState());
                    jo.put("level", player.getLevel());
                    jo.put("level_name", player.getLevelName().trim().replace("\r", "").replace("\n", ""));
                    jo.put("current_xp", player.getCurrentXp());
                    jo.put("next_level_xp", player.getNextLevelXp());
                    jo.put("is_can_use_coolplay", player.getCanUseCoolplay());
                    jo.put("not_open_card_count", player.getNotOpenCard().getCount());

                    File file = new File(ServerUrls.playerCachePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The JSON text is encrypted with CryptoUtil under a fixed key string, Base64
                    // encoded, then written as UTF-8 bytes; a reader must undo these steps in
                    // reverse order.
                    byte[] encryptTarget = jo.toString().getBytes();
                    byte[] encryptKey = "<ENCRYPTION_KEY>".getBytes();
                    byte[] encrypted = CryptoUtil.encrypt(encryptTarget, encryptTarget.length, encryptKey);
                    String result = new String(android.util.Base64.encode(encrypted, Base64.DEFAULT));
                    byte[] data = result.getBytes("utf-8");
                    FileUtil.writeBytes(data, file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyCallbacks();
            }

            @Override
            public void onFailure(Response response) {
                // On failure the holder keeps its previous player.
                loading = false;
                if (response.code == NetManager.CODE_LOGIN_EXPIRED) {
                    UserSession.logout();
                }
                notifyCallbacks();
            }

            @Override
            public void onProgress(int currentLen, int totalLen) {

            }
        })) {
            // A false return means no request was started, so none of the callbacks above will
            // run; without this reset loading would stay true and later calls would return early.
            loading = false;
            notifyCallbacks();
        }

    }

    private void notifyCallbacks() {
        // The list is copied and cleared before calling out, so a callback that calls
        // refreshPlayer again goes into the live list for a new request instead of the one being
        // walked.
        List<PlayerCallback> pending = new ArrayList<>(callbacks);
        callbacks.clear();
        for (PlayerCallback cb : pending) {
            cb.onPlayerLoaded(playerInfo);
        }
    }

    /**
     * Receives the shared holder once per refreshPlayer call, whether or not the refresh
     * succeeded.
     */
    public interface PlayerCallback {
        void onPlayerLoaded(PlayerHolder holder);
    }
}
