/*
 * Float-window menu of script actions: start or stop a script, trustee, restart the game and
 * repair login. Debug builds also get test buttons. The start/stop button reads CyScriptRunner
 * state, and its label is refreshed from ScriptStatusEvent posts. The dialog subscribes to
 * EventBus only between onShow and onHide. Restart and repair first ask through the common confirm
 * dialog (id 100001). They then call CyScriptRunner and show a self-closing progress dialog
 * through id 1007 with RestartGameParams. A tap on the blank area closes this menu and also the
 * dialog under id 120001.
 */
package com.veltevio.cloudmachine.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.cloudline.CyScriptRunner;
import com.veltevio.cloudmachine.config2.AppFlags;
import com.veltevio.cloudmachine.script.ScriptMarker;
import com.veltevio.cloudmachine.script.ScriptStatusEvent;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.common.cloudmachine.lib.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatViewSelect extends BaseDialog<FloatViewSelect.SelectDialogParams> {

    private TextView scriptChoiceText;
    private TextView trusteeText;
    private TextView restartGameText;
    private TextView repairLoginText;
    private View blankView;

    public FloatViewSelect(Context context, SelectDialogParams params) {
        super(context, params);
        setContentView(R.layout.view_float_view_select);

        blankView = findViewById(R.id.view_blank);
        scriptChoiceText = (TextView) findViewById(R.id.tv_script_choice);
        trusteeText = (TextView) findViewById(R.id.tv_trustee);
        restartGameText = (TextView) findViewById(R.id.tv_restart_game);
        repairLoginText = (TextView) findViewById(R.id.tv_repair_login);

        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this menu and then the dialog under id 120001, so a tap outside leaves
                // neither open.
                close();
                DialogManager.getInstance().closeDialog(120001);
            }
        });

        // Sets the label and colour from the current runner state before any event has arrived.
        updateScriptButton();
        scriptChoiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a status reply has come, the tap only shows a toast and asks for a fresh
                // status query.
                if (!CyScriptRunner.getInstance().isStatusQueried()) {
                    ToastUtil2.show("脚本状态正在初始化，请稍后再试");
                    CyScriptRunner.getInstance().scheduleQuery();
                } else if (CyScriptRunner.getInstance().isScriptRunning()) {
                    DialogManager.getInstance().hideFloatView();
                    CyScriptRunner.getInstance().stopScript();
                    DataReport.getInstance().newEvent().report(1901);
                } else {
                    // When no script runs, this menu closes and the dialog under id 1004 opens in
                    // its place, with no params.
                    close();
                    DialogManager.getInstance().show(1004, null);
                    DataReport.getInstance().newEvent().report(1905);
                }
            }
        });

        trusteeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                // Handling of trustee is left to whoever subscribes to ScriptMarker; this menu
                // only closes and posts it.
                EventBus.getDefault().post(new ScriptMarker());
            }
        });

        restartGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestartDialog();
                DataReport.getInstance().newEvent().report(1906);
            }
        });

        repairLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepairDialog();
            }
        });

        setupTestMenu();
    }

    /**
     * The confirm dialog sets only a confirm listener, so cancel just dismisses it. Confirm closes
     * this menu, asks the runner to restart the app, and shows a progress dialog that closes
     * itself after 10000 ms.
     */
    private void showRestartDialog() {
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.title = "提示";
        config.message = "是否重启游戏？";
        config.cancelText = "取消";
        config.confirmText = "确定";
        config.showCloseButton = false;
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                CyScriptRunner.getInstance().restartApp();
                RestartGameDialog.RestartGameParams params = new RestartGameDialog.RestartGameParams();
                params.timeoutMillis = 10000;
                params.message = "重启游戏中...";
                DialogManager.getInstance().show(1007, params);
            }
        };
        DialogManager.getInstance().show(100001, config);
    }

    /**
     * Mirrors showRestartDialog but calls repairLogin, with its own prompt and progress message.
     */
    private void showRepairDialog() {
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.title = "提示";
        config.message = "确认修复登录？";
        config.cancelText = "取消";
        config.confirmText = "确定";
        config.showCloseButton = false;
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                CyScriptRunner.getInstance().repairLogin();
                RestartGameDialog.RestartGameParams params = new RestartGameDialog.RestartGameParams();
                params.timeoutMillis = 10000;
                params.message = "修复登录中...";
                DialogManager.getInstance().show(1007, params);
            }
        };
        DialogManager.getInstance().show(100001, config);
    }

    // Test menu, shown only in debug builds
    private void setupTestMenu() {
        // Each test button is wired only in debug mode; otherwise the whole test layout is hidden.
        if (AppFlags.debugMode) {
            findViewById(R.id.menu_layout_test_cy_layout).setVisibility(View.VISIBLE);

            findViewById(R.id.test_cy_uploadlog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first three test buttons close both dialogs and then call the runner's
                    // notify callbacks directly, without running a script.
                    close();
                    DialogManager.getInstance().closeDialog(120001);
                    CyScriptRunner.getInstance().notifyStarted();
                }
            });

            findViewById(R.id.test_cy_version).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    DialogManager.getInstance().closeDialog(120001);
                    CyScriptRunner.getInstance().notifyStopped();
                }
            });

            findViewById(R.id.test_cy_stop_guaji).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    DialogManager.getInstance().closeDialog(120001);
                    CyScriptRunner.getInstance().notifyFinished();
                }
            });

            findViewById(R.id.test_query_script).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CyScriptRunner.getInstance().scheduleQuery();
                }
            });

            findViewById(R.id.test_repair_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CyScriptRunner.getInstance().repairLogin();
                    RestartGameDialog.RestartGameParams params = new RestartGameDialog.RestartGameParams();
                    // The test repair path uses a 5000 ms progress timeout, shorter than the 10000
                    // ms of the confirmed repair.
                    params.timeoutMillis = 5000;
                    params.message = "修复登录中...";
                    DialogManager.getInstance().show(1007, params);
                }
            });
        } else {
            findViewById(R.id.menu_layout_test_cy_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBackKey() {
        super.onBackKey();
        // Back key closes only this menu, unlike the blank-area tap, which also closes 120001.
        close();
    }

    @Override
    public void onShow() {
        // Registration is paired with the unregister in onHide, so events reach this menu only
        // while it is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onHide() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScriptStatusEvent event) {
        // On a timed-out status request, the 120001 dialog is restored, everything is hidden and a
        // new query is scheduled.
        if (event.getRequestTimeOut()) {
            DialogManager.getInstance().restoreDialog(120001);
            DialogManager.getInstance().hideAll();
            CyScriptRunner.getInstance().scheduleQuery();
        } else {
            // Any non-timeout event refreshes the start/stop label.
            updateScriptButton();

            // Events from source 2 hide all dialogs. If the script is not running afterwards,
            // event 10003 is reported at once and the menu closes.
            if (event.getFrom() == 2) {
                DialogManager.getInstance().hideAll();
                if (!CyScriptRunner.getInstance().isScriptRunning()) {
                    DataReport.getInstance().newEvent().setImmediate().report(10003);
                    close();
                }
            }
        }
    }

    /**
     * Start/stop button follows isScriptRunning: a running script shows the stop text on red,
     * otherwise the select text on green.
     */
    private void updateScriptButton() {
        if (CyScriptRunner.getInstance().isScriptRunning()) {
            scriptChoiceText.setText(getString(R.string.script_stop));
            scriptChoiceText.setBackgroundResource(R.drawable.ccl_btn_red_selector);
        } else {
            scriptChoiceText.setText(getString(R.string.script_select));
            scriptChoiceText.setBackgroundResource(R.drawable.btn_green_selector);
        }
    }

    @Override
    public void onActivated(boolean isPortrait) {
        super.onActivated(isPortrait);
        DataReport.getInstance().onResume(getContext());
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        DataReport.getInstance().onPause(getContext());
    }

    public static class SelectDialogParams extends CommonDialogs.BaseDialogParams {
    }
}
