/*
 * Starts MainActivity for a logged-in user against an AppServer scripted in setUp: running orders,
 * a game list with one banner and seven games, a notice state and a balance of 12. It then waits
 * until the balance is fetched and the list holds more than two rows. The tests read the visible
 * texts, watch how a failed reload of the game list and a later answered one change the rows, tap
 * a banner, and drive the banner pager's automatic advance with touches and idled time. tearDown
 * logs out and closes every screen that AppStart opened.
 */
package com.veltevio.cloudmachine.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.veltevio.cloudmachine.AppStart;
import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.cache.CloudBalance;
import com.veltevio.cloudmachine.home.BannerHolder;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.mainlist.GameListItem;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.BannerProto;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.proto.NotificationResponseProto;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.AppServer;

/** The home screen of a logged-in user, built from the server's orders, games, banners and notices. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppServer server;
    private MainActivity home;
    /**
     * Kept so a test can queue the same game list answer again after a failing one.
     */
    private MyGameRecord.MyMachineResponse games;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // CloudBalance is a singleton; resetting it makes isFetched below wait for this test's
        // answer and not an earlier test's.
        CloudBalance.getInstance().reset();
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(42).setToken("key-42")
                .setNickName("小明").build(), "alice");
        // One minute ago in seconds since the epoch; the order given this stop time is left out of
        // the running games.
        long past = System.currentTimeMillis() / 1000 - 60;
        server.reply(4010, 3, MyGameRecord.MyMachineResponse.newBuilder().setOrderList(MyGameRecord.OrderList.newBuilder()
                .addOrders(order("王者荣耀", 0)).addOrders(order("原神", 0)).addOrders(order("王者荣耀", 0))
                .addOrders(order("和平精英", past))).build());
        MyGameRecord.MyGameList.Builder gameList = MyGameRecord.MyGameList.newBuilder()
                .addBanner(BannerProto.BannerInfo.newBuilder().setBannerId(1));
        for (int i = 1; i <= 7; i++) {
            gameList.addGame(ComboProto.GameItem.newBuilder().setName("游戏" + i));
        }
        games = MyGameRecord.MyMachineResponse.newBuilder().setMyGameList(gameList).build();
        server.reply(4010, 5, games);
        server.reply(4100, 3, NotificationResponseProto.NotificationRes.newBuilder()
                .setState(NotificationResponseProto.NotificationState.newBuilder().setStatus(1)).build());
        server.reply(4044, 1, OrderData.BalanceResponse.newBuilder()
                .setBalanceInfo(OrderData.BalanceInfo.newBuilder().setAmount(12)).build());
        home = (MainActivity) AppStart.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The wait ends only when both the balance and more than two list rows are present, so
        // each test starts from a settled screen.
        StandIn.runUntil(() -> CloudBalance.getInstance().isFetched() && list().getAdapter().getItemCount() > 2);
    }

    @After
    public void tearDown() {
        UserSession.logout();
        AppStart.closeAll();
    }

    /**
     * Every order has status 2; only the game name and the stop time differ between them.
     */
    private static MyGameRecord.MyGameOrder order(String game, long stopTime) {
        return MyGameRecord.MyGameOrder.newBuilder().setStatus(2).setStopTime(stopTime)
                .setGame(ComboProto.GameItem.newBuilder().setName(game)).build();
    }

    private RecyclerView list() {
        return home.findViewById(R.id.main_recycler_view);
    }

    @Test
    public void listShowsTheRunningGamesTheEntrancesAndSixGames() throws Exception {
        List<String> texts = AppStart.visibleTexts(home);
        // Duplicate running games are joined with a count, so two 王者荣耀 orders show as 王者荣耀(2)
        // beside 原神, while 和平精英, whose stop time has passed, is missing; the balance of 12 shows
        // with two decimals.
        assertEquals("[小明, 余额：12.00, 正在挂机:王者荣耀(2),原神, 我的云机, 全部游戏, 我的套餐, 充值, 热门游戏, 更多]",
                texts.toString());
        // the notices' state is asked beside the game list, so its answer may come after the list's
        assertTrue("unread notices", StandIn.runUntil(() -> home.findViewById(R.id.main_top_bar_remind).getVisibility() == View.VISIBLE));
        // Scrolling to the last row makes the list bind the games grid, which holds six of the
        // seven games given.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = home.findViewById(R.id.main_games_grid);
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    @Test
    public void aReloadThatFailsIsAskedOnceAndTheNextAnsweredReloadShowsEachRowOnce() throws Exception {
        int rows = list().getAdapter().getItemCount();
        long asked = gameListAsked();
        // The next game list request is answered with status 503.
        server.replyStatus(4010, 5, 503);
        LoginManager.getInstance().notifyUserState(1); // a login reloads the list
        // The failed reload is asked exactly once, and the count must not rise after settle lets
        // the answer and any follow-up requests run, so a failure is not retried.
        assertTrue(StandIn.runUntil(() -> gameListAsked() == asked + 1));
        StandIn.settle(); // with its answer, and the top bar's requests the login asked
        assertEquals(asked + 1, gameListAsked());
        // Once the list is answered again it must have as many rows as before, so a reload
        // replaces the rows and does not add a second copy.
        server.reply(4010, 5, games);
        LoginManager.getInstance().notifyUserState(1);
        assertTrue(StandIn.runUntil(() -> gameListAsked() == asked + 2));
        StandIn.settle();
        assertEquals(rows, list().getAdapter().getItemCount());
    }

    private long gameListAsked() {
        // Counts recorded requests with command 4010 and type 5, the pair that setUp answers with
        // the game list.
        return server.requests().stream().filter(request -> request.command == 4010 && request.type == 5).count();
    }

    @Test
    public void bannerOfAnUnsupportedTypeToasts() {
        // The first row's banner was built with only an id, and tapping its image shows a toast
        // saying the jump is not supported.
        list().getChildAt(0).findViewById(R.id.view_pager).findViewById(R.id.image).performClick();
        assertEquals("不支持的跳转！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannersAdvanceAgainWhenAHeldFingerLetsGoAndAnEmptyItemKeepsThem() {
        BannerHolder holder = (BannerHolder) list().findViewHolderForAdapterPosition(0);
        ViewPager pager = holder.itemView.findViewById(R.id.view_pager);
        // Two banners are bound so the pager has a page to advance to.
        holder.bind(new GameListItem().setGames(Arrays.asList(BannerProto.BannerInfo.newBuilder().setBannerId(1).build(),
                BannerProto.BannerInfo.newBuilder().setBannerId(2).build())));
        int first = pager.getCurrentItem();
        // While a finger is down the pager keeps its page through five seconds; after ACTION_UP
        // the same five seconds move it on by one page.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(first, pager.getCurrentItem());
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(first + 1, pager.getCurrentItem());

        // Binding an item with no games keeps the banners already shown, and after a layout pass
        // the pager still advances, to first + 2.
        holder.bind(new GameListItem());
        pager.requestLayout();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(first + 2, pager.getCurrentItem());
    }
}
