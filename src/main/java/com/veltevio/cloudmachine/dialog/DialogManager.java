package com.veltevio.cloudmachine.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.component.ModuleRegistry;
import com.veltevio.cloudmachine.floatview.FloatView;
import com.veltevio.cloudmachine.floatview.FloatViewProvider;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.AppContext;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows float views by id: the registered factories (ModuleRegistry) make them from their params,
 * and the last one shown is on top. Ids used: 100001 message, 100002 loading, 10004 download,
 * 2007-2010 popups, 1002-1007 and 120001 the in-game float window.
 */
public class DialogManager {
    private static final String TAG = "DialogManager";
    private static final DialogManager INSTANCE = new DialogManager();

    private final List<FloatView> views = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows view id with params (null for none); one already up with that id is closed first.
     */
    public void show(int id, CommonDialogs.BaseDialogParams params) {
        FloatView old = find(id);
        if (old != null) {
            remove(old);
        }
        FloatView view = null;
        for (FloatViewProvider provider : ModuleRegistry.getInstance().getProviders()) {
            view = provider.createFloatView(id, params);
            if (view != null) {
                break;
            }
        }
        if (view == null) {
            Logger.error(TAG, "no float view for id " + id);
            return;
        }
        FloatView top = getCurrentDialog();
        if (top != null) {
            top.onDeactivated();
        }
        views.add(view);
        view.show();
        view.onActivated(!ComponentManager.getInstance().getOrientation().isLandscape());
    }

    /**
     * The loading dialog (100002) with a message.
     */
    public void showLoading(CharSequence message) {
        CommonDialogs.LoadingDialogConfig config = new CommonDialogs.LoadingDialogConfig();
        config.message = message;
        show(100002, config);
    }

    public void dismissLoading() {
        dismiss(100002, true);
    }

    public boolean isShowing(int id) {
        return find(id) != null;
    }

    /**
     * Closes view id; one that is not dismissable only when force is set.
     */
    public void dismiss(int id, boolean force) {
        FloatView view = find(id);
        if (view != null && (force || view.isDismissable())) {
            remove(view);
        }
    }

    /**
     * Closes view id unless it is kept (not dismissable).
     */
    public void closeDialog(int id) {
        dismiss(id, false);
    }

    /**
     * Shows view id again after hideFloatView.
     */
    public void restoreDialog(int id) {
        FloatView view = find(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes every dismissable view.
     */
    public void hideAll() {
        for (FloatView view : new ArrayList<>(views)) {
            if (view.isDismissable()) {
                remove(view);
            }
        }
    }

    /**
     * Hides every view, kept ones too, without closing them; restoreDialog brings one back.
     */
    public void hideFloatView() {
        for (FloatView view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public FloatView getCurrentDialog() {
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    public void dismissCurrent() {
        FloatView top = getCurrentDialog();
        if (top != null) {
            remove(top);
        }
    }

    /**
     * Closes the given view (its own close()).
     */
    public void dismiss(FloatView view) {
        if (views.contains(view)) {
            remove(view);
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The activity in front, for views that start screens.
     */
    public Reference<Activity> getActivityRef() {
        return new WeakReference<>(AppContext.topActivity());
    }

    /**
     * The screen changed size or orientation.
     */
    public void onLayoutChanged() {
        for (FloatView view : views) {
            view.onLayoutChanged();
        }
    }

    private FloatView find(int id) {
        for (FloatView view : views) {
            if (view.getFloatViewTag() == id) {
                return view;
            }
        }
        return null;
    }

    private void remove(FloatView view) {
        boolean wasTop = view == getCurrentDialog();
        views.remove(view);
        if (wasTop) {
            view.onDeactivated();
        }
        view.hide();
        FloatView top = getCurrentDialog();
        if (wasTop && top != null) {
            top.onActivated(!ComponentManager.getInstance().getOrientation().isLandscape());
        }
    }
}
