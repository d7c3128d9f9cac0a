/*
 * Shows a small floating menu next to an anchor point with two actions. One opens the channel
 * selection screen for the given game; the other opens the user's machine list. Both close the
 * popup first and then report an analytics event, 1110 or 1111, tagged with fromWhere and the game
 * name. The menu is placed beside the anchor, and a tap on the blank area closes it.
 */
package com.veltevio.cloudmachine.popup;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.dd.ChannelSelectActivity;
import com.veltevio.cloudmachine.item.AllGameItem;
import com.veltevio.cloudmachine.dialog.CommonDialogs.BaseDialogParams;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.dp.MyMachineActivity;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.DensityUtils;

public class OpenNewGameOrViewRecentPopup extends BaseDialog<OpenNewGameOrViewRecentPopup.OpenNewGameParams> {
    private TextView openNewGameView;

    private TextView viewRecentView;

    private View blankView;

    private LinearLayout rootLayout;

    private ComboProto.GameItem appInfo;


    public OpenNewGameOrViewRecentPopup(Context context, final OpenNewGameParams params) {
        super(context, params);
        setContentView(R.layout.view_open_new_game_or_view_recent);
        openNewGameView = (TextView) findViewById(R.id.tv_open_new_game);
        viewRecentView = (TextView) findViewById(R.id.tv_view_recent);
        blankView = findViewById(R.id.layout_blank);
        // Copied from the params held by the base class, so appInfo may be null when the caller
        // supplied no game.
        appInfo = config.appInfo;
        openNewGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (appInfo != null) {
                    // The screen is started from the activity held by DialogManager, not from this
                    // popup's own context.
                    ChannelSelectActivity.start((Context) DialogManager.getInstance().getActivityRef().get(), new AllGameItem(appInfo));
                }
                // Reported whether or not appInfo was present; a missing game is logged with an
                // empty name.
                DataReport.getInstance().newEvent().addExtra("fromWhere", "" + params.fromWhere)
                        .addExtra("appName", appInfo != null ? appInfo.getName() : "").report(1110);
            }
        });
        viewRecentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                MyMachineActivity.launch((Context) DialogManager.getInstance().getActivityRef().get());
                DataReport.getInstance().newEvent().addExtra("fromWhere", "" + params.fromWhere)
                        .addExtra("appName", appInfo != null ? appInfo.getName() : "").report(1111);
            }
        });
        rootLayout = (LinearLayout) findViewById(R.id.root);
        // Places the menu on the side of the anchor that has room. With a 1080 px screen, w3 is
        // 360 and the threshold is 720. An anchorX of 800 shifts left by 34 dp, which is 102 px at
        // density 3, giving 698. An anchorX of 500 shifts right by 36 dp, or 108 px, giving 608.
        int w3 = DensityUtils.getScreenWidth() / 3;
        int y = config.anchorY;
        int x = config.anchorX;
        if (x > w3 * 2) {
            x -= DensityUtils.dipToPx(getContext(), 34.0F);
        } else {
            x += DensityUtils.dipToPx(getContext(), 36.0F);
        }
        rootLayout.setX(x);
        // The vertical position is the anchor's y with no offset or clamping.
        rootLayout.setY(y);
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onHide() {
    }

    @Override
    public void initWindowParams() {
        // Builds a new params object instead of changing an existing one; the type is assigned
        // twice with the same value.
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = 2003;
        windowParams.flags = 16777216;
        windowParams.type = 2003;
        windowParams.format = 1;
        windowParams.width = -1;
        windowParams.height = -1;
    }

    @Override
    public void onShow() {
    }

    @Override
    protected void onHomeKey() {
        close();
    }

    @Override
    protected void onBackKey() {
        close();
    }

    /**
     * Carries the anchor coordinates in pixels, the game to open, and fromWhere, which is only
     * passed through to the analytics events.
     */
    public static class OpenNewGameParams extends BaseDialogParams {
        public int fromWhere;

        public int anchorX;
        public int anchorY;

        public ComboProto.GameItem appInfo;
    }

}
