/*
 * Checks the server for a newer app build, remembers the result in preferences, and guides the
 * user through downloading, verifying and installing the package. checkUpdate sends the request,
 * stores the control code and version, and notifies the static listener and the caller.
 * checkUpdateIfNeeded runs on a background thread and asks shouldCheckUpdate whether six hours
 * have passed or a forced update is pending. It hands the result to handleUpdateControl, which
 * sets or clears the stored force flag and prompts. promptUpdate reuses a verified file or
 * downloads a new one, and control code 103 makes the prompt forced.
 */
package com.veltevio.cloudmachine.update;

import android.text.TextUtils;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.VersionProto;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.install.ApkInstaller;
import com.veltevio.cloudmachine.config.AppKeys;
import com.veltevio.cloudmachine.config.ChannelConfig;
import com.veltevio.cloudmachine.device.DeviceInfo;
import com.veltevio.cloudmachine.config.ApkDirs;
import com.veltevio.cloudmachine.utils.ApkUtil;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.FileUtil;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.tools.VersionUtil;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.request.UpdateRequests;
import com.veltevio.cloudmachine.util.BackgroundExecutor;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 检查更新
 * <p>
 * 1.checkUpdate 直接发送检查更新请求
 * <p>
 * 2.checkUpdateIfNeeded 在后台线程中按时间间隔判断后检查更新
 */
public class UpdateManager {

    /**
     * A single static slot, so setting it replaces any earlier listener. Each successful check
     * calls it before the caller's callback.
     */
    public static UpdateListener updateListener;

    /**
     * 检查更新，调用接口发送请求
     */
    public static boolean checkUpdate(final CheckCallback callback) {

        // Returns the sender's boolean directly, so callers can tell whether the request went out.
        // A null body reaches the callback as a failure, so a reported success always carries a
        // parsed response.
        return UpdateRequests.sendUpdateRequest(new NetCallback() {

            @Override
            public void onSuccess(Response response) {
                Logger.debug("CheckUpdateManager", "onCallback");

                VersionProto.VersionResponse proto = (VersionProto.VersionResponse) response.data;

                if (proto == null) {
                    onFailure(response);
                } else {
                    int updateControl = proto.getControl().getCode();
                    // Any non-zero control code counts as a new version. With code 0, an empty
                    // version string is stored, which later stops shouldCheckUpdate from comparing
                    // against an old version.
                    boolean hasNewVersion = updateControl != 0; //有版本更新
                    saveNewVersion(updateControl, hasNewVersion ? proto.getVersion() : "");

                    if (updateListener != null) {
                        updateListener.onUpdateChecked(hasNewVersion);
                    }

                    if (callback != null) {
                        callback.onCheckComplete(true, response);
                    }
                }
            }

            @Override
            public void onFailure(Response response) {
                Logger.debug("CheckUpdateManager", "onFailure" + response.toString());

                if (callback != null) {
                    callback.onCheckComplete(false, response);
                }
            }

            @Override
            public void onProgress(int progress, int total) {

            }
        });
    }

