/*
 * Shows the on-screen sequence for entering the cloud machine through DialogManager. It also keeps
 * two persisted flags that decide whether the hanging-up tips and the course guide appear. It is a
 * lazily created process-wide singleton. Both flags read true until a setter stores false.
 */
package com.veltevio.cloudmachine.floating;

import com.veltevio.cloudmachine.cloudline.ConfigHolder;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.floatwindow.FloatViewGuide;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;

public class HangUpManager {
    private static volatile HangUpManager instance;


    private HangUpManager() {
    }

    public static HangUpManager getInstance() {
        if (instance == null) {
            synchronized (HangUpManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance; volatile makes the new instance visible to other threads.
                if (instance == null) {
                    instance = new HangUpManager();
                }
            }
        }
        return instance;
    }

    public void enterCloud() {

        // The order is the small point view (120001), the optional tips (1002), the loading dialog
        // (100002), then the course guide (1006).
        DialogManager.getInstance().show(120001, null);
        if (shouldShowHangingUpTips()) {
            FloatViewGuide.GuideDialogParams params = new FloatViewGuide.GuideDialogParams();
            DialogManager.getInstance().show(1002, params);
        }
        CommonDialogs.LoadingDialogConfig loadingDialogConfig = new CommonDialogs.LoadingDialogConfig();
        loadingDialogConfig.showProgressBar = true;
        loadingDialogConfig.message = "正在进入云机…";
        DialogManager.getInstance().show(100002, loadingDialogConfig);

        // The preference is checked first, so ConfigHolder's line is read only when the guide
        // could still be shown.
        if (shouldShowHangingUpCourseGuide() && ConfigHolder.getInstance().getLine().newOrder) {
            DialogManager.getInstance().show(1006, null);
        }
    }


    public void setShouldShowHangingUpTips(boolean should) {
        PreferenceHelper.putBoolean("key_should_show_hanging_up_tips", should);
    }

    public boolean shouldShowHangingUpTips() {
        return PreferenceHelper.getBoolean("key_should_show_hanging_up_tips", true);
    }

    /**
     * 是否显示挂机攻略
     */
    public void setShouldShowHangingUpCourseGuide(boolean should) {
        PreferenceHelper.putBoolean("key_should_show_hanging_up_course_guide", should);
    }

    public boolean shouldShowHangingUpCourseGuide() {
        return PreferenceHelper.getBoolean("key_should_show_hanging_up_course_guide", true);

    }
}
