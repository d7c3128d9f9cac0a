package com.veltevio.cloudmachine;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.widget.GameInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.AppServer;

/**
 * The app's start as a user starts it (README, "Start the app"): behind FlamingoApp, created from the
 * manifest, the launcher activity the manifest names opens with the stand-in server running and the
 * server setting pointed at it, 3 s of the app's time pass, and the screen it reaches is printed.
 * Run alone: mvn -q test -Dtest=AppStart. The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    @Test
    public void start() throws Exception {
        StandIn.start();
        Activity screen = launch(true);
        for (int i = 0; i < 100; i++) { // the screen's own requests
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("\n" + screen.getClass().getSimpleName() + ": " + visibleTexts(screen) + "\n");
    }

    /**
     * Opens the launcher activity (with the asked permissions granted or not) and lets its 3 s pass;
     * the launcher activity itself.
     */
    public static Activity launch(boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launcher);
        if (granted) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return next(splash);
        }
        return splash;
    }

    /** Pages the guide to its last page and enters the app; the screen that opens (home). */
    public static Activity passGuide(Activity guide) throws Exception {
        ViewPager pages = guide.findViewById(R.id.vp_guide);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pages.getChildCount(); i++) {
            View enter = pages.getChildAt(i).findViewById(R.id.tv_guide_enter_app);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        return next(guide);
    }

    /**
     * A new user's way from the app's start into a cloud machine: past the guide to home, 我的云机,
     * which asks a login (alice, let in by the server), the user's one order, 进入云机 and its
     * mobile-data prompt. The server answers the enter request with this reply; the screen it opens.
     */
    public static Activity enterMachine(AppServer server, ClearProtocol.EnterCloudResponse enter) throws Exception {
        server.reply(3100, 10, AccountProto.AccountResponse.newBuilder()
                .setUserInfo(AccountProto.UserProfile.newBuilder().setToken("salt-1")).build());
        server.reply(3100, 11, AccountProto.AccountResponse.newBuilder()
                .setUserInfo(AccountProto.UserProfile.newBuilder().setUid(42).setToken("key-42")).build());
        server.reply(3100, 14, AccountProto.AccountResponse.newBuilder().setType(14)
                .setCloudInfo(AccountProto.CloudInfo.getDefaultInstance()).build());
        server.reply(4010, 5, MyGameRecord.MyMachineResponse.newBuilder().setMyGameList(MyGameRecord.MyGameList.getDefaultInstance()).build());
        server.reply(4010, 3, MyGameRecord.MyMachineResponse.newBuilder().setOrderList(MyGameRecord.OrderList.newBuilder()
                .addOrders(MyGameRecord.MyGameOrder.newBuilder().setOrderId(enter.getOrderId()).setStatus(2)
                        .setGame(ComboProto.GameItem.newBuilder().setName("王者荣耀").addChannel(ComboProto.ChannelItem.newBuilder()
                                .setChannelId(7).setName("官方").setPackageName("com.tencent.tmgp.sgame"))))).build());
        server.reply(4011, 1, ClearProtocol.ClearResponse.newBuilder()
                .setEnterCloudResult(ClearProtocol.EnterCloudResult.newBuilder().setEnterCloudResponse(enter)).build());

        Activity home = passGuide(launch(true));
        StandIn.runUntil(() -> home.findViewById(R.id.main_my_cloud_game) != null);
        home.findViewById(R.id.main_my_cloud_game).performClick();
        Activity login = next(home);
        ((GameInputView) login.findViewById(R.id.activity_login_input_user_id)).setText("alice");
        ((GameInputView) login.findViewById(R.id.activity_login_input_password)).setText("secret1");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        StandIn.runUntil(login::isFinishing);
        Activity machines = next(login);
        RecyclerView orders = findList(machines.findViewById(R.id.layout_content));
        StandIn.runUntil(() -> ((BaseRecyclerAdapter<?, ?>) orders.getAdapter()).getData().size() == 1);
        orders.measure(0, 0);
        orders.layout(0, 0, 1080, 1920);
        orders.getChildAt(0).performClick();
        Activity detail = next(machines);
        detail.findViewById(R.id.tv_enter_machine).performClick();
        StandIn.clickDialog(R.id.common_dialog_btn_pos);
        StandIn.runUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        return next(detail);
    }

    /** The screen the activity opened last (started as the system would start it), or null. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** Opens the screen the intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /**
     * Closes the screens opened here, as the system does when the app ends (they stop listening),
     * once the replies they still wait for have reached them.
     */
    public static void closeAll() {
        StandIn.settle();
        for (ActivityController<? extends Activity> screen : OPENED) {
            screen.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** The texts the screen shows: the TextViews on screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first list (RecyclerView) in the view's tree, or null. */
    public static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