    /**
     * 检查更新
     * <p>
     * 判断距离上次检查更新的时间，或是否需要强制更新
     */
    public static void checkUpdateIfNeeded() {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // shouldCheckUpdate is always evaluated first, and when it returns true it also
                // records this check's time. The stored force flag is read only when it returns
                // false.
                if (shouldCheckUpdate() ||
                        PreferenceHelper.getBoolean("CHECK_UPDATE_FORCE", false)) {

                    checkUpdate(new CheckCallback() {
                        @Override
                        public void onCheckComplete(boolean success, Response response) {
                            handleUpdateControl(success, response);
                        }
                    });
                }
            }
        });
    }

    /**
     * 处理更新控制逻辑
     */
    private static void handleUpdateControl(boolean success, Response response) {

        // A failed check changes nothing, so a stored force flag stays until a later check
        // succeeds. success is true only with a non-null body, so the cast below has data.
        if (success) {

            VersionProto.VersionResponse proto = (VersionProto.VersionResponse) response.data;

            // Codes 101 and 102 clear the force flag and prompt without forcing. 103 sets the
            // flag, so the next checkUpdateIfNeeded checks again regardless of elapsed time. Any
            // other code does nothing.
            switch (proto.getControl().getCode()) {

                case 0: //没有版本更新
                    PreferenceHelper.remove("CHECK_UPDATE_FORCE");
                    break;

                case 101:

                    PreferenceHelper.remove("CHECK_UPDATE_FORCE");
                    // Passing false means the installer is not launched before the user presses
                    // install.
                    logAndPromptUpdate(false, proto);//不做下载操作
                    break;

                case 102:

                    PreferenceHelper.remove("CHECK_UPDATE_FORCE");
                    logAndPromptUpdate(false, proto);
                    break;

                case 103:

                    PreferenceHelper.putBoolean("CHECK_UPDATE_FORCE", true);
                    logAndPromptUpdate(false, proto);
                    break;

            }
        }
    }

    /**
     * 检查更新逻辑
     * <p>
     * 1.本地版本不低于上次检查到的新版本时，清空更新记录
     * <p>
     * 2.如果控制版本更新值为强制更新，则检查更新
     * <p>
     * 3.如果是非强制，按时间判断。距上次检查更新超过6小时可以检查更新。
     */
    private static boolean shouldCheckUpdate() {
        String localVersion = DeviceInfo.appVersion;
        String lastUpdateVersion = PreferenceHelper.getString("UPDATE_NEW_VERSION", "");
        Logger.debug("CheckUpdateManager", "lastUpdateVersion:" + lastUpdateVersion);

        // A local version at or past the last advertised one means that update is installed, so
        // the stored control and version are reset. A NumberFormatException from compareVersion
        // only skips this reset.
        try {
            // 如果本地cache版本大于等于上次 check update cache 版本，则确认是安装成功，清空更新cache
            if ((!TextUtils.isEmpty(localVersion)) && (!TextUtils.isEmpty(lastUpdateVersion)) &&
                    VersionUtil.compareVersion(localVersion, lastUpdateVersion) >= 0) {

                PreferenceHelper.putInt("UPDATE_NEW_VERSION_CONTROL", 0);
                PreferenceHelper.putString("UPDATE_NEW_VERSION", "");
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        boolean shouldCheckUpdate = true;
        int lastUpdateControl = PreferenceHelper.getInt("UPDATE_NEW_VERSION_CONTROL", 0);
        Logger.debug("CheckUpdateManager", "lastUpdateControl:" + lastUpdateControl);

        // A stored 103 skips the time check and returns true, and the last check time is left
        // unchanged.
        if (lastUpdateControl != 103) {

            long lastCheckTime = PreferenceHelper.getLong("LAST_UPDATE_TIME", 0);
            long currentTime = System.currentTimeMillis();
            // abs makes a clock that was set back by more than six hours also count as due. With
            // no stored time, the default 0 makes the gap the whole current epoch time, so the
            // first run always checks.
            long requestInterv = Math.abs(lastCheckTime - currentTime);
            Logger.debug("CheckUpdateManager", "timeGap " + requestInterv);
            //每6小时(21600000)检测一次更新
            if (requestInterv > 21600000L) {
                shouldCheckUpdate = true;
                // The time is recorded when the check is decided, before the request is sent. So a
                // request that fails still waits six hours before the next timed check.
                PreferenceHelper.putLong("LAST_UPDATE_TIME", currentTime);
            } else {
                shouldCheckUpdate = false;
            }
        }

        return shouldCheckUpdate;
    }

    /**
     * 打印升级相关信息
     */
    public static void logAndPromptUpdate(boolean installImmediately, VersionProto.VersionResponse proto) {

        int updateControl = proto.getControl().getCode();
        String version = proto.getVersion();
        String description = proto.getDescription();
        // These stay empty when the response carries no package info.
        String packageCheckSum = "";
        String packageInstallurl = "";
        if (proto.getPackageInfo() != null) {
            packageCheckSum = proto.getPackageInfo().getChecksum();
            packageInstallurl = proto.getPackageInfo().getInstallUrl();
        }

        Logger.debug("CheckUpdateManager", "updateControl " + updateControl);
        Logger.debug("CheckUpdateManager", "version " + version);
        Logger.debug("CheckUpdateManager", "description " + description);
        Logger.debug("CheckUpdateManager", "checksum " + packageCheckSum);
        Logger.debug("CheckUpdateManager", "installUrl " + packageInstallurl);
        promptUpdate(installImmediately, proto);
    }

    /**
     * 弹出提示更新
     */


    public static void promptUpdate(final boolean installImmediately, VersionProto.VersionResponse proto) {

        if (proto != null) {
            // Only control code 103 is treated as forced.
            final boolean forcedUpdate = proto.getControl().getCode() == 103;
            proto.getVersion();
            final String description = proto.getDescription();
            String checkSum = "";
            String installUrl = "";

            if (proto.getPackageInfo() != null) {
                checkSum = proto.getPackageInfo().getChecksum();
                installUrl = proto.getPackageInfo().getInstallUrl();
            }

            // With no install URL there is nothing to download, so no dialog is shown.
            if (!TextUtils.isEmpty(installUrl)) {

                // The server's checksum is kept for verification, while checkSum itself becomes
                // the file name below.
                final String packageChecksum = checkSum;
                // A checksum that is empty or contains path parts is not used as a file name, and
                // the current time in milliseconds names the file instead. A later prompt then
                // looks for a different name.
                if (TextUtils.isEmpty(checkSum) || !new File(checkSum).getName().equals(checkSum)) {
                    checkSum = String.valueOf(System.currentTimeMillis());
                }
                final String downloadUrl = installUrl;
                // For example, a checksum of "ab12" gives downloadDir followed directly by
                // "ab12.apk". The format adds no separator, so downloadDir must already end with
                // one.
                final String apkPath = String.format("%s%s.apk", AppKeys.downloadDir, checkSum);
                // An existing file is reused only if its MD5 still matches, so a partial or
                // altered file is downloaded again.
                if (FileUtil.exists(apkPath) && matchesChecksum(apkPath, packageChecksum)) {
                    showInstallPrompt(installImmediately, apkPath, description, forcedUpdate);
                } else {
                    CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
                    String title = AppContext.topActivity().getString(R.string.update_title);
                    config.title = title;
                    config.confirmText = AppContext.topActivity().getString(R.string.update_yes_btn_str);
                    config.cancelText = AppContext.topActivity().getString(R.string.update_no_btn_str);
                    config.message = description;
                    // A forced update cannot be dismissed, shows no close button, and its cancel
                    // button exits the app. A normal update's cancel just closes the dialog.
                    config.cancelable = !forcedUpdate;
                    if (forcedUpdate) config.showCloseButton = false;
                    config.cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (forcedUpdate) {
                                exitApp();
                            }
                        }
                    };

                    config.confirmListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CommonDialogs.Download.DownloadRequest()//版本更新
                                    .setUrl(downloadUrl)
                                    .setSavePath(apkPath)
                                    .setTitle("更新包下载中")
                                    .setCallback(new CommonDialogs.Download.DownloadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // A finished download that fails the MD5 check is
                                            // treated like a failed one. It is deleted and
                                            // reported, and it exits the app for a forced update.
                                            if (!matchesChecksum(apkPath, packageChecksum)) {
                                                onFailure();
                                                return;
                                            }
                                            showInstallPrompt(installImmediately, apkPath, description, forcedUpdate);
                                        }

                                        @Override
                                        public void onFailure() {
                                            FileUtil.deleteFile(apkPath);
                                            ToastUtil2.show(AppContext.getContext().getString(R.string.common_no_net));

                                            if (forcedUpdate) {
                                                exitApp();
                                            }
                                        }
                                    }).start();
                        }
                    };

                    DialogManager.getInstance().show(100001, config);
                }
            }
        }
    }

    /**
     * Whether the file's MD5 is the checksum the server gave with the package (none given, none
     * checked).
     */
    private static boolean matchesChecksum(String path, String checksum) {
        // When the server gives no checksum, any file is accepted.
        if (TextUtils.isEmpty(checksum)) {
            return true;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(FileUtil.readBytes(path));
            // Signum 1 makes BigInteger read the digest as positive, and %032x pads to 32 hex
            // digits. So a digest that starts with a zero byte still compares as 32 characters.
            // Case is ignored, so upper-case server checksums also match.
            return checksum.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            // Any read or digest error, such as a missing file, counts as a mismatch.
            return false;
        }
    }

    /**
     * 退出APP
     */
    private static void exitApp() {
        // Open activities are closed first, then the process is killed, with System.exit as the
        // last step.
        AppNavigator.closeAll();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private static void showInstallPrompt(final boolean installImmediately, final String apkPath, String promptMsg, final boolean forcedUpdate) {

        // The package is copied to the APK directory before any install prompt, even if the user
        // never installs.
        ApkUtil.copyApk(apkPath, ApkDirs.apkDir);

        // With installImmediately set, the installer starts at once and the dialog still appears
        // so the user can start it again. handleUpdateControl always passes false.
        if (installImmediately) {
            ApkInstaller.install(AppContext.getContext(), new File(apkPath),
                    ChannelConfig.authority);
        }

        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.showCloseButton = false;
        config.message = promptMsg;
        config.title = AppContext.topActivity().getString(R.string.update_title);
        config.confirmText = AppContext.topActivity().getString(R.string.script_button_install_game);
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApkInstaller.install(AppContext.getContext(), new File(apkPath),
                        ChannelConfig.authority);
            }
        };

        //强制更新禁止点击外部区域提示框消失
        if (forcedUpdate) {
            // A forced prompt gets no cancel text and does not close on an outside touch, which
            // leaves install as the only action.
            config.dismissOnTouchOutside = false;
        }

        if (!forcedUpdate) {
            config.cancelText = AppContext.topActivity().getString(R.string.common_cancel);
            config.cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forcedUpdate) {
                        exitApp();
                    }
                }
            };
        }

        DialogManager.getInstance().show(100001, config);
    }

    /**
     * 检查更新回调
     */
    public interface CheckCallback {
        void onCheckComplete(boolean  success, Response response);
    }

    /**
     * 获取到当前最新版本后，外面需要处理的逻辑
     */
    public interface UpdateListener {
        void onUpdateChecked(boolean hasNewVersion);
    }

    public static boolean isNewVersionAvailable() {
        // Reads the control code stored by the last successful check. shouldCheckUpdate resets it
        // to 0 once the local version catches up.
        return PreferenceHelper.getInt("UPDATE_NEW_VERSION_CONTROL", 0) != 0;
    }

    //记录 从网络获取到的新版本数据
    public static void saveNewVersion(int updateControl, String newVersion) {
        PreferenceHelper.putInt("UPDATE_NEW_VERSION_CONTROL", updateControl);
        // A null version leaves the stored one unchanged. An empty string, which checkUpdate
        // passes when nothing is new, clears it.
        if (newVersion != null) {
            PreferenceHelper.putString("UPDATE_NEW_VERSION", newVersion);
        }
    }
}
