/*
 * Maps a numeric view id to a floating dialog or popup, each built with the application context
 * and its params cast to the type that view expects. Unknown ids yield null.
 */
package com.veltevio.cloudmachine.popup;

import android.app.Application;

import com.veltevio.cloudmachine.dialog2.CommonDialogView;
import com.veltevio.cloudmachine.dialog2.DownloadDialogView;
import com.veltevio.cloudmachine.dialog2.LoadingDialogView;
import com.veltevio.cloudmachine.dialog.CommonDialogs.BaseDialogParams;
import com.veltevio.cloudmachine.dialog.CommonDialogs.DialogConfig;
import com.veltevio.cloudmachine.dialog.CommonDialogs.Download;
import com.veltevio.cloudmachine.dialog.CommonDialogs.LoadingDialogConfig;
import com.veltevio.cloudmachine.floatview.FloatView;
import com.veltevio.cloudmachine.floatview.FloatViewProvider;
import com.veltevio.cloudmachine.popup.OpenNewGameOrViewRecentPopup.OpenNewGameParams;
import com.veltevio.cloudmachine.popup.StopGameSelectorPopup.StopGameSelectorParams;
import com.veltevio.cloudmachine.popup.TipsPopup.TipsParams;
import com.veltevio.cloudmachine.util.AppContext;

/**
 * 弹窗视图
 */
public class PopupViewFactory implements FloatViewProvider {

    @Override
    public FloatView createFloatView(int viewId, BaseDialogParams param) {
        // A null param is replaced with a plain BaseDialogParams, so the constructors always
        // receive an object. Each case still casts it to its own params type, so callers must pass
        // the matching subclass for that id.
        BaseDialogParams params = param == null ? new BaseDialogParams() : param;
        // All views receive the Application from AppContext, never an activity.
        Application app = AppContext.getContext();
        FloatView view = null;
        switch (viewId) {
            case 100002:
                view = new LoadingDialogView(app, (LoadingDialogConfig) params);
                break;
            case 100001:
                view = new CommonDialogView(app, (DialogConfig) params);
                break;
            case 10004:
                view = new DownloadDialogView(app, (Download) params);
                break;
            case 2009:
                view = new TipsPopup(app, (TipsParams) params);
                break;
            // Both 2009 and 2010 take TipsParams; the same params type can build either the text
            // tip or the image popup.
            case 2010:
                view = new ActivityPopup(app, (TipsParams) params);
                break;
            case 2007:
                view = new OpenNewGameOrViewRecentPopup(app, (OpenNewGameParams) params);
                break;
            case 2008:
                view = new StopGameSelectorPopup(app, (StopGameSelectorParams) params);
                break;
        }
        // Only a created view is tagged with its id; an unmatched id returns null untagged.
        if (view != null) {
            view.setFloatViewTag(viewId);
        }
        return view;
    }
}
