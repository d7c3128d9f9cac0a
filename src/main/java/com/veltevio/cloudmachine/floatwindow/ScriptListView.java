/*
 * Script picker dialog: fetches the user's scripts from ScriptApi and lists them in a
 * RecyclerView, and a StatusView shows the loading, empty or error state. Tapping a script saves
 * its id, asks CyScriptRunner to run it and shows a loading dialog. A 3-second fallback on the
 * main-thread handler hides everything if no status arrives first. ScriptStatusEvent posts,
 * received only between onShow and onHide, cancel that fallback and decide which dialogs return.
 * onHide unregisters, dismisses the loading dialog and clears the handler, so nothing fires once
 * hidden.
 */
package com.veltevio.cloudmachine.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltevio.cloudmachine.proto.ScriptListProto;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.cloudline.ConfigHolder;
import com.veltevio.cloudmachine.cloudline.CyScriptRunner;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.status.OnStatusClickListener;
import com.veltevio.cloudmachine.status.SpacingDecoration;
import com.veltevio.cloudmachine.status.StatusView;
import com.veltevio.cloudmachine.script.ScriptStatusEvent;
import com.veltevio.cloudmachine.api.ScriptApi;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.scriptlist.ScriptListAdapter;
import com.veltevio.common.cloudmachine.lib.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScriptListView extends BaseDialog {
    private LinearLayout rootLayout;
    private RecyclerView recyclerView;
    private ScriptListAdapter scriptAdapter;
    private StatusView statusView;
    private ImageView closeButton;
    /**
     * Main-looper handler used only for the script-start fallback; the timeout and source-1 event
     * branches and onHide clear it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ScriptListView(Context context) {
        super(context);
        setContentView(R.layout.view_script_list);
        initViews();
        // Runs after initViews so rootLayout is set and the first size matches the current
        // orientation.
        onLayoutChanged();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.view_script_list_root);
        recyclerView = (RecyclerView) findViewById(R.id.view_script_list_recycler);
        statusView = (StatusView) findViewById(R.id.view_script_status_view);
        closeButton = (ImageView) findViewById(R.id.view_script_list_close);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SpacingDecoration(context));

        scriptAdapter = new ScriptListAdapter(context);
        scriptAdapter.setOnScriptClickListener(new ScriptListAdapter.OnScriptClickListener() {
            @Override
            public void onScriptClick(int scriptId) {
                // Saved so that a later status event can report which script was started, since
                // the event itself does not carry the id.
                PreferenceHelper.putInt("LAST_RUN_SCRIPT_ID", scriptId);
                CyScriptRunner.getInstance().runScript(scriptId);
                CommonDialogs.LoadingDialogConfig config = new CommonDialogs.LoadingDialogConfig();
                config.cancelable = true;
                config.message = "初始化脚本…";
                DialogManager.getInstance().show(100002, config);

                // Fallback in case no script status event arrives
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the loading dialog and hides the float view if the event
                        // branches in onEventMainThread have not already cleared this runnable.
                        DialogManager.getInstance().dismissLoading();
                        DialogManager.getInstance().hideFloatView();
                    }
                }, 3000);

                DataReport.getInstance().newEvent()
                        .addExtra("scriptId", String.valueOf(scriptId))
                        .report(1902);
            }
        });

        recyclerView.setAdapter(scriptAdapter);
        statusView.setOnStausClickListener(new OnStatusClickListener() {
            @Override
            public void onStatusClick(int status) {
                // Only statuses 2 (request failed) and 3 (empty list) retry the fetch on tap.
                if (status == 3 || status == 2) {
                    loadScripts();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataReport.getInstance().newEvent().report(1904);
                close();
                DialogManager.getInstance().closeDialog(120001);
            }
        });
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the outer layout closes only this dialog, while the close button and
                // back key also close 120001.
                close();
            }
        });
    }

    @Override
    public void onShow() {
        loadScripts();
        DataReport.getInstance().onResume(getContext());
        EventBus.getDefault().register(this);
    }

    private void loadScripts() {
        // The list hides and status 1 shows until the request answers; every later path sets the
        // status again.
        recyclerView.setVisibility(View.GONE);
        statusView.setStatus(1);
        // Asks for entries from offset 0, count 15, with the session uin and the current line's
        // token. A false return means no request was sent, and the block at the end shows status
        // 2.
        if (!ScriptApi.queryScripts(0, 15, UserSession.getInstance().getUin(), ConfigHolder.getInstance().getLine().token, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                ScriptListProto.ScriptCounts counts = ((ScriptListProto.ScriptListBody) response.data).getCounts();
                // Two zero counts mean an empty result and show status 3.
                if (counts.getPrivateCount() == 0 && counts.getPublicCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    statusView.setStatus(3);
                } else {
                    // Private scripts are preferred: when any exist, only they are listed, and
                    // public scripts are used only when there are no private ones.
                    if (counts.getPrivateCount() > 0) {
                        scriptAdapter.setScripts(counts.getPrivateScriptsList());
                    } else if (counts.getPublicCount() > 0) {
                        scriptAdapter.setScripts(counts.getPublicScriptsList());
                    }
                    scriptAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    statusView.setStatus(0);
                }
            }

            @Override
            public void onFailure(Response status) {
                recyclerView.setVisibility(View.GONE);
                statusView.setStatus(2);
            }

            @Override
            public void onProgress(int total, int completed) {
            }
        })) {
            recyclerView.setVisibility(View.GONE);
            statusView.setStatus(2);
        }
    }

    @Override
    public void onLayoutChanged() {
        // Called from the constructor and on layout changes; the null check skips the work if
        // views are not bound yet.
        if (rootLayout != null) {
            // The cast requires rootLayout's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            // Landscape uses fixed dimension sizes with no margins, and portrait fills the parent
            // inside the portrait margins.
            if (ComponentManager.getInstance().getOrientation().isLandscape()) {
                params.width = getResources().getDimensionPixelSize(R.dimen.script_list_width_land);
                params.height = getResources().getDimensionPixelSize(R.dimen.script_list_height_land);
                params.setMargins(0, 0, 0, 0);
            } else {
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.setMargins(
                        getResources().getDimensionPixelSize(R.dimen.script_list_margin_left_port),
                        getResources().getDimensionPixelSize(R.dimen.script_list_margin_top_port),
                        getResources().getDimensionPixelSize(R.dimen.script_list_margin_right_port),
                        getResources().getDimensionPixelSize(R.dimen.script_list_margin_bottom_port)
                );
            }
        }
    }

    @Override
    public void onHide() {
        // Unregistering here matches the register in onShow. Clearing the handler and the loading
        // dialog stops a pending fallback from acting on a hidden list.
        EventBus.getDefault().unregister(this);
        DataReport.getInstance().onPause(getContext());
        DialogManager.getInstance().dismissLoading();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivated(boolean isPortrait) {
        super.onActivated(isPortrait);
        DataReport.getInstance().onResume(getContext());
    }

    @Override
    protected void onBackKey() {
        super.onBackKey();
        close();
        DialogManager.getInstance().closeDialog(120001);
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        DataReport.getInstance().onPause(getContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScriptStatusEvent event) {
        // On a timed-out status request, the pending fallback is cancelled, the 120001 dialog
        // returns, everything is hidden and a new query is scheduled.
        if (event.getRequestTimeOut()) {
            handler.removeCallbacksAndMessages(null);
            DialogManager.getInstance().restoreDialog(120001);
            DialogManager.getInstance().hideAll();
            CyScriptRunner.getInstance().scheduleQuery();
        } else if (event.getFrom() == 1) {
            DialogManager.getInstance().dismissLoading();
            handler.removeCallbacksAndMessages(null);
            DialogManager.getInstance().hideAll();
            if (event.getRunning()) {
                DialogManager.getInstance().restoreDialog(120001);
                DataReport.getInstance().newEvent()
                        .addExtra("scriptId", String.valueOf(PreferenceHelper.getInt("LAST_RUN_SCRIPT_ID", 0)))
                        .report(1903);
            }
        } else if (event.getRunning()) {
            Logger.log("ScriptListView", "出现了不正常状态，脚本正在运行中，但是，这个ScriptListView还是显示出来了");
        }
    }
}
