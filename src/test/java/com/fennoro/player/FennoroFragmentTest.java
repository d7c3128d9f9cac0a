/*
 * Drives a FennoroFragment in a Robolectric activity against a local StandInCard and checks what
 * reaches the card and what the listener hears. startSession builds the activity, has AppPlayer
 * produce the fragment's arguments and attaches the fragment. waitFor pumps the main looper until
 * a condition holds, and endSession tears the activity down. The card records signalling messages,
 * raw input bytes and commands, which the tests compare exactly.
 */
package com.fennoro.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennoro.util.Network;
import com.fennoro.util.RunParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.SurfaceViewRenderer;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ServerHost;
import standin.StandInCard;

/** The player as PlayActivity starts it (WebRTC, env 0), against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class FennoroFragmentTest {
    /**
     * These lists are written from listener callbacks and read on the test thread, so
     * copy-on-write lists avoid concurrent modification while waitFor polls them.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<String>();
    private final List<Integer> exits = new CopyOnWriteArrayList<Integer>();
    private final FennoroFragment.FennoroListener listener = new FennoroFragment.FennoroListener() {
        @Override
        public void fennoroExitCode(int exitCode, String msg, double lostRate, int replyCode) {
            exits.add(exitCode);
        }

        @Override
        public void fennoroRunStatus(int status, String msg) {
            statuses.add(status + " " + msg);
        }
    };
    private StandInCard card;
    private ActivityController<Activity> controller;
    private FennoroFragment fragment;

    @After
    public void tearDown() throws Exception {
        // endSession does nothing when the test already ended its session. The property and
        // listener are reset so the next test starts clean.
        endSession();
        System.clearProperty(ServerHost.PROPERTY);
        RunParams.setFennoroListener(null);
    }

    @Test
    public void sessionReachesPlayingThroughTheCardsSignalling() throws Exception {
        startSession("127.0.0.1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statuses.contains("1301 开始播放");
            }
        });
        // By the time status 1301 arrives, both 1302 steps must already be recorded; only their
        // message text tells them apart.
        assertTrue(statuses.toString(), statuses.contains("1302 登录成功") && statuses.contains("1302 建立通信"));
        // Signal 0 is the player's join. Signal 1 is its answer to the card's socket, a
        // receive-only video description.
        assertTrue(card.signals.get(0), card.signals.get(0).contains("\"eventName\":\"__join\""));
        String answer = card.signals.get(1);
        assertTrue(answer, answer.contains("\"eventName\":\"__answer\"") && answer.contains("\"socketId\":\"card-1\"")
                && answer.contains("m=video 9 UDP\\/TLS\\/RTP\\/SAVPF 96") && answer.contains("a=recvonly"));
        assertTrue(exits.toString(), exits.isEmpty());
    }

    @Test
    public void touchReachesTheCardsInputChannelAsStuPackets() throws Exception {
        startSession("127.0.0.1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first 20 bytes are what the card receives before any touch. The renderer
                // must also be laid out, so that its centre is a real point.
                return card.input().length >= 20 && renderer() != null && renderer().getWidth() > 0;
            }
        });
        View view = renderer();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return card.input().length >= 20 + 140;
            }
        });
        byte[] input = card.input();
        assertEquals("heartbeat request flag", 0x7e, input[16]);
        // a first touch: x, y (scaled to 1280x720), pressure 200, tracking id, sync, BTN_TOUCH down
        ByteBuffer down = ByteBuffer.allocate(140);
        // Each record is 20 bytes: 8 zero bytes, a short type, a short code and an int value. Six
        // records fill 120 of the 140 bytes and leave the last 20 zero. The view's centre maps to
        // 640 and 360, half of 1280 and 720.
        record(down, 0, 3, 53, 640);
        record(down, 20, 3, 54, 360);
        record(down, 40, 3, 58, 200);
        record(down, 60, 3, 57, 0);
        record(down, 80, 0, 2, 0);
        record(down, 100, 1, 330, 1);
        // The touch packet follows the first 20 bytes, so input[20..160) must match it byte for
        // byte.
        assertArrayEquals(down.array(), Arrays.copyOfRange(input, 20, 160));
    }

    @Test
    public void scriptCommandGoesToTheCardsCommandPortOfTheSession() throws Exception {
        startSession("127.0.0.1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return card.input().length >= 20;
            }
        });
        final List<Integer> replies = new CopyOnWriteArrayList<Integer>();
        Network.sendCmdToFennoro("am broadcast -a x --es cmd upload_log", new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                replies.add(msg.what);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !replies.isEmpty() && !card.commands.isEmpty();
            }
        });
        // The main-looper handler got exactly one reply, with what 10, and the card's command port
        // got the script text unchanged.
        assertEquals(Arrays.asList(10), replies);
        assertEquals(Arrays.asList("am broadcast -a x --es cmd upload_log"), card.commands);
    }

    @Test
    public void userExitKeepsTheServerAddressUnlessNoFramesCameFor5Seconds() throws Exception {
        startSession("localhost");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statuses.contains("1301 开始播放");
            }
        });
        assertEquals(0, Network.getResolveDns());
        fragment.exitSdk();
        // A user exit reports 1004 once.
        assertEquals(Arrays.asList(1004), exits);
        controller.pause().resume(); // coming back to the ended session reports no second exit
        assertEquals(Arrays.asList(1004), exits);
        endSession();
        statuses.clear(); // the second session's own start is waited for

        startSession("localhost");
        assertEquals("address from the net-info cache", 5, Network.getResolveDns());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statuses.contains("1301 开始播放");
            }
        });
        // Six seconds exceed the 5-second limit named by the test, so exitSdk reports 1031 as well
        // as 1004.
        Thread.sleep(6000);
        fragment.exitSdk();
        assertEquals(Arrays.asList(1004, 1031), exits);
        // A fresh AppPlayer init after that session finds the address cache emptied; its Bundle is
        // not used.
        new AppPlayer(7, "user-1", "", null, 0, 42L).init(controller.get(), listener, "app-key");
        assertEquals("cache dropped after a bad session", 0, Network.getResolveDns());
    }

    /**
     * Starts the card and clears what it recorded before, then points ServerHost at host and
     * selects stream type 1 and env 0. It adds the fragment with AppPlayer's Bundle as arguments.
     * Idling the main looper runs the commit, so the fragment is attached on return.
     */
    private void startSession(String host) throws Exception {
        card = StandInCard.start();
        card.reset();
        System.setProperty(ServerHost.PROPERTY, host); // the card's host; its port is the player's own
        RunParams.setStreamType(1);
        RunParams.setEnvType(0);
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        Bundle bundle = new AppPlayer(7, "user-1", "{\"a\":1}", null, 0, 42L).init(activity, listener, "app-key");
        fragment = new FennoroFragment();
        fragment.setArguments(bundle);
        activity.getFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pause, stop and destroy run in lifecycle order, and idling delivers their posted work.
     * Nulling controller makes a second call do nothing.
     */
    private void endSession() {
        if (controller != null) {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            controller = null;
        }
    }

    private SurfaceViewRenderer renderer() {
        ViewGroup root = (ViewGroup) fragment.getView();
        // Only direct children of the fragment's root are searched. The result is null before the
        // view exists or while no renderer is there.
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof SurfaceViewRenderer) {
                return (SurfaceViewRenderer) root.getChildAt(i);
            }
        }
        return null;
    }

    private static void record(ByteBuffer packet, int offset, int type, int code, int value) {
        packet.putShort(offset + 8, (short) type).putShort(offset + 10, (short) code).putInt(offset + 12, value);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 30 seconds of wall time. Each round advances the main looper 20 ms so posted
        // work runs, then sleeps 20 ms so background threads get time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
