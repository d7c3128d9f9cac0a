package com.veltevio.cloudmachine.manager;

import com.veltevio.cloudmachine.config2.ServerUrls;
import com.veltevio.cloudmachine.util.FileUtil;

/**
 * Keeps the device's per-user files in step with the user logged in (user.LoginManager calls sync
 * when another user than the last one logs in): the last user's player cache
 * (user.CoolPlayerUserManager) goes.
 */
public class SyncManager {
    private static final SyncManager INSTANCE = new SyncManager();

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public void sync() {
        FileUtil.deleteFile(ServerUrls.playerCachePath);
    }
}
