/*
 * Turns an integer tag into the matching FloatView, built on the application context, and stamps
 * the tag on the view so it can be identified later. An unknown tag returns null without error. A
 * null params is replaced by a plain BaseDialogParams before the switch.
 */
package com.veltevio.cloudmachine.floating;

import android.app.Application;

import com.veltevio.cloudmachine.dialog.CommonDialogs.BaseDialogParams;
import com.veltevio.cloudmachine.floatview.FloatView;
import com.veltevio.cloudmachine.floatview.FloatViewProvider;
import com.veltevio.cloudmachine.floatwindow.FloatViewGuide;
import com.veltevio.cloudmachine.floatwindow.FloatViewSelect;
import com.veltevio.cloudmachine.floatwindow.RestartGameDialog;
import com.veltevio.cloudmachine.floatwindow.ScriptListView;
import com.veltevio.cloudmachine.floatwindow.EnterCloudMachineGuide;
import com.veltevio.cloudmachine.floatwindow.SmallPointView;
import com.veltevio.cloudmachine.util.AppContext;

public class FloatViewFactory implements FloatViewProvider {
    @Override
    public FloatView createFloatView(int tag, BaseDialogParams params) {
        if (params == null) {
            params = new BaseDialogParams();
        }
        Application application = AppContext.getContext();
        FloatView floatView = null;
        // Tags 1002, 1005 and 1007 cast params to their own subclass, so callers must pass that
        // subclass. Any other type throws ClassCastException, including the default made for null.
        switch (tag) {
            case 1002:
                floatView = new FloatViewGuide(application, (FloatViewGuide.GuideDialogParams) params);
                break;
            case 1004:
                floatView = new ScriptListView(application);
                break;
            case 1005:
                floatView = new FloatViewSelect(application, (FloatViewSelect.SelectDialogParams) params);
                break;
            case 1006:
                floatView = new EnterCloudMachineGuide(application);
                break;
            case 1007:
                floatView = new RestartGameDialog(application, (RestartGameDialog.RestartGameParams) params);
                break;
            case 120001:
                floatView = new SmallPointView(application);
                break;
        }

        // The tag is set only on a view that was created, because unknown tags leave floatView
        // null.
        if (floatView != null) {
            floatView.setFloatViewTag(tag);
        }

        return floatView;
    }
}
