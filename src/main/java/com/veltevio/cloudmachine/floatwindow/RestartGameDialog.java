/*
 * Full-screen progress dialog shown while the game restarts or login is repaired. It displays the
 * given message and closes itself after `timeoutMillis`, unless it is hidden sooner.
 */
package com.veltevio.cloudmachine.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.common.cloudmachine.lib.R;

public class RestartGameDialog extends BaseDialog<RestartGameDialog.RestartGameParams> {

    /**
     * A static Handler is shared by every instance and bound to the looper of the thread that
     * loads the class.
     */
    private static final Handler handler = new Handler();
    private TextView loadingText;

    public RestartGameDialog(Context context, RestartGameParams params) {
        super(context, params);
        setContentView(R.layout.view_restart_game);

        loadingText = (TextView) findViewById(R.id.tv_loading);
        loadingText.setText(params.message);
    }

    @Override
    public void onShow() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay is read from `config`, which holds the RestartGameParams passed to the
                // constructor.
                close();
            }
        }, config.timeoutMillis);
    }

    @Override
    public void onHide() {
        // A null token removes every pending runnable on the shared handler, so the timed close
        // cannot fire after the dialog is hidden.
        handler.removeCallbacksAndMessages(null);
    }

    public static class RestartGameParams extends CommonDialogs.BaseDialogParams {
        /**
         * Defaults apply when a caller leaves the fields unset: 10 seconds and an empty message.
         */
        public long timeoutMillis = 10000;
        public String message = "";
    }
}
