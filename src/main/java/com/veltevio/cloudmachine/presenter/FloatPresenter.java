/*
 * Links a float view to script state. Between start and stop it listens on the default EventBus
 * and turns each ScriptStatusEvent into a running or stopped callback. openScriptList shows the
 * select window (tag 1005) and reports event 1900.
 */
package com.veltevio.cloudmachine.presenter;

import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.floatwindow.FloatViewSelect;
import com.veltevio.cloudmachine.listener.FloatContract;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.script.ScriptStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatPresenter implements FloatContract.Presenter {

    private FloatContract.View2 view;

    public FloatPresenter(FloatContract.View2 view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Each start must be matched by a stop; EventBus throws if the same presenter registers
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void openScriptList() {
        FloatViewSelect.SelectDialogParams params = new FloatViewSelect.SelectDialogParams();
        DialogManager.getInstance().show(1005, params);

        DataReport.getInstance().newEvent().report(1900);
    }

    /**
     * Delivered on the main thread, so the view can update its UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptStatusEvent(ScriptStatusEvent event) {
        if (event.getRunning()) {
            view.onScriptRunning();
        } else {
            view.onScriptStopped();
        }
    }

}
