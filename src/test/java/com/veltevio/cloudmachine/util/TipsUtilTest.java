/*
 * Queues a ClearResponse on the scripted server for request 4011, with subtype 25 for tips and 33
 * for the activity popup. It then calls TipsUtil.requestTips or requestActivity and pumps until
 * the callback has run, after which it checks whether popup 2009 or 2010 is showing. A tip's type
 * picks its show rule, tried here for types 1 to 5, and a tip's last show time is stored in a
 * preference keyed by the user's uin and the tip id. setUp resets the shared state these rules
 * read: open screens, the activityShown flag and the framework clock.
 */
package com.veltevio.cloudmachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.dc.AllGameActivity;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;

/** The tips (4011 type 25) and activity popups (type 33): which one shows, and how often. */
@RunWith(RobolectricTestRunner.class)
public class TipsUtilTest {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private AppServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // no screen left open by an earlier test
        AppNavigator.closeAll();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A static flag that requestActivity reads; it is reset so each test starts as a fresh
        // run.
        TipsUtil.activityShown = false;
        // the framework's clock (DateUtils.isToday) reads the time the app reads
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        DialogManager.getInstance().hideAll();
    }

    /**
     * Jump type 2 makes the tip's button open AllGameActivity, as the first test checks.
     */
    private static ClearProtocol.TipInfo tip(long id, int type) {
        return ClearProtocol.TipInfo.newBuilder().setId(id).setType(type).setTitle("提示" + id)
                .setContent("新游戏上线").setButtonText("去看看").setJumpType(2).build();
    }

    /** Asks for the tips (the reply holds this one) after it was last shown at lastShown (null: never). */
    private boolean shows(ClearProtocol.TipInfo tip, Long lastShown) throws Exception {
        // Hides any earlier popup so isShowing reflects only this request.
        DialogManager.getInstance().hideAll();
        if (lastShown != null) {
            // The key must match the one TipsUtil uses, or the planted time would never be read.
            PreferenceHelper.putLong(String.format("KEY_TIPS_SHOW_TIME_%d_%d",
                    UserSession.getInstance().getUin(), tip.getId()), lastShown);
        }
        server.reply(4011, 25, ClearProtocol.ClearResponse.newBuilder()
                .setTipList(ClearProtocol.TipList.newBuilder().addTips(tip)).build());
        // An array so the lambda can set it; the wait ends when the callback has run, whether or
        // not a popup showed.
        final boolean[] answered = {false};
        TipsUtil.requestTips(msg -> answered[0] = true);
        StandIn.runUntil(() -> answered[0]);
        return DialogManager.getInstance().isShowing(2009);
    }

    @Test
    public void theTipShowsInItsPopupUntilItsShowCountIsUsedUp() throws Exception {
        // Type 3 with a maximum show count of 2: two requests show the tip and a third does not.
        ClearProtocol.TipInfo tip = tip(1, 3).toBuilder().setMaxShowCount(2).build();
        assertTrue(shows(tip, null));
        View popup = (View) DialogManager.getInstance().getCurrentDialog();
        assertEquals("提示1", ((TextView) popup.findViewById(R.id.tips_title)).getText().toString());
        // The OK button closes the popup and starts AllGameActivity from the activity built in
        // setUp.
        popup.findViewById(R.id.tips_ok).performClick();
        assertFalse(DialogManager.getInstance().isShowing(2009));
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllGameActivity.class.getName(), jump.getComponent().getClassName());

        assertTrue(shows(tip, null));
        // No time is planted, so this refusal comes from the show count alone.
        assertFalse(shows(tip, null));
    }

    @Test
    public void dailyTipsShowOnceADay() throws Exception {
        // A tip shown today is held back; one shown two days ago shows again.
        assertFalse(shows(tip(2, 1), System.currentTimeMillis()));
        assertTrue(shows(tip(2, 1), System.currentTimeMillis() - 2 * DAY));
    }

    @Test
    public void onceTipsShowOnlyOnce() throws Exception {
        assertTrue(shows(tip(3, 2), null));
        assertFalse(shows(tip(3, 2), null));
    }

    @Test
    public void weeklyTipsShowOnceAWeek() throws Exception {
        // A tip shown now is held back; one shown eight days ago shows again.
        assertFalse(shows(tip(4, 4), System.currentTimeMillis()));
        assertTrue(shows(tip(4, 4), System.currentTimeMillis() - 8 * DAY));
    }

    @Test
    public void threeDayTipsWaitMoreThanThreeDays() throws Exception {
        // Three days and an hour is not enough; four days is.
        assertFalse(shows(tip(5, 5), System.currentTimeMillis() - 3 * DAY - 3600 * 1000));
        assertTrue(shows(tip(5, 5), System.currentTimeMillis() - 4 * DAY));
    }

    @Test
    public void theActivityPopupShowsOnceARunAndItsPictureOpensItsPage() throws Exception {
        // Jump type 1 with a URL makes a tap on the picture open that page.
        ClearProtocol.TipInfo info = tip(6, 3).toBuilder().setJumpType(1).setUrl("http://yy.cloudapp.example/act.html").build();
        server.reply(4011, 33, ClearProtocol.ClearResponse.newBuilder()
                .setActivityInfo(ClearProtocol.ActivityInfo.newBuilder().addTip(info)).build());
        final int[] answered = {0};
        // The callback counts its calls, so the test can tell how many times it ran.
        TipsUtil.requestActivity(msg -> ++answered[0] > 0);
        StandIn.runUntil(() -> answered[0] == 1);
        assertTrue(DialogManager.getInstance().isShowing(2010));

        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.activity_img).performClick();
        assertFalse(DialogManager.getInstance().isShowing(2010));
        assertEquals("http://yy.cloudapp.example/act.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("webview_url"));

        // The popup has already shown in this run, so the callback is answered at once and the
        // server sees no second request.
        TipsUtil.requestActivity(msg -> ++answered[0] > 0);
        assertEquals(2, answered[0]);
        assertEquals(1, server.requests().size());
    }
}
