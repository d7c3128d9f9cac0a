/*
 * Main screen with a top bar for the user's avatar, nickname, balance and unread-notification dot,
 * above a list filled through MainPresenter. onCreate binds views and registers with EventBus,
 * LoginManager and CloudMachineUserManager, all of which onDestroy removes again. It then sets up
 * the presenter, list and clicks, draws the top bar and may forward an embedded intent. Login and
 * user-state callbacks redraw the top bar, recharge events refresh status or balance, and a
 * notification-read event hides the dot. Two back presses within two seconds upload reports and
 * end the process.
 */
package com.veltevio.cloudmachine.module.main;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltevio.cloudmachine.InitManager;
import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bf.LoadCallback;
import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.cache.CloudBalance;
import com.veltevio.cloudmachine.cache.CloudMachineUserManager;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.login.UserStateListener;
import com.veltevio.cloudmachine.mainpresenter.MainContract;
import com.veltevio.cloudmachine.mainpresenter.MainPresenter;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.module.common.CommonEvents;
import com.veltevio.cloudmachine.module.notification.NotificationActivity;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.settings2.UserInfoActivity;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.widget.UrlImageView;
import com.veltevio.router_lib.Router;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云机界面Activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        CloudMachineUserManager.UserStateListener, MainContract.MainModel, UserStateListener {

    @BindView(R.id.main_top_bar_icon)
    UrlImageView mMainTopBarIcon;
    @BindView(R.id.main_top_bar_nick_name)
    TextView mMainTopBarNickName;
    @BindView(R.id.main_top_bar_money)
    TextView mMainTopBarMoney;
    @BindView(R.id.main_top_bar_charge_icon)
    ImageView mMainTopBarChargeIcon;
    @BindView(R.id.main_recycler_view)
    RecyclerView mMainRecyclerView;
    @BindView(R.id.main_root_view)
    LinearLayout mMainRootView;
    @BindView(R.id.main_top_bar_remind)
    ImageView mMainRemindRedDot;

    private Unbinder unbinder;
    private MainContract.MainView presenter;
    private MainAdapter adapter;
    /**
     * Starts at 0, so the first back press always falls outside the two-second window.
     */
    private long lastBackPressTime = 0;
    /**
     * Set by setHasUnreadNotification; when true, a click on the avatar or nickname opens
     * notifications instead of user info.
     */
    private boolean hasNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding runs first because every later step in onCreate reads the bound view fields.
        unbinder = ButterKnife.bind(this);

        // 注册到事件总线
        EventBus.getDefault().register(this);
        // 登录管理监听
        LoginManager.getInstance().addListener(this);
        //用户信息监听
        CloudMachineUserManager.getInstance().addListener(this);

        // The presenter is created before the list because the adapter's load callback calls
        // presenter.loadMainList.
        initPresenter();
        initRecyclerView();
        bindClickListeners();
        refreshTopBar();

        InitManager.flushCache();
        handleIntentAction();
    }

    /**
     * 执行Intent中的行为
     */
    private void handleIntentAction() {
        // Forwards an Intent carried in the "INTENT_KEY_ACTIVITY" extra, but only when it resolves
        // to an activity inside this app's own package.
        if (null == getIntent() || !getIntent().hasExtra("INTENT_KEY_ACTIVITY")) {
            return;
        }
        Intent target = getIntent().getParcelableExtra("INTENT_KEY_ACTIVITY");
        if (target == null) {
            return;
        }
        ComponentName component = target.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return;
        }
        // Setting the resolved component makes the launch explicit, and clearing the four
        // URI-grant flags stops the forwarded intent from passing URI permissions on.
        target.setComponent(component);
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        startActivity(target);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        if (mMainTopBarIcon != null) {
            mMainTopBarIcon.setOval(true);
        }
        if (mMainRecyclerView != null) {
            mMainRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            adapter = new MainAdapter();
            adapter.setLoadMoreEnabled(true);
            ActivityBinder activityBinder = new ActivityBinder();
            activityBinder.bind(this);
            adapter.setLoadingView(activityBinder);
            // start and pageSize are ignored; the presenter decides what each load returns and
            // reports it through dataCallback.
            adapter.setLoadCallback(new LoadCallback<ListItem>() {
                @Override
                public void onLoad(int start, int pageSize, DataCallback dataCallback) {
                    presenter.loadMainList(dataCallback);
                }
            });
            mMainRecyclerView.setAdapter(adapter);
        }
    }

    private void initPresenter() {
        presenter = new MainPresenter();
        presenter.attachModel(this);
    }

    private void bindClickListeners() {
        if (mMainTopBarIcon != null) {
            mMainTopBarIcon.setOnClickListener(this);
        }
        if (mMainTopBarNickName != null) {
            mMainTopBarNickName.setOnClickListener(this);
        }
        if (mMainTopBarChargeIcon != null) {
            mMainTopBarChargeIcon.setOnClickListener(this);
        }
        if (mMainTopBarMoney != null) {
            mMainTopBarMoney.setOnClickListener(this);
        }
    }

    /**
     * The logged-out branch also hides the unread red dot. The logged-in branch leaves it to
     * setHasUnreadNotification.
     */
    private void refreshTopBar() {
        if (UserSession.isLoggedIn()) {
            mMainTopBarIcon.loadImageRes(UserSession.getUser().getAvatarUrl(), R.drawable.default_head);
            mMainTopBarNickName.setText(UserSession.getUser().getNickName());
            mMainTopBarMoney.setVisibility(View.VISIBLE);
            // The balance text fills the R.string.balance template with CloudBalance's display
            // text.
            mMainTopBarMoney.setText(getString(R.string.balance, CloudBalance.getInstance().getDisplayText()));
            mMainTopBarChargeIcon.setVisibility(View.VISIBLE);
        } else {
            mMainTopBarIcon.loadImageRes("", R.drawable.default_head);
            mMainTopBarNickName.setText(R.string.not_login);
            mMainTopBarMoney.setVisibility(View.GONE);
            mMainTopBarChargeIcon.setVisibility(View.GONE);
            mMainRemindRedDot.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        LoginManager.getInstance().removeListener(this);
        CloudMachineUserManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // Example: two presses 1,500 ms apart exit the app. Presses 2,500 ms apart show the toast
        // again and restart the window from the second press.
        if ((current - lastBackPressTime) < 2000) {
            // Reports are uploaded before System.exit ends the process, since nothing still held
            // in memory survives it.
            DataReport.getInstance().uploadNow();
            finish();
            System.exit(0);
        } else {
            lastBackPressTime = current;
            ToastUtil2.show(R.string.exit);
        }
    }

    @Override
    public BaseRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setHasUnreadNotification(boolean hasUnread) {
        hasNotification = hasUnread;
        if (hasUnread) {
            mMainRemindRedDot.setVisibility(View.VISIBLE);
        } else {
            mMainRemindRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserStateChange(int state) {
        // Only states 1 and 2 reload the list; every state redraws the top bar.
        if (state == 1 || state == 2) {
            if (adapter != null) {
                adapter.refresh();
            }
        }

        refreshTopBar();

        // 未读消息
        hasNotification = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_top_bar_icon:
            case R.id.main_top_bar_nick_name:
                // With the unread flag set, the first click opens notifications and clears the
                // flag, so the next click opens user info; event 1100 is reported either way.
                if (hasNotification) {
                    hasNotification = false;
                    NotificationActivity.actionStart(this);
                } else {
                    UserInfoActivity.start(this);
                }
                DataReport.getInstance().newEvent().report(1100);
                break;
            case R.id.main_top_bar_charge_icon:
            case R.id.main_top_bar_money:
                // Both charge views open the "web" route with the charges URL; event 1101 is
                // reported after navigation.
                Router.build("web")
                        .withString("webview_url", AppConfig2.getChargesUrl())
                        .navigate(this);
                DataReport.getInstance().newEvent().report(1101);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Of LoginManager's states, only state 1 redraws the top bar.
        if (state == 1)
            refreshTopBar();
    }

    /**
     * 充值（显示loading）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeFinish(CommonEvents.RechargeEvent event) {
        presenter.refreshHangingStatus();

    }

    /**
     * 充值完成（刷新个人用户余额）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeFinish(CommonEvents.RechargeResultEvent event) {
        // Only a result code of 0 requests a fresh balance; any other code, and a null event, are
        // ignored.
        if (event != null && event.getCode() == 0) {
            CloudMachineUserManager.getInstance().requestBalance();
        }
    }

    /**
     * 未读消息-已读（刷新未读消息的红点）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificaionRead(CommonEvents.NotificationReadEvent event) {
        // Clears both the flag and the red dot.
        setHasUnreadNotification(false);
    }

}
