/*
 * Shows the machine order history as a paged list whose PagingView comes from
 * getCommonRecyclerView, with MyMachinePresenter as its data source. A clear button in the title
 * bar is visible only while the list has rows. After a confirm dialog it asks the presenter to
 * clear the history. Tapping a row opens that machine's detail screen. The static launch entry
 * point asks for a login first when no user is logged in.
 */
package com.veltevio.cloudmachine.dp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.base.BaseSingleRecyclerActivity;
import com.veltevio.cloudmachine.cz.MyMachineItemHolder;
import com.veltevio.cloudmachine.item.MyMachineItem;
import com.veltevio.cloudmachine.detail.MachineDetailActivity;
import com.veltevio.cloudmachine.decoration.DividerDecoration;
import com.veltevio.cloudmachine.pager.PagingView;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.log.Logger;

public class MyMachineActivity extends BaseSingleRecyclerActivity implements MyMachineContract.MyMachineView {
    /**
     * Tag for the Logger calls made from this screen.
     */
    private String logTag = "MyMachineActivity";
    private MyMachinePresenter presenter;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume asks both the adapter and the paging view to refresh. This is skipped while
        // no adapter exists yet.
        if (mView.getAdapter() != null) {
            mView.getAdapter().refresh();
            mView.refresh();
        }
    }

    @Override
    protected void beforeInitViews() {
        // presenter is created here because getCommonRecyclerView hands it to the PagingView
        // builder; if the list were built before this, the builder would receive null.
        presenter = new MyMachinePresenter(this);
        presenter.attachView(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title button id 0. It starts hidden, and the data observer in getCommonRecyclerView
        // shows it once rows exist.
        mTitleBar.addRightItem(TitleBar.ButtonType.TEXT, new TitleBar.TitleButton()
                .setText(getString(R.string.clear))
                .setId(0)
                .setTextColor(getResources().getColor(R.color.common_green))
                .setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearHistory();
                    }
                }));
        mTitleBar.hideRightContainer();
    }

    private void clearHistory() {
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        // The dialog closes only through its buttons, and only the confirm button has a listener,
        // which starts the clear.
        config.cancelable = false;
        config.message = AppContext.getContext().getString(R.string.clear_finished_game_tips);
        config.dismissOnTouchOutside = false;
        config.confirmText = AppContext.getContext().getString(R.string.common_ok);
        config.cancelText = AppContext.getContext().getString(R.string.common_cancel);
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearMachines();
            }
        };
        DialogManager.getInstance().show(100001, config);
    }

    @Override
    public PagingView getCommonRecyclerView() {
        ActivityBinder dataSource = new ActivityBinder();
        dataSource.bind(this);
        // Empty-state text given to the loading binder used by this list.
        dataSource.setEmptyText("暂无历史挂机信息");
        return new PagingView.Builder(this, this.presenter, MyMachineItemHolder.class)
                .setLoadingView(dataSource)
                .setEnabled(false)
                .setLoadMoreEnabled(false)
                .setBackgroundColor(getResources().getColor(R.color.common_list_background))
                .setLayoutManager(new LinearLayoutManager(this))
                .setItemDecoration(new DividerDecoration.Builder(this).build())
                .setDataObserver(new PagingView.SimpleDataObserver() {
                    @Override
                    public void onChanged(BaseRecyclerAdapter adapter) {
                        super.onChanged(adapter);
                        // Runs on each data change. Any rows show the clear button, while a null
                        // or empty adapter hides it, for example after a successful clear
                        // refreshes the list to zero rows.
                        if (adapter != null && adapter.getData().size() > 0) {
                            mTitleBar.showRightContainer();
                        } else {
                            mTitleBar.hideRightContainer();
                        }
                    }
                })
                .setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseRecyclerAdapter adapter, View itemView, int position) {
                        // Rows without info are only logged, not opened.
                        MyMachineItem data = (MyMachineItem) adapter.getItem(position);
                        if (data.getInfo() != null) {
                            MachineDetailActivity.startWithMyGame(MyMachineActivity.this, data.getInfo());
                        } else {
                            Logger.log(logTag, "MyMachineData.getGameInfo() = null");
                        }
                    }
                })
                .build();
    }

    @Override
    public String getTitleBarTitle() {
        return getString(R.string.my_machine);
    }

    public static void launch(final Context context) {
        // When no user is logged in, the screen opens only if the login callback reports code 0;
        // any other code leaves the caller where it was.
        if(!UserSession.isLoggedIn()){
            LoginManager.getInstance().login(new LoginCallback() {
                @Override
                public void onResult(int code, int subCode) {
                    if(code == 0){
                        openScreen(context);
                    }
                }
            });
        }else{
            openScreen(context);
        }
    }

    private static void openScreen(Context context){
        final Intent intent = new Intent(context, MyMachineActivity.class);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
