/*
 * Shows every game in a three-column grid, paging its data through AllGamePresenter and drawing
 * each cell with MyMachineItemHolder. getCommonRecyclerView builds the PagingView with a loading
 * view, a data observer that appends a help footer, and an item click that opens the new-game
 * popup at the tapped icon. The footViewAdded field is the one piece of state shared across
 * observer calls. onCreate adds a guide button to the title bar. Each of these user actions also
 * sends a DataReport event.
 */
package com.veltevio.cloudmachine.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.base.BaseSingleRecyclerActivity;
import com.veltevio.cloudmachine.popup.OpenNewGameOrViewRecentPopup;
import com.veltevio.cloudmachine.cz.MyMachineItemHolder;
import com.veltevio.cloudmachine.item.AllGameItem;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.cloudmachine.pager.PagingView;
import com.veltevio.cloudmachine.decoration.GridSpacingDecoration;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;
import com.veltevio.router_lib.Router;

public class AllGameActivity extends BaseSingleRecyclerActivity {

    /**
     * Starting an activity from a context that is not an Activity, such as the application
     * context, requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AllGameActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public PagingView getCommonRecyclerView() {
        ActivityBinder binder = new ActivityBinder();
        binder.bind(this);

        // The builder pairs the presenter that fetches pages with the holder class that renders
        // them; the chained calls set the loading view, the observer, a 3-column grid with spacing
        // and the click handler before build creates the view.
        return new PagingView.Builder(this, new AllGamePresenter(), MyMachineItemHolder.class)
            .setLoadingView(binder)
            .setDataObserver(new PagingView.SimpleDataObserver() {

                @Override
                public void onChanged(BaseRecyclerAdapter adapter) {
                    super.onChanged(adapter);
                    // The tips footer is added only once, on the first data change
                    if (!footViewAdded) {
                        TextView view = (TextView) LayoutInflater.from(AllGameActivity.this)
                            .inflate(R.layout.item_all_game_no_game_i_wanted_tips_foot_view, null, false);
                        // The footer is inflated with a null parent, so its XML root layout params
                        // are dropped; it is given explicit ones here: full width and 48 dp
                        // converted to pixels for this screen's density.
                        view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(AllGameActivity.this, 48f)));
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the help page held in AppConfig2 with an empty third
                                // argument, then reports the tap.
                                SimpleWebViewActivity.start(AllGameActivity.this, AppConfig2.helpUrl, "");
                                DataReport.getInstance().newEvent().setImmediate().report(10002);
                            }
                        });
                        adapter.addFooterView(view);
                        footViewAdded = true;
                    }
                }
            })
            .setEnabled(false)
            .setLayoutManager(new GridLayoutManager(this, 3))
            .setItemDecoration(new GridSpacingDecoration())
            .setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                    // The presenter fills the adapter only with AllGameItem objects, so the cast
                    // holds for any tapped data cell.
                    AllGameItem item = (AllGameItem) adapter.getItem(position);
                    int[] location = new int[2];
                    // getLocationOnScreen writes the icon's top-left corner in screen pixels, x
                    // then y, and those two values become the popup's anchor.
                    view.findViewById(R.id.iv_all_game).getLocationOnScreen(location);
                    OpenNewGameOrViewRecentPopup.OpenNewGameParams openNewGameParams = new OpenNewGameOrViewRecentPopup.OpenNewGameParams();

                    openNewGameParams.anchorX = location[0];
                    openNewGameParams.anchorY = location[1];
                    openNewGameParams.fromWhere = 1;
                    openNewGameParams.appInfo = item.getInfo();
                    // A popup already open under the same id is dismissed first, so show always
                    // starts from a closed dialog for this id.
                    if (DialogManager.getInstance().isShowing(2007)) {
                        DialogManager.getInstance().dismiss(2007, true);
                    }
                    DialogManager.getInstance().show(2007, openNewGameParams);
                    // The report carries the same fromWhere value of 1 that was set on the popup
                    // params, plus the tapped game's name.
                    DataReport.getInstance().newEvent().addExtra("fromWhere", "1").addExtra("appName", item.getInfo().getName())
                        .report(1105);
                }
            })
            .build();
    }

    @Override
    public String getTitleBarTitle() {
        return getString(R.string.all_game);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds a right-hand text button with id 0 in the common green colour; tapping it navigates
        // the "web" route to a fixed guide page, then reports the tap with fromWhere 1.
        mTitleBar.addRightItem(TitleBar.ButtonType.TEXT,
            new TitleBar.TitleButton().setText(getString(R.string.main_guide)).setId(0).setTextColor(getResources().getColor(R.color.common_green))
                .setListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            Router.build("web")
                                .withString("webview_url", "http://dev.guide.example/scriptGuide.html?id=6124")
                                .navigate(AllGameActivity.this);
                        DataReport.getInstance().newEvent()
                            .addExtra("fromWhere", "1")
                            .report(1106);
                    }
                }));
    }

    /**
     * This stays true for the life of the activity once the footer is added, so a later onChanged,
     * for example after a reload, does not append a second footer.
     */
    private boolean footViewAdded = false;
}
