/*
 * Shows the signed-in user's notification list in a paged recycler screen, and is also the entry
 * point for opening it. actionStart makes the user log in first if needed, and actionStartInternal
 * builds and fires the intent. getCommonRecyclerView gives the base activity a PagingView built
 * around a NotificationPresenter and the NotificationAdapter class, so fetching and display run
 * through them. Each time the screen is created it posts a NotificationReadEvent and sends an
 * analytics report.
 */
package com.veltevio.cloudmachine.module.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.base.BaseSingleRecyclerActivity;
import com.veltevio.cloudmachine.data.NotificationContentData;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.module.common.CommonEvents;
import com.veltevio.cloudmachine.notificationadapter.NotificationAdapter;
import com.veltevio.cloudmachine.pager.PagingView;
import com.veltevio.cloudmachine.report.DataReport;

import org.greenrobot.eventbus.EventBus;

public class NotificationActivity extends BaseSingleRecyclerActivity {

    private static final String TAG = "NotificationActivity";

    @Override
    public String getTitleBarTitle() {
        return getString(R.string.settings_notification_center);
    }

    @Override
    public PagingView getCommonRecyclerView() {
        // The presenter receives this activity and loads the pages. The builder pairs it with the
        // adapter class, a vertical linear layout, the list background colour and the empty-list
        // text.
        return new PagingView.Builder(this, new NotificationPresenter(this), NotificationAdapter.class)
                .setBackgroundColor(getResources().getColor(R.color.common_list_background))
                .setLayoutManager(new LinearLayoutManager(this))
                .setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                        // The adapter data mixes date header items with content items, so only
                        // taps on content items go further and taps on headers are ignored.
                        if (adapter.getData().get(position) instanceof NotificationContentData) {
                            NotificationContentData data = (NotificationContentData) adapter
                                    .getData().get(position);
                            // Jump type 0 and every other value only log, so a tap never navigates
                            // anywhere.
                            switch (data.getJumpInfo().getJumpType()) {
                                case 0:
                                    Logger.log(TAG, "none jumpType");
                                    break;
                                default:
                                    Logger.log(TAG, "unknow jumpType");
                                    break;
                            }
                        }
                    }
                })
                .setEmptyText("暂无通知消息").build();
    }

    public static void actionStart(final Context context) {
        // With nobody logged in, the login flow runs first and the screen opens only when it
        // reports result 0. Any other result leaves the user where they were.
        if (!UserSession.isLoggedIn()) {
            //说明未登录
            LoginManager.getInstance().login(new LoginCallback() {
                @Override
                public void onResult(int result, int needBind) {
                    if (result == 0) {
                        actionStartInternal(context);
                    }
                }
            });
        } else {
            actionStartInternal(context);
        }
    }

    private static void actionStartInternal(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        // Starting an activity from a context that is not an Activity, such as an application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate also runs when the activity is recreated, so subscribers on the default bus get
        // this event, and report 1402 is sent, on every recreation as well as on first open.
        EventBus.getDefault().post(new CommonEvents.NotificationReadEvent());

        DataReport.getInstance()
                .newEvent()
                .report(1402);
    }
}
