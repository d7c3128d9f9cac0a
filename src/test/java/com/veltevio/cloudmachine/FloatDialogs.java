package com.veltevio.cloudmachine;

import android.view.View;

import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.component.ModuleRegistry;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.dialog2.CommonDialogView;
import com.veltevio.cloudmachine.dialog2.DownloadDialogView;
import com.veltevio.cloudmachine.floatview.FloatView;
import com.veltevio.cloudmachine.util.AppContext;

import org.robolectric.RuntimeEnvironment;

/**
 * The float dialogs as the app's start registers them (InitManager's popup factory, the SDK's
 * loading factory): message 100001, loading 100002, download 10004.
 */
public final class FloatDialogs {
    private static boolean registered;

    public static void register() {
        ComponentManager.getInstance().init(RuntimeEnvironment.getApplication());
        if (registered) {
            return;
        }
        registered = true;
        ModuleRegistry.getInstance().register(new com.veltevio.cloudmachine.fh.FloatViewFactory());
        ModuleRegistry.getInstance().register((id, params) -> {
            FloatView view = null;
            if (id == 100001) {
                view = new CommonDialogView(AppContext.getContext(), (CommonDialogs.DialogConfig) params);
            } else if (id == 10004) {
                view = new DownloadDialogView(AppContext.getContext(), (CommonDialogs.Download) params);
            }
            if (view != null) {
                view.setFloatViewTag(id);
            }
            return view;
        });
    }

    /** The dialog in front (null when none is up). */
    public static View shown() {
        return (View) DialogManager.getInstance().getCurrentDialog();
    }
}
