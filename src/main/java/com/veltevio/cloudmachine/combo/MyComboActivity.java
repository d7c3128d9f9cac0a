/*
 * Shows the signed-in user's combos as a paged list on the base single-recycler activity, with
 * MyComboPresenter supplying pages and ComboAdapter rendering them. open() puts login in front of
 * starting the screen. The PagingView builder receives a header, a custom state view with a
 * QQ-group tip, an empty-state purchase link and a child-click listener for renew and add-machine
 * buttons. Each of these navigates to a web page through the router, and most also report an
 * analytics event. The activity is an EventBus subscriber from onCreate to onDestroy, so a
 * successful recharge event refreshes the list.
 */
package com.veltevio.cloudmachine.combo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.combo2.ComboAdapter;
import com.veltevio.cloudmachine.base.BaseSingleRecyclerActivity;
import com.veltevio.cloudmachine.compat.ColorUtils;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.decoration.DividerDecoration;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.model.ComboItem;
import com.veltevio.cloudmachine.module.common.CommonEvents;
import com.veltevio.cloudmachine.pager.PagingView;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.social.ContextChecker;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.loading.LoadingView;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ClipboardUtil;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.router_lib.Router;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * for:我的套餐界面
 */

public class MyComboActivity extends BaseSingleRecyclerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes after super.onCreate and is paired with unregister in onDestroy.
        // Without the unregister, the bus would keep a reference to the destroyed activity.
        EventBus.getDefault().register(this);
        // Adds a text button with id 0 on the right of the title bar. Tapping it opens the
        // add-machine web page and reports event 2100 with fromWhere "0", which tells it apart
        // from the in-list add-machine button that reports "1".
        mTitleBar.addRightItem(TitleBar.ButtonType.TEXT, new TitleBar.TitleButton()
                .setText(getString(R.string.add_machine))
                .setId(0)
                .setTextColor(getResources().getColor(R.color.common_green))
                .setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.build("web")
                                .withString("webview_url", AppConfig2.getAddMachineUrl())
                                .navigate(MyComboActivity.this);
                        DataReport.getInstance().newEvent().addExtra("fromWhere", "0").report(2100);
                    }
                }));
    }

    @Override
    public PagingView getCommonRecyclerView() {
        // bind runs the override in MyComboStateView, which finds the tip TextView and sets its
        // clickable text before the builder receives the view.
        ActivityBinder loadingView = new MyComboStateView();
        loadingView.bind(this);
        // The presenter fetches pages and ComboAdapter renders the ListItem rows. The header is
        // the fixed-height title view, the empty text is the purchase link, and rows are separated
        // by a divider of size 6. Child clicks reach the listener from createItemClickListener,
        // which is passed through setItemAnimator.
        return new PagingView.Builder(this, new MyComboPresenter(this), ComboAdapter.class)
                .setLayoutManager(new LinearLayoutManager(this))
                .setBackgroundColor(getResources().getColor(R.color.common_list_background))
                .addHeaderView(createTitleView())
                .setLoadingView(loadingView)
                .setEmptyText(createBuyHint())
                .setItemDecoration(new DividerDecoration.Builder(this).setDividerSize(6).build())
                .setItemAnimator(createItemClickListener())
                .build();
    }

    @Override
    public String getTitleBarTitle() {
        return getString(R.string.my_combo);
    }

    /**
     * Entry point for other screens. With no user logged in, it starts the login flow and opens
     * the screen only when the callback reports result 0, so any other result leaves the user
     * where they were. With a user logged in, it opens directly.
     */
    public static void open(final Context context) {
        if (!UserSession.isLoggedIn()) {
            LoginManager.getInstance().login(new LoginCallback() {
                @Override
                public void onResult(int result, int code) {
                    if (result == 0) {
                        launchActivity(context);
                    }
                }
            });
        } else {
            launchActivity(context);
        }
    }

    private static void launchActivity(Context context) {
        Intent starter = new Intent(context, MyComboActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context. An Activity context starts it in the current
        // task.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private View createTitleView() {
        // Inflated with a null parent, so the root's XML layout params are not applied. The
        // explicit params below give full width and a fixed height of 54dp converted to pixels.
        View header = LayoutInflater.from(this).inflate(R.layout.holder_my_combo_title, null, false);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 54.0F)));
        return header;
    }

    private BaseRecyclerAdapter.ItemAnimator createItemClickListener() {
        return new BaseRecyclerAdapter.ItemAnimator() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
                // Only the renew and add-new-machine child views are handled, so clicks on any
                // other child id do nothing.
                switch (view.getId()) {
                    case R.id.tv_renew:
                        // The row at position is read as a ComboItem. Its detail supplies the id
                        // and card number that build the renew URL, and the card number also
                        // appears in the web page title.
                        ComboItem comboItem = (ComboItem) adapter.getData().get(position);
                        int id = comboItem.getDetail().getId();
                        String cardNo = comboItem.getDetail().getCardNo();
                        Logger.log("MyComboActivity", "comboId : " + id);
                        Router.build("web")
                                .withString("webview_url", AppConfig2.getRenewUrl(id, cardNo))
                                .withString("webview_title","套餐续费："+"(卡号"+comboItem.getDetail().getCardNo()+")")
                                .navigate(MyComboActivity.this);
                        DataReport.getInstance().newEvent().report(2101);
                        break;
                    case R.id.tv_add_new_machine:
                        Router.build("web")
                                .withString("webview_url", AppConfig2.getAddMachineUrl())
                                .navigate(MyComboActivity.this);
                        DataReport.getInstance().newEvent().addExtra("fromWhere", "1").report(2100);
                        break;
                }
            }
        };
    }

    /**
     * Builds the empty-state text as a first line followed by a link-styled part. The span runs
     * from text1.length() to the end, so only text2 is clickable. For example, text1 is 8 chars
     * including the newline and the whole string is 12, so the span covers indexes 8 to 12.
     */
    private CharSequence createBuyHint() {
        String text1 = "还没有购买套餐\n";
        String text2 = "立即购买";
        SpannableString sp = new SpannableString(text1 + text2);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Router.build("web")
                        .withString("webview_url", AppConfig2.getAddMachineUrl())
                        .navigate(MyComboActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Green text with no underline replaces the default link style, and the colour is
                // resolved through mView's context.
                ds.setColor(ColorUtils.getColor(mView.getContext(), R.color.common_green));
                ds.setUnderlineText(false);
            }
        }, text1.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Delivered on the main thread because it touches the adapter. A null event is ignored and
     * only code 0 triggers a refresh, so any other code leaves the list as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeFinish(CommonEvents.RechargeResultEvent event) {
        if (event == null) {
            return;
        }
        if (event.getCode() == 0) {
            mView.getAdapter().refresh();
        }
    }

    /**
     * State view for the paged list. It uses its own layout, maps each paging state to a child
     * layout, and fills a tip line whose tail is a clickable QQ group number.
     */
    private static final class MyComboStateView extends ActivityBinder {

        public MyComboStateView() {
            setLayoutId(R.layout.view_state_my_combo);
        }

        @Override
        public LoadingView createLoadingView(Context context) {
            // Each call binds this same instance again, so the tip is looked up and filled for the
            // given context before the instance is returned as the LoadingView.
            return bind(context);
        }

        private TextView tipsView;
        /**
         * Read once from application resources when the instance is constructed, independent of
         * whichever context is bound later.
         */
        private String qqGroup = AppContext.getContext().getResources().getString(R.string.common_customer_servivce_qq_group);

        @Override
        public ActivityBinder bind(Context context) {
            // The lookup below reads the base-class view field, so it follows super.bind.
            ActivityBinder activityBinder = super.bind(context);
            tipsView = (TextView) view.findViewById(R.id.tv_my_combo_tips);
            // LinkMovementMethod routes taps to the ClickableSpan. Without it the group number
            // would be drawn styled but would ignore clicks.
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
            tipsView.setText(createServiceTip());
            return activityBinder;
        }

        @Override
        protected void bindStates() {
            // Pairs each paging state constant with a child layout, then runs the base-class setup
            // for the loading, failed, empty and no-network layouts.
            setStateView(STATE_FAILED, R.id.layout_load_filed);
            setStateView(STATE_LOADING, R.id.layout_loading);
            setStateView(STATE_EMPTY, R.id.layout_no_data);
            setStateView(STATE_NO_NET, R.id.layout_no_net);
            setStateView(STATE_NO_LOGIN, R.id.layout_no_login);
            setupLoading();
            setupFailed();
            setupEmpty();
            setupNoNet();
        }

        private CharSequence createServiceTip() {
            String text1 = "购卡用户如遇设备爆满加群联系客服"+"\n"+"QQ群号："+qqGroup;
            SpannableString ss = new SpannableString(text1);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With QQ installed the tap joins the group. Otherwise the group number is
                    // copied to the clipboard along with a notice text, so the user still has it.
                    if (ContextChecker.isQqInstalled(view.getContext())) {
                        ContextChecker.joinQqGroup(view.getContext(), qqGroup);
                    } else {
                        ClipboardUtil.copy(view.getContext(), qqGroup, "检测到你暂未安装QQ，已把QQ号码复制到黏贴板", false);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ColorUtils.getColor(view.getContext(), R.color.common_green));
                    ds.setUnderlineText(false);
                }
            }, "购卡用户如遇设备爆满加群联系客服\nQQ群号：".length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }
    }
}
