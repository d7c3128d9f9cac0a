/*
 * Hosts a remote streamed session inside an Android Fragment and exits it with a single result
 * code. onCreate reads the launch Bundle and RunParams and builds the main-thread Handler,
 * mSoftPlayer and the scheduled tasks, then startLogin logs in and requests the stream on a worker
 * thread. Message 1100 starts playback in one of two modes: a native GL view, or a WebRTC peer
 * connection whose signalling callbacks are implemented below. Touch, key and sensor input become
 * byte packets that wait in a circular queue until a TCP writer thread sends them to the card.
 * Background tasks report through numbered handler messages, and every failure path ends in
 * exitPro or exitSDKForMaintain, which notify FennoroListener.
 */
package com.fennoro.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoro.util.Network;
import com.fennoro.util.RunParams;
import com.fennoro.util.stuKeyDown;
import com.fennoro.util.stuKeyUp;
import com.fennoro.util.stuMouseDown;
import com.fennoro.util.stuMouseUp;
import com.fennoro.util.stuSensorEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.SDLActivity;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

/**
 * Receives the callbacks of both AppRTCClient.SignalingEvents and
 * PeerConnectionClient.PeerConnectionEvents, so in WebRTC mode signalling and media events arrive
 * here as well as lifecycle calls. Most of these callbacks can run off the main thread, so each
 * one moves its work to the UI thread with runOnUiThread before it touches views or the peer
 * connection.
 */
public final class FennoroFragment extends Fragment implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents{
    /**
     * Tag for the exit-path log lines. Other paths log under their own literal tags such as
     * "init", "event" and "sensor".
     */
    private final String TAG = "exit";
    private  Activity outActivity = null;
    private String mAppParam = null;
    private String mServIp = null;
    private int mServPort = 0;
    private int mAppid = 0;
    private int mNatEnv = 0;
    private String mUserId = null;
    private String mAppkey = null;
    private String mAndroidId = null;
    private String mBoxNo = null;
    private String mSlotNo = null;
    private long mDeviceID = 0;
    private  AudioManager audioManager = null;
    private SensorManager sm = null;
    private Sensor accSensor = null;
    private Sensor gyrSensor = null;
    private Sensor magSensor = null;
    /**
     * Rate values handed to SensorManager.registerListener. The default of 3 equals
     * SensorManager.SENSOR_DELAY_NORMAL. Message 1210 replaces a value with its arg2 before that
     * sensor is registered.
     */
    private int accDelay = 3;
    private int gyrDelay = 3;
    private int magDelay = 3;
    /**
     * A status is 1 while the remote side wants that sensor (message 1210) and 0 after message
     * 1211. onSensorChanged only forwards readings whose status is 1. onResume re-registers every
     * sensor still at 1, because onPause unregisters them without clearing the status.
     */
    private int accStatus = 0;
    private int gyrStatus = 0;
    private int magStatus = 0;
    private SensorEventListener sEventListener =null;
    /**
     * Holds messages that arrive while handlerPause is set. onResume pops each one and posts it
     * with sendMessageAtFrontOfQueue, which restores the original order. Example: pushed A, B, C;
     * C goes to the front, then B in front of it, then A, giving A, B, C.
     */
    private Stack<Message> handlerMsg = null;
    /**
     * Static and created in onCreate on the thread that runs it, which is the main looper. The
     * login thread, the executor tasks, the WebRTC callbacks and mSoftPlayer all post to it, so
     * every UI and state change happens on the main thread.
     */
    private static Handler handler;
    /**
     * Ten-thread scheduler for the timeout, network, idle, ping, per-second stats and ts-watch
     * tasks. exitPro first calls shutdown and later shutdownNow, which interrupts the tasks still
     * running.
     */
    ScheduledThreadPoolExecutor sdkExecutor = null;
    Runnable timeoutTask = null;
    ScheduledFuture<?> timeoutResult = null;
    Runnable idleTask = null;
    ScheduledFuture<?> idleResult = null;
    Runnable netTask = null;
    Runnable pingTask = null;
    ScheduledFuture<?> pingResult = null;
    Runnable tsCutTask = null;
    ScheduledThreadPoolExecutor loginExecutor = null;
    private String srvIp = null;
    private int srvPort = 0;
    private boolean sdkRunning = false;
    private int mNetType =  0;
    private String mCity = null;
    private String mProvince = null;
    private String mBssid = null;
    /**
     * Volatile because timeoutTask reads it on an executor thread. It is set by message 1100 in
     * native mode and by the first 1115 with a non-zero fps in WebRTC mode.
     */
    private volatile boolean streamOk = false;
    private boolean activityRunning;
    private String previousWifiName=null;
    private String previousWifiIp=null;
    private int previousNetType=0;
    /**
     * While true, the handler keeps most messages in handlerMsg instead of handling them. onPause
     * sets it and onResume clears it.
     */
    private volatile boolean handlerPause = false;
    /**
     * One-way flag for the current session, set first thing by exitPro and exitSDKForMaintain. The
     * login thread, tsCutTask, idleTask and the handler all poll it, so once it is set no new work
     * starts.
     */
    private volatile boolean exiting = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int mSec = 0;
    private int mBadFrames = 0;
    /**
     * Volatile because it is written by the handler and read on other threads. It is cumulative,
     * taken from the obj string of each 1101 message.
     */
    private volatile long mTotalFrames = 0;
    private volatile double mBadFrameRate = 0;
    private int mDelay = 0;
    private int mBitStream = 0;
    private String strTemp = null;
    private String mInternetIp = null;
    private int mLostPkts = 0;
    private int mRecoverPkts = 0;
    private String mOperatorName=null;
    private String mDispatchType=null;
    private String mNodeName=null;
    /**
     * Time in milliseconds of the last back press that was forwarded to the remote side. A second
     * back press within 2000 ms of it exits.
     */
    private long exitTime = 0;
    /**
     * Set by onPause when not exiting. onResume then re-adds the GL view and restarts the native
     * app, and clears the flag again.
     */
    private boolean surfaceFlag = false;
    /**
     * Becomes 1 when message 1114 asks the player to reinit, and returns to 0 on the next 1113. If
     * the user exits while it is still 1, exitPro reports the exit as 1007 instead of 1004 or
     * 1005.
     */
    private int reInitFlag = 0;
    private boolean mUseWebrtc = false;
    /**
     * timerSeconds counts ticks of the WebRTC stats timer. timerStream records the tick of the
     * last 1115 stats message. A gap of exactly 60 between them fires the stream timeout.
     */
    private int timerSeconds = 0;
    private int timerStream = 0;
    /**
     * Cumulative byte count and packet counts parsed from the 1115 stats string. lastFlux keeps
     * the previous total so the overlay can show the throughput of the last interval.
     */
    private long totalFlux = 0;
    private long lastFlux = 0;
    private long lostPackets = 0;
    private long recvdPackets = 0;
    private int delayCurrent = 0;
    /**
     * A value of 0 means no delay sample yet. The stats code replaces it with the first positive
     * sample.
     */
    private int delayMin = 0;
    private int delayMax = 0;
    private int delayAvg = 0;
    private long delayTotal = 0;
    private int delayCount = 0;
    private int recvWidth = 0;
    private int recvHeight = 0;
    private volatile int fpsCurrent = 0;
    /**
     * Counts 1115 stats messages in a row whose fpsCurrent was 0. It resets when a frame rate
     * shows up, and forces exit 1007 when it reaches 60.
     */
    private int fpsZeroCount = 0;
    /**
     * Milliseconds measured from callStartedTimeMs. iceDelay keeps only its first value, and
     * callDelay is taken once in callConnected.
     */
    private long answerDelay = 0;
    private long iceDelay = 0;
    private long callDelay = 0;
    private boolean isError;
    private boolean iceConnected;
    private long callStartedTimeMs = 0;
    private boolean disableAec;
    private boolean disableAgc;
    private boolean disableNs;
    private boolean enableLevel;
    private boolean aecdDump;
    private boolean hwcodec;
    private boolean flexfec;
    private boolean opensles;
    private boolean noaudioProcess;
    private int runTimeMs;
    private int videoBitrate;
    private String videoCodec;
    private String audioCodec;
    private int audioBitrate;
    private String mReplyMsg = null;
    private int mReplyCode = 0;
    /**
     * When non-zero, the first stats message (1101 or 1115) exits with 1004, so the session
     * restarts over and over. The log calls this a test mode.
     */
    private int mRunLast;
    private View eventView = null;
    private ViewTreeObserver.OnGlobalLayoutListener playerLayoutListener = null;
    private FrameLayout frameContainer = null;
    private GL2JNIView mGLView = null;
    private GL2JNIRender mGLRender = null;
    /**
     * Stats interval in milliseconds passed to enableStatsEvents in callConnected.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;
    /**
     * Guards callConnected, so the start-of-playback status and the stats setup happen only once
     * per session.
     */
    private volatile int iceConnectedFirst = 0;
    /**
     * Stands between the peer connection and fullscreenRenderer. disconnect can detach the target
     * without the render side holding a released view.
     */
    private final ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    private SurfaceViewRenderer fullscreenRenderer;
    private PeerConnectionClient peerConnectionClient = null;
    private AppRTCClient appRtcClient;
    private AppRTCClient.SignalingParameters signalingParameters;
    private Toast logToast;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    private EglBase rootEglBase;
    private final List<VideoRenderer.Callbacks> remoteRenderers = new ArrayList<VideoRenderer.Callbacks>();
    /**
     * Five-slot histories of cumulative counters, indexed by second modulo 5. They are allocated
     * by message 1100 and read by userExitForBadFrames and userExitForBadWebrtc on a user exit.
     */
    private int[] mBadBySec = null;
    private long[] mLostPackets = null;
    private long[] mRecvPackets = null;
    private int[] mFps = null;
    /**
     * Used to pick the received video ssrc report from the WebRTC stats.
     */
    private static final String RECV_STR = "recv";
    private static final String SSRC_STR = "ssrc";
    private int mDebugShow;
    /**
     * Written every 5 s by pingTask on an executor thread and read by the handler for the debug
     * overlay, so both are volatile.
     */
    private volatile double mPingDelay = 0;
    private volatile double mPingGwDelay = 0;
    /**
     * When exitPro runs while the fragment is in the background, the code and rate are kept here.
     * onResume hands them to FennoroListener later. onDestroy also passes this value to exitPro.
     */
    private volatile int storeExitCode = 0;
    private double storeLostRate = 0;
    private FennoroListener myListener = null;

    /**
     * Bundle keys read only in WebRTC mode. Native mode reads short keys such as "sevip" and
     * "sevport" instead.
     */
    public static final String EXTRA_FLEXFEC_ENABLED = "org.appspot.apprtc.FLEXFEC";
    public static final String EXTRA_AECDUMP_ENABLED = "org.appspot.apprtc.AECDUMP";
    public static final String EXTRA_OPENSLES_ENABLED = "org.appspot.apprtc.OPENSLES";
    public static final String EXTRA_DISABLE_BUILT_IN_AEC = "org.appspot.apprtc.DISABLE_BUILT_IN_AEC";
    public static final String EXTRA_DISABLE_BUILT_IN_AGC = "org.appspot.apprtc.DISABLE_BUILT_IN_AGC";
    public static final String EXTRA_DISABLE_BUILT_IN_NS = "org.appspot.apprtc.DISABLE_BUILT_IN_NS";
    public static final String EXTRA_ENABLE_LEVEL_CONTROL = "org.appspot.apprtc.ENABLE_LEVEL_CONTROL";
    public static final String EXTRA_VIDEO_BITRATE = "org.appspot.apprtc.VIDEO_BITRATE";
    public static final String EXTRA_VIDEOCODEC = "org.appspot.apprtc.VIDEOCODEC";
    public static final String EXTRA_HWCODEC_ENABLED = "org.appspot.apprtc.HWCODEC";
    public static final String EXTRA_DATA_CHANNEL_ENABLED = "org.appspot.apprtc.DATA_CHANNEL_ENABLED";
    public static final String EXTRA_AUDIO_BITRATE = "org.appspot.apprtc.AUDIO_BITRATE";
    public static final String EXTRA_AUDIOCODEC = "org.appspot.apprtc.AUDIOCODEC";
    public static final String EXTRA_NOAUDIOPROCESSING_ENABLED = "org.appspot.apprtc.NOAUDIOPROCESSING";
    public static final String EXTRA_APPKEY = "org.appspot.apprtc.APPKEY";
    public static final String EXTRA_USERID = "org.appspot.apprtc.USERID";
    public static final String EXTRA_IP = "org.appspot.apprtc.IP";
    public static final String EXTRA_PORT = "org.appspot.apprtc.PORT";
    public static final String EXTRA_APPID = "org.appspot.apprtc.APPID";
    public static final String EXTRA_RUNTIME = "org.appspot.apprtc.RUNTIME";
    public static final String EXTRA_APPPARAM = "org.appspot.apprtc.APPPARAM";
    public static final String EXTRA_BOXNO = "org.appspot.apprtc.BOXNO";
    public static final String EXTRA_SLOTNO = "org.appspot.apprtc.SLOTNO";
    public static final String EXTRA_DEVICEID = "org.appspot.apprtc.DEVICEID";
    /**
     * An internet IP equal to this value is not passed to mSoftPlayer.
     */
    private static final String DEFAULT_IP ="0.0.0.0";
    /**
     * Posts a bare numeric command. The value of what selects the branch in handleMessage.
     */
    private void sendSelfMsg(int cmd, Handler handler) {
        Message message = new Message();
        message.what = cmd;
        handler.sendMessage(message);
    }

    /**
     * Like sendSelfMsg, but the handler reads the text from obj. It is used for status text (2002)
     * and for the 1002 and 1012 payloads.
     */
    private void sendMsg(int cmd, Handler handler, String str) {
        Message message = new Message();
        message.what = cmd;
        message.obj = str;
        handler.sendMessage(message);
    }

    @Override
    public void onDetach() {
        Log.v("exit", "SDKPlayer onDetach");
        super.onDetach();
    }

    /** Logs in to the dispatch server and requests the stream on a background thread. */
    private void startLogin() {
        // Each step checks exiting before it blocks, so an exit during login stops the work here.
        // A failure posts exactly one mapped exit message and returns.
        Log.v("init", "######## startLogin ########");
        // A fresh single-thread executor per login. shutdown at the end lets the task finish and
        // then frees the thread, and exitPro waits up to 5 s for it to end.
        loginExecutor = new ScheduledThreadPoolExecutor(1);
        loginExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String strMsg = null;
                // Millisecond timestamp used only to log how long login and the whole startup
                // took.
                long startTime = System.nanoTime() / (1000 * 1000);
                // Message 2002 ends up as fennoroRunStatus(1302, text) while the session is live.
                sendMsg(2002, handler, "登录服务器");
                if (exiting) {
                    return;
                }
                // The final two arguments are the WebRTC flag as 1 or 0 and the device id from the
                // Bundle. A return of 0 means success and each negative value selects an exit
                // message below.
                int rCode = mSoftPlayer.loginToWeb(mServIp, mServPort, mUserId,
                        mAppkey, mAppid, mNatEnv, 1, mBoxNo, mSlotNo, mUseWebrtc == true ? 1 : 0, mDeviceID);
                if (rCode == -777) {
                    // login is retried once
                    rCode = mSoftPlayer.loginToWeb(mServIp, mServPort, mUserId,
                            mAppkey, mAppid, mNatEnv, 1, mBoxNo, mSlotNo, mUseWebrtc == true ? 1 : 0, mDeviceID);
                    if (rCode == -777) {
                        sendSelfMsg(1006, handler);
                        return;
                    }
                }
                // Maps each login error to a handler exit message. For example -4 becomes 1022,
                // -1032 becomes 1032, and both -101 and -111 become 1016. -10 shares 1001 with -1.
                // Any code not listed becomes 1000.
                if (rCode != 0) {
                    if (rCode == -1) {
                        sendSelfMsg(1001, handler);
                    } else if (rCode == -2) {
                        sendSelfMsg(1019, handler);
                    } else if (rCode == -3) {
                        sendSelfMsg(1014, handler);
                    } else if (rCode == -4) {
                        Log.v(TAG, "recv MSG_APPID_ERR");
                        sendSelfMsg(1022, handler);
                    } else if (rCode == -5) {
                        Log.v(TAG, "recv MSG_APP_START_ERROR");
                        sendSelfMsg(1040, handler);
                    } else if (rCode == -9) {
                        Log.v(TAG, "recv MSG_CMD_ERR");
                        sendSelfMsg(1023, handler);
                    } else if(rCode == -10){
                        Log.v(TAG, "Native Error");
                        sendSelfMsg(1001, handler);
                    } else if (rCode == -22) {
                        sendSelfMsg(1015, handler);
                    } else if (rCode == -101) {
                        sendSelfMsg(1016, handler);
                    } else if (rCode == -111) {
                        sendSelfMsg(1016, handler);
                    } else if (rCode == -999) {
                        sendSelfMsg(1013, handler);
                    } else if (rCode == -1032) {
                        sendSelfMsg(1032, handler);
                    }  else if (rCode == -1033) {
                        sendSelfMsg(1033, handler);
                    }  else if (rCode == -1034) {
                        sendSelfMsg(1034, handler);
                    }
                    else if (rCode == -1040) {
                        sendSelfMsg(1040, handler);
                    }
                    else if (rCode == -1041) {
                        sendSelfMsg(1041, handler);
                    }
                    else if (rCode == -1042) {
                        sendSelfMsg(1042, handler);
                    }
                    else if(rCode == -1043) {
                        sendSelfMsg(1043, handler);
                    }
                    else if(rCode == -1044) {
                        sendSelfMsg(1044, handler);
                    }
                    else if(rCode == -1045) {
                        sendSelfMsg(1045, handler);
                    }
                    else if (rCode == -9999) {
                        // The maintenance duration text travels as obj of 1012. The handler stores
                        // it in mReplyMsg and calls exitSDKForMaintain, which reports it to the
                        // listener.
                        String maintainDuration = mSoftPlayer.getMaintainDuration();
                        Log.v("login", "duration is " + maintainDuration);
                        sendMsg(1012, handler, maintainDuration);
                    }
                    else {
                        sendSelfMsg(1000, handler);
                    }
                    return;
                }
                // The node name is also shown in the status texts and the native debug overlay.
                mNodeName = mSoftPlayer.getCurrentLGCity();
                strMsg = "登录服务器(" + mNodeName + ")成功";
                sendMsg(2002, handler, strMsg);
                long loginTime = System.nanoTime() / (1000 * 1000);
                Log.v("Time", "login_to_web used " + (loginTime - startTime) + "ms");
                if (exiting) {
                    return;
                }
                // WebRTC mode skips udpThroughNat and only requests the stream. On success it
                // posts 1100, which builds the renderer and starts signalling on the main thread.
                if (mUseWebrtc) {
                    rCode = mSoftPlayer.requestTsStream(mAppParam);
                    // Only -1, -2, -3, -4 and -10 are mapped here. Any other non-zero code sends
                    // no exit message unless the app parameters carry ljy_need_result=1.
                    if (rCode != 0) {
                        if (rCode == -1) {
                            sendSelfMsg(1003, handler);
                        } else if (rCode == -2) {
                            sendSelfMsg(1025, handler);
                        } else if (rCode == -3) {
                            sendSelfMsg(1026, handler);
                        } else if (rCode == -4) {
                            sendSelfMsg(1027, handler);
                        } else if (rCode == -10){
                            Log.v("exit", "Native Error");
                            sendSelfMsg(1001, handler);
                        }
                        // With ljy_need_result=1, 1037 and 1038 pass through unchanged, and any
                        // other code posts 1039 and keeps rCode minus 10000 as the reply code.
                        // Example: 10042 gives mReplyCode 42. If a mapped message was posted just
                        // before, the first one handled starts the exit and the later one is
                        // dropped because exiting is set.
                        if (mAppParam != null && mAppParam.contains("ljy_need_result=1")) {
                            if (rCode == 1037) {
                                sendSelfMsg(1037, handler);
                            } else if (rCode == 1038) {
                                sendSelfMsg(1038, handler);
                            } else {
                                sendSelfMsg(1039, handler);
                                mReplyCode = rCode - 10000;
                                mReplyMsg = mSoftPlayer.getReplyMsg();
                                Log.v("init", "reply_msg is " + mReplyMsg);
                            }
                        }
                    } else {
                        sendSelfMsg(1100, handler);
                    }

                } else {
                    // Native mode has to pass udpThroughNat before the stream request. A failure
                    // posts 1002 with the status text.
                    strMsg = "udp穿透(" + mNodeName + ")";
                    sendMsg(2002, handler, strMsg);
                    rCode = mSoftPlayer.udpThroughNat();
                    if (rCode != 0) {
                        Log.v("login", "udp through nat failed, try again!");
                        strMsg = "udp穿透(" + mNodeName + ")失败";
                        sendMsg(1002, handler, strMsg);
                        return;
                    }
                    long u2 = System.nanoTime() / (1000 * 1000);
                    Log.v("init", "udp_through_nat used " + (u2 - startTime) + "ms");

                    strMsg = "请求推流(" + mNodeName + ")";
                    sendMsg(2002, handler, strMsg);

                    if (exiting) {
                        return;
                    }
                    // The error mapping is the same as in the WebRTC branch. On success no 1100 is
                    // posted from this branch, and mSoftPlayer.startApp is called instead.
                    rCode = mSoftPlayer.requestTsStream(mAppParam);
                    if (rCode != 0) {
                        if (rCode == -1) {
                            sendSelfMsg(1003, handler);
                        } else if (rCode == -2) {
                            sendSelfMsg(1025, handler);
                        } else if (rCode == -3) {
                            sendSelfMsg(1026, handler);
                        } else if (rCode == -4) {
                            sendSelfMsg(1027, handler);
                        } else if (rCode == -10){
                            Log.v("exit", "Native Error");
                            sendSelfMsg(1001, handler);
                        }
                        if (mAppParam != null && mAppParam.contains("ljy_need_result=1")) {
                            if (rCode == 1037) {
                                sendSelfMsg(1037, handler);
                            } else if (rCode == 1038) {
                                sendSelfMsg(1038, handler);
                            } else {
                                sendSelfMsg(1039, handler);
                                mReplyCode = rCode - 10000;
                                mReplyMsg = mSoftPlayer.getReplyMsg();
                                Log.v("init", "reply_msg is " + mReplyMsg);
                            }
                        }
                    } else {
                        strMsg = "请求推流(" + mNodeName + ")成功";
                        sendMsg(2002, handler, strMsg);

                        long ts = System.nanoTime() / (1000 * 1000);
                        Log.v("init", "Total used " + (ts - startTime) + "ms");

                        mSoftPlayer.startApp();
                    }
                }

            }
        });
        // Accepts no more tasks, but the login already submitted still runs to the end.
        loginExecutor.shutdown();
    }

    /**
     * Resets the per-session flags and counters. It runs in onCreate before the stream type is
     * read, so mUseWebrtc is cleared here and only then set again from RunParams.
     */
    private void initVariables() {
        streamOk = false;
        exiting = false;
        handlerPause = false;
        mIsInBack = false;
        iceConnected = false;
        isError = false;
        mUseWebrtc = false;
        mSec = 0;
        mBadFrames = 0;
        mTotalFrames = 0;
        mBadFrameRate = 0.0;
        mDelay = 0;
        mBitStream = 0;
        mLostPkts = 0;
        exitTime = 0;
        timerSeconds = 0;
        timerStream = 0;
        totalFlux = 0;
        lastFlux = 0;
        lostPackets = 0;
        recvdPackets = 0;
        delayCurrent = 0;
        delayMin = 0;
        delayMax = 0;
        delayAvg = 0;
        delayTotal = 0;
        delayCount = 0;
        fpsCurrent = 0;
        recvWidth = 0;
        recvHeight = 0;
        fpsZeroCount = 0;
        answerDelay = 0;
        iceDelay = 0;
        callDelay = 0;
        callStartedTimeMs = 0;
        iceConnectedFirst = 0;
    }

    /**
     * mBadBySec holds the cumulative bad-frame count of the last five seconds, indexed by second
     * modulo 5. The method finds the largest and smallest slots, with later slots winning ties,
     * and treats their difference divided by the slot distance as a growth rate. It returns true
     * when that rate is above 5 per second. Example: [10, 12, 14, 30, 40] has max 40 at index 4
     * and min 10 at index 0, and 30 > 5*4, so the result is true.
     */
    private boolean userExitForBadFrames() {
        int i, badMax = 0, badMin = 0;
        int maxIndex = 0, minIndex = 0;
        for (i = 0; i < 5; i++) {
            if (i == 0) {
                badMax = mBadBySec[i];
                badMin = mBadBySec[i];
            } else {
                if (badMax <= mBadBySec[i]) {
                    badMax = mBadBySec[i];
                    maxIndex = i;
                }
                if (badMin >= mBadBySec[i]) {
                    badMin = mBadBySec[i];
                    minIndex = i;
                }
            }
        }

        // If every slot holds the same count, for example when no bad frames arrived, there was no
        // growth and the exit stays a plain user exit.
        if (!(badMax > badMin)) {
            return false;
        }

        // The ring wraps around. When the max slot comes after the min slot the distance is
        // maxIndex - minIndex. Otherwise it is 5 + maxIndex - minIndex. Example: max at index 1
        // and min at index 3 gives a distance of 3 and a threshold of 15.
        if (maxIndex > minIndex) {
            if (badMax - badMin > 5 * (maxIndex - minIndex)) {
                return true;
            } else {
                return false;
            }
        } else if (maxIndex < minIndex) {
            if (badMax - badMin > 5 * (5 + maxIndex - minIndex)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Reads the five-second rings of cumulative lost packets, received packets and fps. Returns
     * true when no slot reached more than 10 fps, or when the lost packets grew by more than a
     * fifth of the received packets. Example: received goes from 1000 to 1500 and lost from 100 to
     * 220; 120 > 500/5, so the result is true.
     */
    private boolean userExitForBadWebrtc() {
        int i;
        long lostMax = 0, lostMin = 0, recvMax = 0, recvMin = 0;
        boolean badFps = true;
        for (i = 0; i < 5; i++) {
            if (badFps && mFps[i] > 10) {
                badFps = false;
            }
            if (i == 0) {
                lostMax = mLostPackets[i];
                lostMin = mLostPackets[i];
                recvMax = mRecvPackets[i];
                recvMin = mRecvPackets[i];
            } else {
                if (lostMax <= mLostPackets[i]) {
                    lostMax = mLostPackets[i];
                }
                if (lostMin >= mLostPackets[i]) {
                    lostMin = mLostPackets[i];
                }
                if (recvMax <= mRecvPackets[i]) {
                    recvMax = mRecvPackets[i];
                }
                if (recvMin >= mRecvPackets[i]) {
                    recvMin = mRecvPackets[i];
                }
            }
        }

        long lostValue = 0;
        long recvValue = 0;
        if (lostMax > lostMin) {
            lostValue = lostMax - lostMin;
        }
        if (recvMax > recvMin) {
            recvValue = recvMax - recvMin;
        }
        // recvValue must be positive before the loss test counts, so a stalled counter alone never
        // triggers it. The fps test alone can still return true.
        if ((recvValue > 0 && lostValue > recvValue / 5 ) || badFps) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Public switch for the debug overlay. At 1, the next stats message starts pingTask and shows
     * the overlay text. At 0, ping stops and the text is cleared.
     */
    public void onDebugCtrl(int debugShow) {
        mDebugShow = debugShow;
        Log.v("debug", "mDebugShow is " + mDebugShow);
    }

    /**
     * The host activity has to forward its key events here. The first back press sends code 1 to
     * the remote side. A second back press within 2000 ms exits with 1005 and returns true, and
     * every other path returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.v("event","In Fragment keycode_back");
            // Example: exitTime is 0 and back is pressed at 10000 ms, so it is forwarded and
            // exitTime becomes 10000. A press at 11500 ms exits. A press at 12500 ms instead would
            // be forwarded again.
            if (System.nanoTime() / (1000 * 1000) - exitTime > 2000) {
                Log.v("event", "fragment longtime");
                exitTime = System.nanoTime() / (1000 * 1000);
                sendKeyEvent(1);
            } else {
                Log.v("event", "keycode_back twice, exitPro");
                exitPro(1005, 1, 0);
                return true;
            }
        } else {
            // D-pad, enter, menu and volume keys are translated to the codes the remote side
            // expects. Any other Android keycode is logged and sent unchanged.
            int code = keyCode;
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                code = 103;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                code = 108;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                code = 105;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                code = 106;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                code = 353;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                code = 28;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                code = 127;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                code = 115;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                code = 114;
            } else {
                Log.v("key", "keyCode is " + keyCode);
            }
            sendKeyEvent(code);
        }
        return false;
    }

    /**
     * Keeps one TCP connection to the card for input and sensor packets. After any failure it
     * waits 10 ms and reconnects, until ljyEventExit is set. On the way out it empties and nulls
     * ljyEventQueue, which lets startFennoroEventThread start a new writer and makes
     * queueEventPacket drop packets in the meantime.
     */
    private class FennoroEventThread implements Runnable {
        /**
         * The socket and stream are replaced on each reconnect. packbuf is a field so a packet
         * taken from the queue survives a failed write and is written first on the next
         * connection.
         */
        Socket socket = null;
        DataOutputStream out = null;
        SocketAddress sockaddr = null;
        byte[] packbuf = null;
        int eventPort = 12232;

        public FennoroEventThread() {
        }

        @Override
        public void run() {
            Log.v("init", "FennoroEventThread start " + Thread.currentThread().getId());
            while (!ljyEventExit) {
                try {
                    // With env type 0 the event port is the card port plus 2, for example 9000
                    // gives 9002. Otherwise the fixed port 12232 is used.
                    if (mNatEnv == 0) {
                        eventPort = srvPort + 2;
                    } else {
                        eventPort = 12232;
                    }
                    Log.v("event", "build ljy_event socket to " + srvIp + ":" + eventPort);
                    sockaddr = new InetSocketAddress(srvIp, eventPort);
                    socket = new Socket();
                    // Connect waits up to 5 s. The 5 s read timeout applies to the heartbeat
                    // reader that shares this socket.
                    socket.connect(sockaddr, 5000);
                    socket.setKeepAlive(true);
                    socket.setSoTimeout(5000);

                    // The heartbeat packet is queued before the writer loop starts, so it is the
                    // first thing written on a new connection. The reader thread is started at the
                    // same time.
                    build_heart_thread(socket);
                    out = new DataOutputStream(socket.getOutputStream());
                    while (!ljyEventExit) {
                        // The writer polls the queue instead of blocking. It sleeps 5 ms when the
                        // queue is empty and clears packbuf only after the flush has succeeded.
                        if (packbuf == null) {
                            packbuf = (byte[]) ljyEventQueue.dequeue();
                        }
                        if (packbuf == null) {
                            Thread.sleep(5);
                        } else {
                            out.write(packbuf);
                            out.flush();
                            packbuf = null;

                        }
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.v("init", "error[1]: " + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.v("init", "error[2]: " + e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("init", "error[3]: " + e.toString());
                } finally {
                    // Both streams are closed on every failure. When the heartbeat reader closes
                    // the socket, the next write here throws, and the outer loop reconnects.
                    try {
                        if (out != null) {
                            out.close();
                            out = null;
                        }
                        if ((socket != null) && (socket.isConnected())) {
                            socket.close();
                            socket = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A 10 ms pause between attempts keeps a refused connection from spinning the CPU.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Log.v("event", "FennoroEventThread exit! " + Thread.currentThread().getId());
            try {
                if ((socket != null) && (socket.isConnected())) {
                    socket.close();
                    socket = null;
                }
                if ((ljyEventQueue != null) && (ljyEventQueue.size() > 0)) {
                    ljyEventQueue.clear();
                }
                ljyEventQueue = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks reading from the event socket and treats any byte as a sign that the peer is alive.
     * It stops on end of stream, on any read error, on the 5 s read timeout or on ljyEventExit,
     * and then closes the socket. The card therefore has to send something at least every 5 s, or
     * the writer is forced to reconnect.
     */
    private class FennoroEventHeartThread implements Runnable {
        Socket socket = null;
        DataInputStream in = null;

        public FennoroEventHeartThread(Socket sock) {
            socket = sock;
        }

        @Override
        public void run() {
            try {
                in = new DataInputStream(socket.getInputStream());
                // ljyEventExit is checked only between reads, so after stopFennoroEventThread the
                // thread can stay blocked for up to the 5 s timeout.
                while (true) {
                    if (ljyEventExit) {
                        break;
                    }
                    try {
                        if (in.read() == -1) {
                            break;
                        }
                    } catch (SocketTimeoutException e) {
                        Log.v("event", "event heart read timeout!");
                        e.printStackTrace();
                        break;
                    } catch (IOException e) {
                        Log.v("event", "IOException occured");
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                        in = null;
                    }
                    if (socket != null) {
                        Log.v("event", "close event heart socket");
                        socket.close();
                        socket = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.v("event", "event heart thread exit");
        }
    }

    /**
     * Fixed-size circular queue between the input, sensor and heartbeat producers and the single
     * event writer. One slot always stays empty to tell full from empty, so QueueArray(128) holds
     * at most 127 packets. enqueue on a full queue returns false, and queueEventPacket then drops
     * the packet.
     */
    private class QueueArray {
        /**
         * front is the next slot to read and rear the next slot to write. Both wrap modulo the
         * array length.
         */
        private Object[] obj;
        private int front = 0, rear = 0;

        public QueueArray(int max) {
            obj = new Object[max];
            front = rear = 0;
        }

        public int size() {
            return rear - front;
        }

        public void clear() {
            synchronized (this) {
                Arrays.fill(obj, null);
                front = rear = 0;
            }
        }

        /**
         * Returns null when the queue is empty, and the writer treats null as nothing to send.
         * Example of wrapping: with length 128, reading at front 127 moves front to 0.
         */
        public Object dequeue() {
            synchronized (this) {
                if (rear == front) {
                    return null;
                }
                Object obc;
                obc = obj[front];
                front = (front + 1) % obj.length;
                return obc;
            }
        }

        public boolean enqueue(Object obe) {
            synchronized (this) {
                // Example: length 128, front 0 and rear 127 means 127 packets are stored, and (127
                // + 1) % 128 == 0 == front, so the queue is full.
                if ((rear + 1) % obj.length == front) {
                    // queue is full
                    return false;
                }
                obj[rear] = obe;
                rear = (rear + 1) % obj.length;
                return true;
            }
        }
    }

    /**
     * The input is treated as being in K units and divided by 1000 while it is above 1000, with
     * integer division. Example: 2500000 becomes 2500 then 2, giving "2G". 999 stays "999K", and
     * exactly 1000 stays "1000K".
     */
    private String formatBitStream(int bitStream) {
        String[] bStream = {"K", "M", "G",};
        int i = 0;
        int v = bitStream;
        while (v > 1000 && i < 3) {
            v = v / 1000;
            i++;
        }
        return String.valueOf(v) + bStream[i];
    }

    /**
     * Queues the heartbeat request and starts the reader for this socket on its own single-thread
     * executor. That executor is shut down at once, so its thread ends when the reader returns.
     */
    private void build_heart_thread(Socket sock) {
        byte[] pack_heart = new stuSensorEvent(0, 0, 0, 0, (byte) 0, (byte) 0x7e).getMessage();
        Log.v("event", "send heart_request event");
        queueEventPacket(pack_heart);

        ScheduledThreadPoolExecutor heartThread = new ScheduledThreadPoolExecutor(1);
        heartThread.execute(new FennoroEventHeartThread(sock));
        heartThread.shutdown();
    }

    private QueueArray ljyEventQueue = null;
    private volatile boolean ljyEventExit = false;

    /**
     * Starts a writer only when no queue exists. A call while a writer is alive does nothing, and
     * a new writer can start only after the old one has nulled ljyEventQueue on its way out.
     * Always returns 0.
     */
    private int startFennoroEventThread() {
        if (ljyEventQueue == null) {
            ljyEventExit = false;
            ljyEventQueue = new QueueArray(128);

            ScheduledThreadPoolExecutor eventThread = new ScheduledThreadPoolExecutor(1);
            eventThread.execute(new FennoroEventThread());
            eventThread.shutdown();
        }
        return 0;
    }

    /**
     * Only sets the flag. The writer and heartbeat threads notice it on their next loop, and the
     * writer then drops and nulls the queue.
     */
    private void stopFennoroEventThread() {
        ljyEventExit = true;
    }

    /**
     * Type 0 is accelerometer, 1 gyroscope and 2 magnetometer, using the matching rate field. A
     * device without that sensor, a missing SensorManager or any other type registers nothing.
     */
    private void registerSensor(int type) {
        if (sm == null) {
            return;
        }
        Log.v("sensor", "register sensor " + type);
        if (type == 0) {
            accSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // ACC sensor
            if (accSensor != null) {
                sm.registerListener(sEventListener, accSensor, accDelay);
            }
        } else if (type == 1) {
            gyrSensor = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE); // GYR sensor
            if (gyrSensor != null) {
                sm.registerListener(sEventListener, gyrSensor, gyrDelay);
            }
        } else if (type == 2) {
            magSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); // MAG sensor
            if (magSensor != null) {
                sm.registerListener(sEventListener, magSensor, magDelay);
            }
        }
    }

    /**
     * Clearing the sensor field makes a repeated call harmless. The status flag is left as it is,
     * so onResume can register the sensor again.
     */
    private void unregisterSensor(int type) {
        if (sm == null) {
            return;
        }
        Log.v("sensor", "unregister sensor " + type);
        if (type == 0) {
            if (accSensor != null) {
                Log.v("sensor", "unregister sensor acc");
                sm.unregisterListener(sEventListener, accSensor);
                Log.v("sensor", "unregister sensor acc done");
                accSensor = null;
            }
        } else if (type == 1) {
            if (gyrSensor != null) {
                Log.v("sensor", "unregister sensor gyr");
                sm.unregisterListener(sEventListener, gyrSensor);
                gyrSensor = null;
            }

        } else if (type == 2) {
            if (magSensor != null) {
                Log.v("sensor", "unregister sensor mag");
                sm.unregisterListener(sEventListener, magSensor);
                magSensor = null;
            }
        }
    }

    /**
     * Packets are dropped silently when no writer queue exists, for example before message 1100 or
     * after exit, or when the queue is full.
     */
    private void queueEventPacket(byte[] pack) {
        if (ljyEventQueue != null) {
            ljyEventQueue.enqueue(pack);
        }
    }

    /**
     * True between onPause and onResume. While it is set, exitPro stores the exit code instead of
     * calling the listener, and the overlay is not updated.
     */
    private boolean mIsInBack = false;

    /** Called when the activity is about to be paused. */
    @Override
    public void onPause() {
        // Audio is muted first: the speakerphone is turned off in native mode, and WebRTC audio is
        // disabled in WebRTC mode.
        Log.v("exit", "SDKPlayer onPause");
        mIsInBack = true;
        if (!mUseWebrtc && audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
        }

        if (mUseWebrtc && peerConnectionClient != null) {
            Log.v("init", "setAudioEnabled to false");
            peerConnectionClient.setAudioEnabled(false);
        }

        // When not exiting, it pushes the WebRTC stats to mSoftPlayer, stops rendering, pauses the
        // handler, detaches the GL view and unregisters the sensors. It then arms a 5-minute idle
        // timer that ends the session if the app is still in the background.
        if (!exiting) {
            surfaceFlag = true;
            if (mDebugShow == 1) {
                if ((pingResult != null) && !pingResult.isCancelled()) {
                    Log.v("ping", "onPause pingResult.cancel");
                    boolean ret = pingResult.cancel(true);
                    if (ret) {
                        Log.v("ping", "onPause pingResult.cancel success");
                    }
                }
            }
            if (mSoftPlayer != null) {
                Log.v("exit", "onPause stopRender");
                if (mUseWebrtc) {
                    // The second value is the time from ICE connect to call connect. Example:
                    // iceDelay 800 and callDelay 1100 give 300.
                    mSoftPlayer.setLoginValues(iceDelay, callDelay - iceDelay);
                    mSoftPlayer.setDelayValues(delayAvg, delayMax, delayMin);
                    mSoftPlayer.setFluxValues(totalFlux, lostPackets, recvdPackets);
                }
                mSoftPlayer.stopRender();
            }
            handlerPause = true;

            if (!mUseWebrtc && mGLView != null) {
                Log.v("exit", "onPause mGLView free");
                mGLView.onPause();
                frameContainer.removeView(mGLView);
            }

            if (accSensor != null) {
                unregisterSensor(0);
            }
            if (gyrSensor != null) {
                unregisterSensor(1);
            }

            if (magSensor != null) {
                unregisterSensor(2);
            }

            Log.v("timer", "sdkExecutor.schedule idleTask");
            if (sdkExecutor != null && idleTask != null) {
                // 5 * 60 * 1000 = 300000 ms. onResume cancels it, and if it runs first it posts
                // 1018, which the paused handler lets through.
                idleResult = sdkExecutor.schedule(idleTask, 5 * 60 * 1000, TimeUnit.MILLISECONDS);
            }
        }
        Log.v("exit", "SDKPlayer onPause done");
        super.onPause();
    }

    /**
     * Posts 1017, one of the exit messages that is handled even while the handler is paused.
     */
    private void networkChangeMsg() {
        Message msg = new Message();
        msg.what = 1017;
        handler.sendMessage(msg);
    }

    /** Called when the activity is about to be resumed. */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("init", "SDKPlayer onResume");
        // When the session already ended in the background, the stored exit code goes to the
        // listener now, and is cleared so it is reported only once. Sensors and rendering are not
        // restarted.
        if (exiting) {
            surfaceFlag = false;
            mIsInBack = false;
            if (myListener != null && storeExitCode != 0) {
                myListener.fennoroExitCode(storeExitCode, mReplyMsg, storeLostRate, 0);
                storeExitCode = 0;
            }
            return;
        } else {
            if (!mUseWebrtc && audioManager != null) {
                audioManager.setSpeakerphoneOn(true);
            }

            if (mUseWebrtc && peerConnectionClient != null) {
                Log.v("init", "change audio muted to true");
                peerConnectionClient.setAudioEnabled(true);
            }
            mIsInBack = false;
            handlerPause = false;
            // Replays the messages kept while paused, in their original order, before any newer
            // ones.
            while ((handlerMsg != null) && !handlerMsg.empty()) {
                Message msg = handlerMsg.pop();
                Log.v("init", "handler sendMsg " + msg.what);
                handler.sendMessageAtFrontOfQueue(msg);
            }
            // Cancels the idle timer armed in onPause. If the cancel fails the future stays
            // referenced, but the task checks mIsInBack, which is now false.
            if (idleResult != null && !idleResult.isCancelled()) {
                Log.v("timer", "idleResult.cancel");
                boolean ret = idleResult.cancel(true);
                if (ret) {
                    idleResult = null;
                    Log.v("timer", "idleResult.cancel success");
                }
            }
        }

        // Only sensors the remote side still wants are registered again, because onPause
        // unregistered all of them.
        if (gyrStatus == 1) {
            Log.v("sensor", "onResume registerSensor gyr");
            registerSensor(1);
        }
        if (accStatus == 1) {
            Log.v("sensor", "onResume register sensor aac");
            registerSensor(0);
        }
        if (magStatus == 1) {
            registerSensor(2);
        }

        // The surface is restored only after a real pause while a session runs. The GL view goes
        // back only once the stream was already playing.
        if (surfaceFlag && !exiting && sdkRunning) {
            Log.v("init", "onResume surfaceFlag is 1");

            if (!mUseWebrtc && mGLView != null && streamOk) {
                Log.v("init", "addView for mGLView");
                mGLView.onResume();
                frameContainer.addView(mGLView);
            }

            // Removing and re-adding puts the text view last in the FrameLayout, so it is drawn
            // above the GL view that was just added.
            if (txtview != null) {
                frameContainer.removeView(txtview);
                frameContainer.addView(txtview);
            }

            if (!mUseWebrtc) {
                if (mSoftPlayer != null) {
                    mSoftPlayer.startApp();
                }
            }

            surfaceFlag = false;
        }

        // Rendering restarts on every resume that is not exiting, matching the stopRender in
        // onPause.
        if (mSoftPlayer != null) {
            mSoftPlayer.startRender();
        }
        Log.v("init", "SDKPlayer onResume done");
    }

    private TextView txtview = null;

    /**
     * Takes no arguments. Connection parameters come from the Bundle set with setArguments, and
     * onCreate quits without them.
     */
    public FennoroFragment() {
        super();

    }

    private SDLActivity mSoftPlayer = null;

    /**
     * storeExitCode is 0 unless an exit was deferred. If a session already ended, exitPro returns
     * at once. Otherwise code 0 falls into the default case, which clears the saved network info.
     */
    @Override
    public void onDestroy() {
        Log.v("exit", "SDKPlayer onDestroy");
        exitPro(storeExitCode, 0, 0);
        super.onDestroy();
    }

    /**
     * Returns true when the network changed since the last check or is gone. The log text calls
     * type 1 wifi and type 2 4G. For wifi both the SSID and the IP are compared, and any other
     * type returns false. onChannelClose uses it to choose between 1017 and a no-op message.
     */
    private boolean checkNetwork() {
        int netType = Network.getNetworkType(outActivity.getApplicationContext());
        boolean bChanged = false;
        Log.v("exit", "checkNetwork type " + netType + " previousNetType " + previousNetType);
        if (netType == 1) {
            if (previousNetType != netType) {
                previousNetType = netType;
                previousWifiName = Network.getWifiName(outActivity.getApplicationContext());
                previousWifiIp = Network.getWifiIp(outActivity.getApplicationContext());
                Log.v("exit", "network changed from 4G to wifi[" + previousWifiName + "] " + previousWifiIp);
                bChanged = true;
            } else {
                String ssid = Network.getWifiName(outActivity.getApplicationContext());
                String ip = Network.getWifiIp(outActivity.getApplicationContext());
                // Staying on wifi still counts as a change if the SSID or the IP differs, for
                // example after a reconnect to another access point.
                if (!previousWifiIp.equals(ip) || !previousWifiName.equals(ssid)) {
                    Log.v("exit", "network changed from wifi[" + previousWifiName + "] " + previousWifiIp
                            + " to wifi[" + ssid + "] " + ip);
                    previousWifiName = ssid;
                    previousWifiIp = ip;
                    bChanged = true;
                } else {
                    bChanged = false;
                }
            }
        } else if (netType == 2) {
            if (previousNetType != netType) {
                Log.v("exit", "network changed from wifi[" + previousWifiName + "] " + previousWifiIp + " to 4G");
                previousNetType = netType;
                previousWifiName = null;
                previousWifiIp = null;
                bChanged = true;
            } else {
                bChanged = false;
            }
        } else if (netType == 0) {
            // With no network this returns true every time, without changing the stored previous
            // type.
            Log.v("exit", "network disabled!");
            bChanged = true;
        } else {
            bChanged = false;
        }
        return bChanged;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("init", "onCreateView");
        // The layout is looked up by the name "longeneplayer" in the host package, so the host app
        // must ship that resource. Its root is cast to FrameLayout further down.
        eventView = inflater.inflate(getResources().getIdentifier("longeneplayer", "layout", getActivity().getPackageName()), container, false);
        // onCreate has already run, so mUseWebrtc is set by now. Native mode takes touches and
        // layout size from the inflated view and prepares a GLES 2 view that message 1100 adds
        // later.
        if (!mUseWebrtc) {

            eventView.setFocusable(true);
            eventView.setFocusableInTouchMode(true);
            eventView.requestFocus();

            eventView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sendTouchEvent(event);
                    return true;
                }
            });

            playerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The measured size feeds the touch scaling in sendTouchEvent and is updated
                    // on every layout pass.
                    screenWidth = eventView.getWidth();
                    screenHeight = eventView.getHeight();
                }
            };
            eventView.getViewTreeObserver().addOnGlobalLayoutListener(playerLayoutListener);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;

            // Created here but only added to the container once the stream is ready, in message
            // 1100.
            mGLView = new GL2JNIView(getActivity());
            mGLView.setEGLContextClientVersion(2);
            mGLView.setEGLConfigChooser(true);
            mGLView.setLayoutParams(layoutParams);
            mGLRender = new GL2JNIRender();
            mGLView.setRenderer(mGLRender);
        }
        frameContainer = (FrameLayout) eventView;
        Log.v("init", "onCreateView done!");
        return eventView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v("init", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        if (!mUseWebrtc) {
            Log.v("init", "onActivityCreated for fennoroSDK");
        } else {
            // WebRTC mode renders into a SurfaceViewRenderer that takes touch input and layout
            // size. It is added to the container only by message 1100.
            fullscreenRenderer = new SurfaceViewRenderer(getActivity().getApplicationContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            fullscreenRenderer.setLayoutParams(layoutParams) ;
            if (fullscreenRenderer == null) {
                Log.v("init", "fullscreenRenderer is null");
            } else {
                // The same EGL context is later given to createPeerConnection, so decoding and
                // rendering share it.
                rootEglBase = EglBase.create();
                fullscreenRenderer.init(rootEglBase.getEglBaseContext(), null);
                fullscreenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                fullscreenRenderer.setEnableHardwareScaler(true /* enabled */);
                fullscreenRenderer.setFocusable(true);
                fullscreenRenderer.setFocusableInTouchMode(true);
                fullscreenRenderer.setAspectEnable(false);

                fullscreenRenderer.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        sendTouchEvent(event);
                        return true;
                    }
                });

                playerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (fullscreenRenderer != null) {
                            screenWidth = fullscreenRenderer.getWidth();
                            screenHeight = fullscreenRenderer.getHeight();
                        }
                    }
                };
                fullscreenRenderer.getViewTreeObserver().addOnGlobalLayoutListener(playerLayoutListener);

                // Frames reach the view only through the proxy, which disconnect later detaches.
                remoteProxyRenderer.setTarget(fullscreenRenderer);
                remoteRenderers.add(remoteProxyRenderer);
            }
        }
    }

    /**
     * Public exit request, reported as 1004 with exit flag 1. It can still become 1031, 1036 or
     * 1007 inside exitPro.
     */
    public void exitSdk(){
        exitPro(1004,1,0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("init", "LGPlayer onCreate");
        super.onCreate(savedInstanceState);
        // sdkRunning stops a second onCreate on the same instance from starting a second session.
        if (sdkRunning) {
            Log.v("init", "LGPlayer already running");
            return;
        }
        sdkRunning = true;
        mReplyCode = 0;
        // Default message for FennoroListener unless a maintenance text or server reply replaces
        // it.
        mReplyMsg = "SDK Exit";
        outActivity = getActivity();
        initVariables();
        // RunParams stream type 1 selects WebRTC, and any other value keeps the native player.
        int streamType = RunParams.getStreamType();
        if (streamType == 1) {
            mUseWebrtc = true;
        }

        myListener = RunParams.getFennoroListener();
        String tmpPackageName = outActivity.getPackageName();
        String tmpAppName = "LG-Android-SDK-2.1.16";

        int playerType = RunParams.getDecodeType();
        mNatEnv = RunParams.getEnvType();
        mDebugShow = RunParams.getDebug();

        Bundle extras;
        int shieldType = RunParams.getShieldType();
        mRunLast = RunParams.getRunForever();
        extras = this.getArguments();

        // The two modes read different key sets. Only WebRTC mode reads codec, bitrate,
        // audio-processing and run-time options.
        if (extras != null) {
            if (mUseWebrtc) {
                mServIp = extras.getString(EXTRA_IP);
                mServPort = extras.getInt(EXTRA_PORT);
                mAppid = extras.getInt(EXTRA_APPID);
                mBoxNo = extras.getString(EXTRA_BOXNO);
                mSlotNo = extras.getString(EXTRA_SLOTNO);
                mDeviceID = extras.getLong(EXTRA_DEVICEID);
                mAppkey = extras.getString(EXTRA_APPKEY);
                mUserId = extras.getString(EXTRA_USERID);
                videoBitrate=extras.getInt(EXTRA_VIDEO_BITRATE);
                videoCodec=extras.getString(EXTRA_VIDEOCODEC);
                hwcodec=extras.getBoolean(EXTRA_HWCODEC_ENABLED);
                flexfec=extras.getBoolean(EXTRA_FLEXFEC_ENABLED);
                audioBitrate=extras.getInt(EXTRA_AUDIO_BITRATE);
                audioCodec=extras.getString(EXTRA_AUDIOCODEC);
                noaudioProcess=extras.getBoolean(EXTRA_NOAUDIOPROCESSING_ENABLED);
                aecdDump=extras.getBoolean(EXTRA_AECDUMP_ENABLED);
                opensles=extras.getBoolean(EXTRA_OPENSLES_ENABLED);
                disableAec=extras.getBoolean(EXTRA_DISABLE_BUILT_IN_AEC);
                disableAgc=extras.getBoolean(EXTRA_DISABLE_BUILT_IN_AGC);
                disableNs=extras.getBoolean(EXTRA_DISABLE_BUILT_IN_NS);
                enableLevel=extras.getBoolean(EXTRA_ENABLE_LEVEL_CONTROL);
                runTimeMs=extras.getInt(EXTRA_RUNTIME);
                mAppParam = extras.getString(EXTRA_APPPARAM);
            } else {
                mServIp = extras.getString("sevip");
                mServPort = extras.getInt("sevport");
                mAppid = extras.getInt("appid");
                mAppkey = extras.getString("appkey");
                mBoxNo = extras.getString("boxno");
                mSlotNo = extras.getString("slotno");
                mDeviceID = extras.getLong("deviceid");
                mUserId = extras.getString("uuid");
                mAppParam = extras.getString("appparam");
            }
        } else {
            // Without a Bundle or a server IP, setup stops before the handler, player and login
            // exist, and sdkRunning is cleared.
            Log.v("init", "parameters bundle is null!");
            sdkRunning = false;
            return;
        }

        if (mServIp == null) {
            sdkRunning = false;
            return;
        }

        audioManager = (AudioManager) outActivity.getSystemService(Context.AUDIO_SERVICE);

        mAndroidId = Network.getAndroidId(outActivity);
        Log.v("init", "android id is " + mAndroidId);

        Log.v("init", "mServIp " + mServIp + " port " + mServPort + " appid " + mAppid + " env " + mNatEnv + " userid " + mUserId);
        Log.v("init", "mBoxNo " + mBoxNo + " mSlotNo " + mSlotNo);

        sm = (SensorManager) outActivity.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            // Each reading becomes a stuSensorEvent with the three axis values, the timestamp and
            // a sensor index (0, 1 or 2, the same numbering as registerSensor). It is queued only
            // while that sensor's status is 1.
            sEventListener = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (Sensor.TYPE_GYROSCOPE == event.sensor.getType()) {
                        if (gyrStatus == 1) {
                            byte[] pack_gyr = new stuSensorEvent(event.values[0], event.values[1], event.values[2], event.timestamp, (byte) 1, (byte) 2).getMessage();
                            Log.v("sensor", "send gyr_sensor event");
                            queueEventPacket(pack_gyr);
                        }
                    } else if (Sensor.TYPE_MAGNETIC_FIELD == event.sensor.getType()) {
                        if (magStatus == 1) {
                            byte[] pack_mag = new stuSensorEvent(event.values[0], event.values[1], event.values[2], event.timestamp, (byte) 2, (byte) 2).getMessage();
                            Log.v("sensor", "send mag_sensor event");
                            queueEventPacket(pack_mag);
                        }
                    } else if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
                        if (accStatus == 1) {
                            byte[] pack = new stuSensorEvent(event.values[0], event.values[1], event.values[2], event.timestamp, (byte) 0, (byte) 2).getMessage();
                            Log.v("sensor", "send acc_sensor event");
                            queueEventPacket(pack);
                        }
                    }
                }
            };
        }
        handlerMsg = new Stack<Message>();
        // Created on the thread running onCreate, so handleMessage runs on the main looper and may
        // touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once the activity is finishing or the session is exiting, every message is
                // ignored, including late exit messages.
                if (outActivity != null && outActivity.isFinishing()) {
                    return;
                }

                if (exiting) {
                    return;
                }

                // while paused, most messages are kept and replayed in onResume
                if (handlerPause
                        && msg.what != 1018
                        && msg.what != 1007
                        && msg.what != 1017
                        && msg.what != 1113
                        && msg.what != 1115) {
                    if (msg.what != 2002) {
                        handlerMsg.push(Message.obtain(msg));
                    }
                } else {
                    if (!Thread.currentThread().isInterrupted()) {
                        switch (msg.what) {
                            // Every listed code ends the session. It cancels the startup timeout,
                            // then calls exitPro with exit flag 0 for 1000, 1006 and 1007, with
                            // the server reply code for 1037 to 1039, and with exit flag 1 for the
                            // rest.
                            case 1000:
                            case 1001:
                            case 1002:
                            case 1003:
                            case 1006:
                            case 1007:
                            case 1008:
                            case 1009:
                            case 1011:
                            case 1013:
                            case 1014:
                            case 1015:
                            case 1016:
                            case 1017:
                            case 1018:
                            case 1019:
                            case 1020:
                            case 1022:
                            case 1023:
                            case 1024:
                            case 1025:
                            case 1026:
                            case 1027:
                            case 1032:
                            case 1033:
                            case 1034:
                            case 1037:
                            case 1038:
                            case 1039:
                            case 1040:
                            case 1041:
                            case 1042:
                            case 1043:
                            case 1044:
                            case 1045:
                                Log.v(TAG, "handler recv EXIT msg: " + msg.what);
                                if ((timeoutResult != null) && !timeoutResult.isCancelled()) {
                                    Log.v("timer", "timeoutResult.cancel");
                                    boolean ret = timeoutResult.cancel(true);
                                    if (ret) {
                                        Log.v("timer", "timeoutResult.cancel success");
                                        timeoutResult = null;
                                    }
                                }
                                if (msg.what == 1007 || msg.what == 1000 || msg.what == 1006) {
                                    exitPro(msg.what, 0, 0);
                                } else if (msg.what == 1037 || msg.what == 1038 || msg.what == 1039) {
                                    exitPro(msg.what, 0, mReplyCode);
                                } else {
                                    exitPro(msg.what, 1, 0);
                                }
                                break;
                            // Maintenance exit: the duration text becomes the reply message, and
                            // exitSDKForMaintain reports code 1012 instead of going through
                            // exitPro.
                            case 1012:
                                mReplyMsg = (String) msg.obj;
                                exitSDKForMaintain();
                                break;
                            // Stream accepted. WebRTC mode shows the renderer, seeds the
                            // five-second rings, starts a per-second timer, resolves the card
                            // address, starts the event writer and opens the signalling socket.
                            // Native mode attaches the GL view and starts the event writer.
                            case 1100:
                                if (mUseWebrtc) {
                                    frameContainer.addView(fullscreenRenderer);
                                    if (mDebugShow == 1) {
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.gravity = Gravity.TOP | Gravity.START;
                                        txtview = new TextView(outActivity);
                                        txtview.setTextColor(Color.argb(255, 255, 0, 0));
                                        txtview.setText(" ");
                                        txtview.setTextSize(20.0f);
                                        txtview.setRotation(0.0f);
                                        frameContainer.addView(txtview, layoutParams);
                                    }
                                    registerSensor(0);
                                    // fps slots start at 30, so userExitForBadWebrtc does not
                                    // report bad fps before five real samples exist.
                                    mLostPackets = new long[5];
                                    mRecvPackets = new long[5];
                                    mFps = new int[5];
                                    for (int sIndex = 0; sIndex < 5; sIndex++) {
                                        mLostPackets[sIndex] = 0;
                                        mRecvPackets[sIndex] = 0;
                                        mFps[sIndex] = 30;
                                    }
                                    // one-second timer: stream timeout check and per-second stats history
                                    Runnable statsTimerTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            timerSeconds++;
                                            // Fires once when exactly 60 ticks pass without a 1115
                                            // stats message. Example: last stats at tick 15 and
                                            // now tick 75 posts 1007. If stats never arrived,
                                            // timerStream is 0, so 1008 is posted at tick 60.
                                            if (timerSeconds - timerStream == 60) {
                                                Message message = new Message();
                                                if (timerStream > 0) {
                                                    message.what = 1007;
                                                    Log.v("exit", "ts stream timeout!!!!!!!!!!!!!!!!!!!!!!!!!");
                                                } else {
                                                    message.what = 1008;
                                                }
                                                handler.sendMessage(message);
                                            }
                                            // Slots store cumulative counters, so the
                                            // bad-experience checks work on differences between
                                            // slots.
                                            mLostPackets[timerSeconds % 5] = lostPackets;
                                            mRecvPackets[timerSeconds % 5] = recvdPackets;
                                            mFps[timerSeconds % 5] = fpsCurrent;
                                        }
                                    };
                                    // Starts at once and repeats 1000 ms after each run ends. It
                                    // stops when exitPro shuts the executor down.
                                    sdkExecutor.scheduleWithFixedDelay(statsTimerTask, 0, 1000, TimeUnit.MILLISECONDS);
                                    // With env type 1 the card address comes from mSoftPlayer;
                                    // otherwise the server IP is used for both signalling and
                                    // events.
                                    if (mNatEnv == 1) {
                                        srvIp = mSoftPlayer.getCardIP();
                                    } else {
                                        srvIp = mServIp;
                                    }
                                    myListener.fennoroRunStatus(1302, "登录成功");
                                    srvPort = mSoftPlayer.getCardPort();
                                    // Network is given the card port plus 1, while the event
                                    // socket uses plus 2 in env 0.
                                    Network.setFennoroCardAddress(srvIp, srvPort + 1);
                                    startFennoroEventThread();
                                    // The signalling WebSocket goes to the card's own IP and port.
                                    String wsUrl = "ws://" + srvIp + ":" + srvPort;
                                    startWebRTC(wsUrl);
                                } else {
                                    registerSensor(0);
                                    streamOk = true;
                                    mBadBySec = new int[5];
                                    for (int sIndex = 0; sIndex < 5; sIndex++) {
                                        mBadBySec[sIndex] = 0;
                                    }

                                    // isShown prevents adding the GL view twice, for example after
                                    // onResume has already attached it.
                                    if (mGLView != null && !mGLView.isShown()) {
                                        frameContainer.addView(mGLView);
                                    }

                                    if (mNatEnv == 1) {
                                        srvIp = mSoftPlayer.getCardIP();
                                    } else {
                                        srvIp = mServIp;
                                    }
                                    srvPort = mSoftPlayer.getCardPort();
                                    Network.setFennoroCardAddress(srvIp, srvPort + 1);

                                    startFennoroEventThread();

                                    myListener.fennoroRunStatus(1301, "开始播放");
                                    if (mDebugShow == 1) {
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.gravity = Gravity.TOP | Gravity.START;
                                        txtview = new TextView(outActivity);
                                        txtview.setTextColor(Color.argb(255, 255, 0, 0));
                                        txtview.setText("");
                                        txtview.setLayoutParams(layoutParams);
                                        frameContainer.addView(txtview);
                                    } else {
                                        txtview = new TextView(outActivity);
                                        txtview.setText(" ");
                                        frameContainer.addView(txtview);
                                    }
                                }

                                // The startup timeout is cancelled only when the stream became
                                // ready. A stalled start still hits 1008 after 20 or 30 s.
                                if ((timeoutResult != null) && !timeoutResult.isCancelled()) {
                                    Log.v("timer", "timeoutResult.cancel");
                                    boolean ret = timeoutResult.cancel(true);
                                    if (ret) {
                                        Log.v("timer", "timeoutResult.cancel success");
                                        timeoutResult = null;
                                    }
                                }

                                break;
                            // Native per-second stats: arg1 is added to the running byte total,
                            // arg2 is the cumulative bad-frame count and obj the total frames as
                            // text. Example: 3 bad of 600 gives 0.5, reported as "0.50" with
                            // status 1305. Messages arriving before streamOk are ignored.
                            case 1101:
                                if (streamOk) {
                                    mBitStream = mBitStream + msg.arg1;
                                    mBadFrames = msg.arg2;
                                    mTotalFrames = Integer.parseInt(msg.obj.toString());
                                    if (mTotalFrames > 0) {
                                        mBadFrameRate = mBadFrames * 100.0f / mTotalFrames;
                                        if (mBadFrameRate > 0) {
                                            String val = String.format(Locale.CHINA, "%.2f", mBadFrameRate);
                                            myListener.fennoroRunStatus(1305, val);
                                        }
                                    }
                                    // Records this second's cumulative bad frames for
                                    // userExitForBadFrames, then advances the second counter.
                                    mBadBySec[mSec % 5] = mBadFrames;
                                    mSec++;
                                    if (!mIsInBack) {
                                        if (mDebugShow == 1) {
                                            // Ping is started at most once, and runs every 5 s
                                            // with no initial delay until cancelled.
                                            if ((pingResult == null) || pingResult.isCancelled()) {
                                                Log.v("ping", "sdkExecutor schedule pingTask");
                                                pingResult = sdkExecutor.scheduleWithFixedDelay(pingTask, 0, 5 * 1000, TimeUnit.MILLISECONDS);
                                            }
                                            if (txtview == null) {
                                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                                layoutParams.gravity = Gravity.TOP | Gravity.START;
                                                txtview = new TextView(outActivity);
                                                txtview.setTextColor(Color.argb(255, 255, 0, 0));
                                                txtview.setLayoutParams(layoutParams);
                                                frameContainer.addView(txtview);
                                            }
                                            // Current rate and total volume in K/M/G units, bad
                                            // and total frames, delay, seconds, operator, node,
                                            // dispatch label, server IP, ping results, lost and
                                            // recovered packets and the Android id.
                                            strTemp = String.format(Locale.US, "%sB/s %sB %dBF %dTF %dDT %dS\n"
                                                            + "%s %s %s\n%s "
                                                            + "Ping: %.1f/%.1fms\n"
                                                            + "Lost: %d Recov: %d\n"
                                                            + "UUID:%s",
                                                    formatBitStream(msg.arg1), formatBitStream(mBitStream),
                                                    mBadFrames, mTotalFrames, mDelay, mSec,
                                                    mOperatorName, mNodeName, mDispatchType,
                                                    mServIp,
                                                    mPingDelay, mPingGwDelay,
                                                    mLostPkts, mRecoverPkts,
                                                    mAndroidId);
                                            txtview.setTextColor(Color.argb(255, 255, 0, 0));
                                            txtview.setText(strTemp);
                                        } else {
                                            if ((pingResult != null) && !pingResult.isCancelled()) {
                                                pingResult.cancel(true);
                                            }
                                            if (txtview != null) {
                                                txtview.setText("");
                                            }
                                        }
                                    }

                                    if (mRunLast != 0) {
                                        Log.v("exit", "restart player for test");
                                        exitPro(1004, 1, 0);
                                    }
                                }
                                break;
                            // Starts tsCutTask at once on the executor. The task loops until
                            // exiting is set, so it holds one of the ten threads for the whole
                            // session.
                            case 1102:
                                sdkExecutor.schedule(tsCutTask, 0, TimeUnit.MILLISECONDS);
                                Log.v("init", "startPlayer done");
                                myListener.fennoroRunStatus(1302, "解析流媒体");
                                break;
                            case 1103:
                                mDelay = msg.arg1;
                                break;
                            case 1104:
                                if (streamOk) {
                                    mLostPkts = msg.arg1;
                                    mRecoverPkts = msg.arg2;
                                }
                                break;
                            case 1105:
                                if (mSoftPlayer != null && !exiting) {
                                    mSoftPlayer.setLocation(mCity, mProvince, mBssid);
                                }
                                break;
                            case 1108:
                                if (mSoftPlayer != null && !exiting) {
                                    Log.v("Net", "setInternetIp");
                                    mSoftPlayer.setInternetIp(mInternetIp);
                                    Log.v("Net", "setInternetIp done!");
                                }
                                break;
                            case 1113:
                                // Heartbeat from tsCutTask while playing. It repeats the 1303
                                // status and closes a pending reinit, so a later user exit is not
                                // reported as 1007.
                                if (streamOk && !exiting) {
                                    myListener.fennoroRunStatus(1303, "正在播放");
                                    if (reInitFlag == 1) {
                                        reInitFlag = 0;
                                    }
                                }
                                break;
                            // Posted by tsCutTask after three failed checks. It asks the player to
                            // reinit and marks reInitFlag.
                            case 1114:
                                myListener.fennoroRunStatus(1304, "连接中断，尝试重连");
                                if ((mSoftPlayer != null) && !exiting) {
                                    Log.v("init", "reInitPlayer");
                                    reInitFlag = 1;
                                    mSoftPlayer.reInitPlayer();
                                }
                                break;
                            // WebRTC stats string, split on '#'. Fields 1 to 3 are total bytes,
                            // lost and received packets. Example: "x#1048576#12#3400" gives 1 MB,
                            // 12 lost and 3400 received. Fewer than four fields leaves the
                            // counters unchanged.
                            case 1115:
                                if (msg.obj != null && !exiting) {
                                    timerStream = timerSeconds;
                                    if (mDebugShow == 1 && !mIsInBack) {
                                        if ((pingResult == null) || pingResult.isCancelled()) {
                                            Log.v("ping", "sdkExecutor schedule pingTask");
                                            pingResult = sdkExecutor.scheduleWithFixedDelay(pingTask, 0, 5 * 1000, TimeUnit.MILLISECONDS);
                                        }
                                        if (txtview == null) {
                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.gravity = Gravity.TOP | Gravity.START;
                                            txtview = new TextView(outActivity);
                                            txtview.setTextColor(Color.argb(255, 255, 0, 0));
                                            txtview.setText(" ");
                                            txtview.setTextSize(20.0f);
                                            txtview.setRotation(0.0f);
                                            frameContainer.addView(txtview, layoutParams);
                                        }
                                    }
                                    String stats = (String) msg.obj;
                                    if (!stats.isEmpty()) {
                                        String[] parts = stats.split("#");
                                        if (parts.length > 3) {
                                            totalFlux = Long.parseLong(parts[1]);
                                            lostPackets = Long.parseLong(parts[2]);
                                            recvdPackets = Long.parseLong(parts[3]);
                                        }
                                        // Counts stats messages in a row with no frames. With the
                                        // 1000 ms stats period, 60 of them means about a minute
                                        // without video and forces exit 1007.
                                        if (fpsCurrent == 0) {
                                            fpsZeroCount++;
                                            if (fpsZeroCount >= 60) {
                                                fpsZeroCount = 0;
                                                Log.d("exit", "Zero fps over Max!!!!!!!!!!!!!");
                                                exitPro(1007, 1, 0);
                                            }
                                        } else {
                                            fpsZeroCount = 0;
                                            streamOk = true;
                                        }
                                        if (mDebugShow == 1 && !mIsInBack) {
                                            // Throughput is bytes since the previous 1115 divided
                                            // by 1024, and the total is bytes divided by 1048576
                                            // to give MB.
                                            String text = String.format(Locale.CHINA,
                                                    "%s %s %d Ping: %.1f/%.1fms\n%.2f kB/s %.2fMB Lost %d Recvd %d\nfps %d %dx%d Delay %d Max %d Min %d Avg %d",
                                                    mServIp, mDispatchType, timerSeconds,
                                                    mPingDelay, mPingGwDelay,
                                                    (totalFlux - lastFlux) / 1024.0f,
                                                    totalFlux / 1.048576E06,
                                                    lostPackets, recvdPackets,
                                                    fpsCurrent, recvWidth, recvHeight,
                                                    delayCurrent, delayMax, delayMin, delayAvg);
                                            if (txtview != null) {
                                                txtview.setText(text);
                                            }
                                        }
                                        lastFlux = totalFlux;
                                    }
                                    // With debug off, ping is stopped and the overlay cleared on
                                    // every stats message.
                                    if (mDebugShow == 0) {
                                        if ((pingResult != null) && !pingResult.isCancelled()) {
                                            pingResult.cancel(true);
                                        }
                                        if (txtview != null) {
                                            txtview.setText("");
                                        }
                                    }
                                    myListener.fennoroRunStatus(1303, "正在播放");
                                    if (mRunLast != 0) {
                                        Log.v("exit", "restart player for test");
                                        exitPro(1004, 1, 0);
                                        break;
                                    }
                                    // Keeps mSoftPlayer's copy of the WebRTC delay and traffic
                                    // figures up to date each second.
                                    if (mSoftPlayer != null) {
                                        mSoftPlayer.setDelayValues(delayAvg, delayMax, delayMin);
                                        mSoftPlayer.setFluxValues(totalFlux, lostPackets, recvdPackets);
                                    }
                                }
                                break;
                            // Opens the system camera. The result comes back in onActivityResult
                            // with request code 2001.
                            case 1200:
                                Log.v("cam", "MSG_OPEN_CAMERA");
                                startCameraActivity();
                                break;
                            case 1201:
                                Log.v("cam", "MSG_CLOSE_CAMERA");
                                break;
                            // Remote sensor start: arg1 is the sensor type and arg2 the rate
                            // value. An unknown type stops here without changing any status.
                            case 1210: {
                                int sensorType = msg.arg1;
                                if (sensorType == 0) {
                                    accDelay = msg.arg2;
                                    accStatus = 1;
                                } else if (sensorType == 1) {
                                    gyrDelay = msg.arg2;
                                    gyrStatus = 1;
                                } else if (sensorType == 2) {
                                    magDelay = msg.arg2;
                                    magStatus = 1;
                                } else {
                                    Log.v("sensor", "unknown sensor type " + sensorType);
                                    break;
                                }
                                registerSensor(sensorType);
                                break;
                            }
                            // Stops a sensor only if it is running, so a repeated stop request
                            // does nothing.
                            case 1211: {
                                int sensorType = msg.arg1;
                                Log.v("sensor", "stop sensor " + sensorType);
                                if (sensorType == 1 && gyrStatus == 1) {
                                    gyrStatus = 0;
                                    unregisterSensor(1);
                                } else if (sensorType == 0 && accStatus == 1) {
                                    accStatus = 0;
                                    unregisterSensor(0);
                                } else if (sensorType == 2 && magStatus == 1) {
                                    magStatus = 0;
                                    unregisterSensor(2);
                                }
                                break;
                            }
                            // Text from the remote side is handed on to the listener unchanged as
                            // status 1306.
                            case 1220:
                                Log.v("passthrough", "PASS_THROUGH: " + (String) msg.obj);
                                myListener.fennoroRunStatus(1306, (String) msg.obj);
                                break;
                            // During exit the status text is replaced with 1300 and an empty
                            // message.
                            case 2002:
                                if (!exiting) {
                                    myListener.fennoroRunStatus(1302, (String) msg.obj);
                                } else {
                                    myListener.fennoroRunStatus(1300, "");
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Runs for every message handled here. Paused messages that were stored never
                    // reach it.
                    super.handleMessage(msg);
                }
            }
        };

        // do additional check of appkey
        if (mAppkey != null && mAppkey.contentEquals("fennoro_appkey_none")) {
            Toast.makeText(outActivity, "No FENNORO_APPKEY!!!", Toast.LENGTH_SHORT).show();
        }

        // The player gets the handler, so native code can post the numbered messages handled
        // above. playerType comes from RunParams.getDecodeType.
        mSoftPlayer = new SDLActivity(handler, playerType);
        Log.v("init", "create mSoftPlayer done");
        mSoftPlayer.initRecord(tmpPackageName, tmpAppName, mAndroidId);

        // Results of an earlier speed test are passed on only if at least one of them is non-zero.
        double speed = Network.getTestSpeed();
        double dropRate = Network.getTestDrops();
        double orders = Network.getTestOrders();
        Log.v("gps", "speed test result: " + speed + ", " + dropRate + ", " + orders);
        if ((speed + dropRate + orders) > 0) {
            mSoftPlayer.setSpeedResult(speed, dropRate, orders);
        }

        mNetType = Network.getNetType();

        Log.v("init", "mNetType is " + mNetType);
        // BSSID is looked up only on net type 1 and falls back to "none", so setLocation never
        // gets null.
        if (mNetType == 1) {
            mBssid = Network.getBssid();
            if (mBssid == null) {
                mBssid = Network.getBSSIDString(outActivity.getApplicationContext());
            }
        }
        if (mBssid == null) {
            mBssid = "none";
        }

        // Maps dispatch types 0 to 5 to the display labels shown in the native debug overlay. Any
        // other value gets the "unknown" label.
        int dnsType = Network.getResolveDns();
        if (dnsType == 0) {
            mDispatchType = "域名解析";
        } else if (dnsType == 1) {
            mDispatchType = "直接解析";
        } else if (dnsType == 2) {
            mDispatchType = "公网IP解析";
        } else if (dnsType == 3) {
            mDispatchType = "典型IP解析";
        } else if (dnsType == 4) {
            mDispatchType = "智能调度";
        } else if (dnsType == 5) {
            mDispatchType = "本地缓存";
        } else {
            mDispatchType = "未知";
        }

        Log.v("dns", "netType is " + mNetType + ", DnsType " + dnsType);
        String model = android.os.Build.MODEL;
        String version = android.os.Build.VERSION.RELEASE;
        mSoftPlayer.setPhoneInfo(mNetType, dnsType, model, version);

        mInternetIp = Network.getInternetIp();
        if (mInternetIp != null && !mInternetIp.equals(DEFAULT_IP)) {
            mSoftPlayer.setInternetIp(mInternetIp);
        }

        int operator = Network.getOperator();
        mOperatorName = Network.getOperatorResolveName();
        Network.getAndUpdateRequestNum(outActivity);
        int requestNum = Network.getRequestNum();
        mSoftPlayer.setPhoneOperator(operator, mOperatorName);
        mSoftPlayer.setRequestNum(requestNum);
        mSoftPlayer.setShieldType(shieldType);

        mProvince = Network.getProvince();
        mCity = Network.getCity();
        if (mProvince == null) {
            mProvince = "NoProvince";
        }
        if (mCity == null) {
            mCity = "NoCity";
        }
        mSoftPlayer.setLocation(mCity, mProvince, mBssid);
        activityRunning = true;

        // Ten threads, because tsCutTask, netTask, the stats timer and ping can all occupy threads
        // at once.
        sdkExecutor = new ScheduledThreadPoolExecutor(10);
        // Records the starting network, so netTask and checkNetwork report only later changes.
        previousNetType = Network.getNetworkType(outActivity.getApplicationContext());
        if (previousNetType == 1) {
            previousWifiName = Network.getWifiName(outActivity.getApplicationContext());
            previousWifiIp = Network.getWifiIp(outActivity.getApplicationContext());
            Log.v("timer", "It's wifi[" + previousWifiName + "] " + previousWifiIp);
        } else {
            Log.v("timer", "It's 4G!!!!!!!!!!!!");
        }

        // Posts 1008 if the stream is still not ready when it fires. It waits 20 s in native mode
        // and 30 s in WebRTC mode. Message 1100 or any exit message cancels it.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (!exiting && !streamOk) {
                    Message msg = new Message();
                    msg.what = 1008;
                    handler.sendMessage(msg);
                }
            }
        };
        if (!mUseWebrtc) {
            timeoutResult = sdkExecutor.schedule(timeoutTask, 20 * 1000, TimeUnit.MILLISECONDS);
        } else {
            timeoutResult = sdkExecutor.schedule(timeoutTask, 30 * 1000, TimeUnit.MILLISECONDS);
        }

        // Polls every 2 s from the start. It posts 1017 on a move between types 1 and 2 or on a
        // wifi SSID or IP change. Unlike checkNetwork it ignores type 0, so losing the network
        // alone posts nothing here.
        netTask = new Runnable() {
            @Override
            public void run() {
                int netType = Network.getNetworkType(outActivity.getApplicationContext());
                if (netType == 1) {
                    if (previousNetType != netType) {
                        previousNetType = netType;
                        previousWifiName = Network.getWifiName(outActivity.getApplicationContext());
                        previousWifiIp = Network.getWifiIp(outActivity.getApplicationContext());
                        Log.v("timer", "network changed from 4G to wifi[" + previousWifiName + "] " + previousWifiIp);
                        networkChangeMsg();
                    } else {
                        String ssid = Network.getWifiName(outActivity.getApplicationContext());
                        String ip = Network.getWifiIp(outActivity.getApplicationContext());
                        if (!previousWifiIp.equals(ip) || !previousWifiName.equals(ssid)) {
                            Log.v("timer", "network changed from wifi[" + previousWifiName + "] " + previousWifiIp
                                    + " to wifi[" + ssid + "] " + ip);
                            previousWifiName = ssid;
                            previousWifiIp = ip;
                            networkChangeMsg();
                        }
                    }
                } else if (netType == 2) {
                    if (previousNetType != netType) {
                        Log.v("timer", "network changed from wifi[" + previousWifiName + "] " + previousWifiIp + " to 4G");
                        previousNetType = netType;
                        previousWifiName = null;
                        previousWifiIp = null;
                        networkChangeMsg();
                    }
                }
            }
        };
        // detect network type change
        sdkExecutor.scheduleWithFixedDelay(netTask, 0, 2, TimeUnit.SECONDS);

        // Armed by onPause and run five minutes later. It ends the session with 1018 only if the
        // fragment is still in the background.
        idleTask = new Runnable() {
            @Override
            public void run() {
                if (!exiting) {
                    if (mIsInBack) {
                        Log.v("timer", "idle timeout !!!!!!!!!!!!!!!!!");
                        Message msg = new Message();
                        msg.what = 1018;
                        handler.sendMessage(msg);
                    }
                }
            }
        };

        // Measures ping to the server and, on net type 1, to the gateway. The results are read by
        // the overlay.
        pingTask = new Runnable() {
            @Override
            public void run() {
                mPingDelay = Network.getPingDelay(mServIp);
                if (mNetType == 1) {
                    mPingGwDelay = Network.getPingGateway(outActivity);
                } else {
                    mPingGwDelay = 0.0;
                }
            }
        };

        // watches the ts stream; asks for a reinit after 3 misses and exits after 10
        tsCutTask = new Runnable() {
            @Override
            public void run() {
                // While playing, it posts 1113 and sleeps about 2 s in 20 ms steps, so exit is
                // noticed quickly. Each miss sleeps about 1 s instead. Example: misses at about 0,
                // 1 and 2 s post 1114 at the third, and the tenth miss at about 9 s posts 1007 and
                // ends the task.
                int tryCount = 0;
                Log.v("exit", "tsCutTask start run");
                while (!exiting) {
                    if (mSoftPlayer.isPlaying()) {
                        Message msg = new Message();
                        msg.what = 1113;
                        handler.sendMessage(msg);
                        try {
                            int i = 0;
                            while (i < 100) {
                                Thread.sleep(20);
                                if (exiting) {
                                    break;
                                }
                                i++;
                            }
                        } catch (InterruptedException e) {
                            Log.v("exit", "tsCutTask catch InterruptException");
                        }
                        tryCount = 0;
                        continue;
                    }
                    tryCount++;
                    Log.v("exit", "ts stream cut " + tryCount + " times");
                    if (tryCount == 3) {
                        Message msg = new Message();
                        msg.what = 1114;
                        handler.sendMessage(msg);
                    }
                    if (tryCount < 10) {
                        try {
                            int i = 0;
                            while (i < 100) {
                                Thread.sleep(10);
                                if (exiting) {
                                    break;
                                }
                                i++;
                            }
                        } catch (InterruptedException e) {
                            Log.v("exit", "tsCutTask Interrupt");
                        }
                        continue;
                    }
                    Log.v("exit", "ts stream is broken!, send 1007!");
                    Message msg = new Message();
                    msg.what = 1007;
                    handler.sendMessage(msg);
                    break;
                }
            }
        };

        // Login starts only after the handler, the player and every task exist, because its
        // messages can arrive at once.
        startLogin();
    }

    /**
     * Maintenance exit. Unlike exitPro, it stops the executor immediately, does not unregister
     * sensors and reports 1012 to the listener even when in the background, with a rate of 0.
     */
    private void exitSDKForMaintain() {
        if (exiting) {
            return;
        }
        exiting = true;
        sdkRunning = false;
        streamOk = false;
        if (mSoftPlayer != null) {
            mSoftPlayer.setExitStatus(1012);
        }
        // shutdownNow interrupts tsCutTask and the timers, which would otherwise keep posting
        // messages.
        if (!sdkExecutor.isTerminated()) {
            sdkExecutor.shutdownNow();
        }
        if (!mUseWebrtc) {
            if (mGLView != null) {
                mGLView.glExit();
                frameContainer.removeView(mGLView);
                mGLView = null;
            }
            if (playerLayoutListener != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    eventView.getViewTreeObserver().removeOnGlobalLayoutListener(playerLayoutListener);
                } else {
                    eventView.getViewTreeObserver().removeGlobalOnLayoutListener(playerLayoutListener);
                }
            }
            if (mSoftPlayer != null) {
                mSoftPlayer.exit(1);
            }
        } else {
            if (playerLayoutListener != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fullscreenRenderer.getViewTreeObserver().removeOnGlobalLayoutListener(playerLayoutListener);
                } else {
                    fullscreenRenderer.getViewTreeObserver().removeGlobalOnLayoutListener(playerLayoutListener);
                }
            }
            if (mSoftPlayer != null) {
                mSoftPlayer.webrtcExit(1);
            }
        }
        // Runs in both branches after the mode-specific exit call.
        mSoftPlayer.onDestroy();
        sdkRunning = false;
        stopFennoroEventThread();
        myListener.fennoroExitCode(1012, mReplyMsg, 0.0, 0);
        myListener.fennoroRunStatus(1300, "");
    }

    /**
     * Returns null before onCreate has created the player. The slot number is formatted with
     * Double.toString, so a value of 3 appears as "3.0". The other two fields are integer strings.
     */
    public String getCurrentCardInfo() {
        if (mSoftPlayer == null) {
            return null;
        }
        JSONObject cardInfo = new JSONObject();
        try {
            cardInfo.put("boxNo", Integer.toString(mSoftPlayer.getCardBoxNo()));
            cardInfo.put("slotNo", Double.toString(mSoftPlayer.getCardSlotNo()));
            cardInfo.put("deviceId", Integer.toString(mSoftPlayer.getCardSerial()));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Log.v("init", "getCurrentCardInfo " + cardInfo.toString());
        return cardInfo.toString();
    }

    /**
     * Runs only once per session because of the exiting latch. It may turn a user exit into 1031,
     * 1036 or 1007, saves or clears network info by code, tears down the input path and the active
     * player, and then notifies or defers the listener. exitFlag is passed to the player's exit,
     * and replyCode to the listener.
     */
    private void exitPro(int exitCode, int exitFlag, int replyCode) {
        if (exiting) {
            Log.v("exit", "exitPro current is exiting");
            return;
        }
        exiting = true;
        sdkRunning = false;
        // shutdown stops new scheduling first. The running tasks see exiting, and shutdownNow
        // later interrupts whatever is left.
        if (sdkExecutor != null) {
            sdkExecutor.shutdown();
        }
        // Waits up to 5 s for the login thread, which blocks the caller, usually the main thread,
        // and then interrupts it.
        if (loginExecutor != null && !loginExecutor.isTerminated()) {
            try {
                if (!loginExecutor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
                    Log.v("exit", "loginExecutor.shutdownNow");
                    loginExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // a user exit is reported as a bad-experience exit when the recent stats were bad
        if (exitCode == 1004 || exitCode == 1005) {
            if (mUseWebrtc) {
                if (mLostPackets != null && mRecvPackets != null && mFps != null && userExitForBadWebrtc()) {
                    Log.v("exit", "user exit(" + exitCode + ") for bad experience");
                    exitCode = 1031;
                }
            } else if (reInitFlag == 1) {
                reInitFlag = 0;
                exitCode = 1007;
            } else if (mBadBySec != null && userExitForBadFrames()) {
                Log.v("exit", "user exit(" + exitCode + ") for bad frames");
                exitCode = 1031;
            }
        }
        // After at least 300 timer seconds, a bad-experience exit with low loss is reported as
        // 1036 instead. Example: 10 lost and 990 received gives 0.01, below 0.02.
        if (exitCode == 1031 && timerSeconds >= 300) {
            double dropRate = (double) lostPackets / (lostPackets + recvdPackets);
            Log.v("exit", "dropRate is " + dropRate);
            if (dropRate < 0.02) {
                exitCode = 1036;
            }
        }
        // Stats are pushed before the exit status, so mSoftPlayer holds the final figures when
        // rendering stops.
        if (mUseWebrtc && mSoftPlayer != null) {
            Log.v("exit", "exitPro setExitStatus " + exitCode);
            mSoftPlayer.setLoginValues(iceDelay, callDelay - iceDelay);
            mSoftPlayer.setDelayValues(delayAvg, delayMax, delayMin);
            mSoftPlayer.setFluxValues(totalFlux, lostPackets, recvdPackets);
            mSoftPlayer.setExitStatus(exitCode);
            Log.v("exit", "exitPro stopRender");
            mSoftPlayer.stopRender();
            Log.v("exit", "exitPro stopRender done");
        }
        // The listed failure codes leave the saved network info alone. User, idle and low-loss
        // exits (1004, 1005, 1018, 1028, 1036) save it, and every other code, including 0, 1000,
        // 1008 and 1031, clears it.
        switch (exitCode) {
            case 1001:
            case 1007:
            case 1011:
            case 1012:
            case 1014:
            case 1015:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
            case 1024:
            case 1032:
            case 1033:
            case 1034:
            case 1037:
            case 1038:
            case 1039:
            case 1040:
            case 1041:
            case 1042:
            case 1043:
            case 1044:
            case 1045:
                break;
            case 1004:
            case 1005:
            case 1018:
            case 1028:
            case 1036:
                Network.saveNetInfoToSharedPreferences(outActivity.getApplicationContext());
                break;
            default:
                Network.clearNetInfoToSharedPreferences(outActivity.getApplicationContext());
                break;
        }
        // All three sensors are unregistered whatever their status. This is safe because
        // unregisterSensor skips sensor fields that are null.
        unregisterSensor(0);
        unregisterSensor(1);
        unregisterSensor(2);
        if (txtview != null && frameContainer != null) {
            frameContainer.removeView(txtview);
            txtview = null;
        }
        // Stops the event writer and heartbeat threads. Packets queued after this point are
        // dropped once the writer has nulled the queue.
        stopFennoroEventThread();
        if (pingResult != null && !pingResult.isCancelled()) {
            pingResult.cancel(true);
        }
        if (mSoftPlayer != null) {
            // WebRTC teardown: the player exits, pending messages are dropped, timers stop, the
            // layout listener is removed and disconnect closes signalling, the peer connection and
            // the renderer.
            if (mUseWebrtc) {
                mSoftPlayer.webrtcExit(exitFlag);
                handlerMsg.clear();
                if (!sdkExecutor.isTerminated()) {
                    sdkExecutor.shutdownNow();
                }
                if (playerLayoutListener != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fullscreenRenderer.getViewTreeObserver().removeOnGlobalLayoutListener(playerLayoutListener);
                    } else {
                        fullscreenRenderer.getViewTreeObserver().removeGlobalOnLayoutListener(playerLayoutListener);
                    }
                }
                disconnect();
                double lostRate = 0.0;
                // Loss percent over all packets. Example: 50 lost and 950 received gives 5.0. If
                // either counter is 0 the rate stays 0.
                if (lostPackets > 0 && recvdPackets > 0) {
                    lostRate = lostPackets * 100.0f / (lostPackets + recvdPackets);
                }
                myListener.fennoroRunStatus(1300, "");
                // In the background the code is stored, and onResume delivers it or onDestroy
                // passes it to exitPro, which is already exiting and returns at once.
                if (!mIsInBack) {
                    myListener.fennoroExitCode(exitCode, mReplyMsg, lostRate, replyCode);
                } else {
                    storeExitCode = exitCode;
                    storeLostRate = lostRate;
                    Log.v("exit", "storeExitCode " + storeExitCode);
                }
            } else {
                // Native teardown order: status, stop render, remove listener, shut down GL before
                // removing its view, exit the player, stop timers, drop paused messages, destroy.
                // The bad-frame percent is reported as the rate.
                mSoftPlayer.setExitStatus(exitCode);
                mSoftPlayer.stopRender();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    eventView.getViewTreeObserver().removeOnGlobalLayoutListener(playerLayoutListener);
                } else {
                    eventView.getViewTreeObserver().removeGlobalOnLayoutListener(playerLayoutListener);
                }
                if (mGLView != null) {
                    mGLView.glExit();
                    frameContainer.removeView(mGLView);
                    mGLView = null;
                }
                if (mGLRender != null) {
                    mGLRender = null;
                }
                if (mSoftPlayer != null) {
                    mSoftPlayer.exit(exitFlag);
                }
                if (!sdkExecutor.isTerminated()) {
                    sdkExecutor.shutdownNow();
                }
                handlerMsg.clear();
                mSoftPlayer.onDestroy();
                sdkRunning = false;
                myListener.fennoroRunStatus(1300, "");
                if (!mIsInBack) {
                    myListener.fennoroExitCode(exitCode, mReplyMsg, mBadFrameRate, replyCode);
                    Log.v("exit", "fennoro_exitCode for exitCode " + exitCode);
                } else {
                    storeExitCode = exitCode;
                    storeLostRate = mBadFrameRate;
                    Log.v("exit", "storeExitCode " + storeExitCode);
                }
            }
        }
    }

    /**
     * Each key press is sent as a down immediately followed by an up with the same code, so the
     * remote side never sees a held key.
     */
    private void sendKeyEvent(int code) {
        stuKeyDown keyDown = new stuKeyDown();
        keyDown.setCode((short) code);
        queueEventPacket(keyDown.getMessage());
        stuKeyUp keyUp = new stuKeyUp();
        keyUp.setCode((short) code);
        queueEventPacket(keyUp.getMessage());
    }

    // touch coordinates are scaled to a 1280x720 remote screen
    private void sendTouchEvent(MotionEvent event) {
        // Example: on a 1920x1080 view, a touch at (960, 540) maps to x = 1280*960/1920 = 640 and
        // y = 720*540/1080 = 360.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int y = (int) (event.getY() * 720.0f / screenHeight);
                int x = (int) (1280.0f * event.getX() / screenWidth);
                // A single-finger press is sent with the id of pointer 0, the true flag and a
                // final argument of 1. The release goes as one stuMouseUp.
                queueEventPacket(new stuMouseDown(x, y, event.getPointerId(0), true, 1).getMessage());
                break;
            }
            case MotionEvent.ACTION_UP: {
                int y = (int) (event.getY() * 720.0f / screenHeight);
                int x = (int) (1280.0f * event.getX() / screenWidth);
                queueEventPacket(new stuMouseUp(x, y, 1).getMessage());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerCount = event.getPointerCount();
                int[] xs = new int[pointerCount];
                int[] ys = new int[pointerCount];
                for (int i = 0; i < pointerCount; i++) {
                    ys[i] = (int) (event.getY(i) * 720.0f / screenHeight);
                    xs[i] = (int) (1280.0f * event.getX(i) / screenWidth);
                }
                // All moving pointers go out in one packet: each stuMouseDown is copied at the
                // running offset into a 140-bytes-per-pointer buffer. Only the last one has the
                // true flag. Bytes after the copied messages stay zero and are sent too.
                byte[] pack = new byte[pointerCount * 140];
                for (int i = 0; i < pointerCount * 140; i++) {
                    pack[i] = 0;
                }
                int offset = 0;
                for (int i = 0; i < pointerCount; i++) {
                    stuMouseDown mouseDown;
                    if (i == pointerCount - 1) {
                        mouseDown = new stuMouseDown(xs[i], ys[i], event.getPointerId(i), true, 0);
                    } else {
                        mouseDown = new stuMouseDown(xs[i], ys[i], event.getPointerId(i), false, 0);
                    }
                    System.arraycopy(mouseDown.getMessage(), 0, pack, offset, mouseDown.getMessageLength());
                    offset += mouseDown.getMessageLength();
                }
                queueEventPacket(pack);
                break;
            }
            // On a new finger, every current pointer is sent again as a separate packet, and only
            // the last packet has the true flag.
            case MotionEvent.ACTION_POINTER_DOWN: {
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    int y = (int) (event.getY(i) * 720.0f / screenHeight);
                    int x = (int) (1280.0f * event.getX(i) / screenWidth);
                    queueEventPacket(i == pointerCount - 1
                            ? new stuMouseDown(x, y, event.getPointerId(i), true, 0).getMessage()
                            : new stuMouseDown(x, y, event.getPointerId(i), false, 0).getMessage());
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerCount = event.getPointerCount();
                int actionIndex = event.getActionIndex();
                // The true flag goes to the last pointer that remains after the lift. Example:
                // with 3 pointers, lifting index 2 gives lastIndex 1, and lifting index 0 gives
                // lastIndex 2.
                int lastIndex = actionIndex == pointerCount - 1 ? pointerCount - 2 : pointerCount - 1;
                for (int i = 0; i < pointerCount; i++) {
                    // The remaining pointers are sent again as downs. The lifted one is filtered
                    // by comparing its index with the action index.
                    if (i != actionIndex) {
                        int y = (int) (event.getY(i) * 720.0f / screenHeight);
                        int x = (int) (1280.0f * event.getX(i) / screenWidth);
                        queueEventPacket(i == lastIndex
                                ? new stuMouseDown(x, y, event.getPointerId(i), true, 0).getMessage()
                                : new stuMouseDown(x, y, event.getPointerId(i), false, 0).getMessage());
                    }
                }
                break;
            }
            case MotionEvent.ACTION_HOVER_MOVE:
                break;
            default:
                Log.v("event", "default");
                break;
        }
    }

    /**
     * Points the camera app at a fresh file in external storage. If an old file cannot be deleted
     * or a new one cannot be created, the camera is not started. A device with no camera app only
     * logs.
     */
    private void startCameraActivity() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File file = new File(Environment.getExternalStorageDirectory(), "tempImage1.jpg");
            if (!file.exists() || file.delete()) {
                try {
                    if (!file.createNewFile()) {
                        return;
                    }
                    Log.v("camera", "create file done");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.v("camera", "start activity for camera");
                intent.putExtra("output", Uri.fromFile(file));
                startActivityForResult(intent, 2001);
            }
        } catch (ActivityNotFoundException e) {
            Log.v("camera", "no camera!!");
        }
    }

    /**
     * Scales to exactly width by height, ignoring the aspect ratio. It then recompresses as JPEG,
     * lowering the quality by 4 each pass, until the whole-KB size is at most maxSizeKb. Example:
     * 786431 bytes is 767 KB, which passes a limit of 768.
     */
    private void transImage(String srcPath, String dstPath, int width, int height, int maxSizeKb) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            if (bitmap == null) {
                Log.v("camera", "decode picture failed");
                return;
            }
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            Log.v("camera", "baos.toByteArray().length " + baos.toByteArray().length);
            int quality = 100;
            // The first pass compresses again at quality 100, and later passes go 96, 92 and so
            // on. A failure to decode the source returns without writing anything.
            while (baos.toByteArray().length / 1024 > maxSizeKb) {
                baos.reset();
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 4;
            }
            Log.v("camera", "baos.toByteArray().length " + baos.toByteArray().length);
            File file = new File(dstPath);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!scaled.isRecycled()) {
                scaled.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request from startCameraActivity (2001) is handled here.
        if (requestCode != 2001) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Log.v("camera", "TAKE_PHOTO done!");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(Environment.getExternalStorageDirectory(), "tempImage1.jpg");
                    int waitCount = 0;
                    try {
                        // wait for the camera app to finish writing the picture
                        while (file.length() == 0) {
                            Thread.sleep(50);
                            if (waitCount++ > 200) {
                                Log.v("camera", "save picture timeout!");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    File outFile = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");
                    // The photo is fitted to 720x1280 under 768 KB on a worker thread. Only the
                    // send to mSoftPlayer goes back to the UI thread.
                    transImage(file.getAbsolutePath(), outFile.getAbsolutePath(), 720, 1280, 768);
                    Log.v("camera", "after compress size " + outFile.length());
                    outActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSoftPlayer != null) {
                                mSoftPlayer.sendPicture("tempImage.jpg");
                            }
                        }
                    });
                }
            }).start();
        } else if (resultCode == Activity.RESULT_CANCELED && mSoftPlayer != null) {
            // A cancelled capture sends the fixed name "canceled.jpg" in place of a photo.
            mSoftPlayer.sendPicture("canceled.jpg");
        }
    }

    /**
     * Only writes to the log under the "exit" tag. No toast is shown.
     */
    private void logAndToast(String msg) {
        Log.d("exit", msg);
    }

    /**
     * Only the first error is logged. Setting isError stops later stats processing and
     * callConnected, but does not itself end the session.
     */
    private void reportError(final String description) {
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isError) {
                    isError = true;
                    Log.e("error", description);
                }
            }
        });
    }

    /**
     * Synchronized and run on the UI thread. It creates the peer connection with the shared EGL
     * context and the proxy renderer, then creates an offer or answers the received one.
     * Candidates that arrived with the room parameters are rewritten to the card address before
     * they are added.
     */
    private synchronized void onConnectedToRoomInternal(final AppRTCClient.SignalingParameters params) {
        signalingParameters = params;
        myListener.fennoroRunStatus(1302, "建立通信");
        if (peerConnectionClient == null) {
            return;
        }
        peerConnectionClient.createPeerConnection(rootEglBase.getEglBaseContext(), null, remoteRenderers, null,
                signalingParameters);
        if (signalingParameters.initiator) {
            Log.e("init", "Creating OFFER");
            peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                Log.e("exit", "Creating ANSWER...");
                peerConnectionClient.setRemoteDescription(params.offerSdp);
                peerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    Log.v("exit", "call addRemoteIceCandidate");
                    // replace the candidate's address and port with the card's
                    String[] fields = iceCandidate.sdp.split(" ");
                    StringBuilder sdp = new StringBuilder();
                    for (int i = 0; i < fields.length; i++) {
                        if (Network.isIp(fields[i])) {
                            sdp.append(srvIp);
                            sdp.append(" ");
                            sdp.append(srvPort);
                            sdp.append(" ");
                            i++;
                        } else {
                            sdp.append(fields[i]);
                            sdp.append(" ");
                        }
                    }
                    sdp.append("\r\n");
                    IceCandidate candidate = new IceCandidate(iceCandidate.sdpMid, iceCandidate.sdpMLineIndex,
                            sdp.toString());
                    peerConnectionClient.addRemoteIceCandidate(candidate);
                    Log.v("exit", "onConnectedToRoomInternal iceCandidate " + iceCandidate.sdp);
                }
            }
        }
    }

    @Override
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onConnectedToRoomInternal(params);
            }
        });
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        // The delay is measured when the callback arrives, not when the UI thread runs it.
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e("exit", "Received remote SDP for non-initilized peer connection.");
                    return;
                }
                Log.e("exit", "Received remote " + sdp.type + ", delay=" + delta + "ms");
                peerConnectionClient.setRemoteDescription(sdp);
                if (!signalingParameters.initiator) {
                    Log.e("exit", "Creating ANSWER...");
                    peerConnectionClient.createAnswer();
                }
            }
        });
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate iceCandidate) {
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e("exit", "Received ICE candidate for a non-initialized peer connection.");
                    return;
                }
                // replace the candidate's address and port with the card's
                String[] fields = iceCandidate.sdp.split(" ");
                StringBuilder sdp = new StringBuilder();
                for (int i = 0; i < fields.length; i++) {
                    if (Network.isIp(fields[i])) {
                        sdp.append(srvIp);
                        sdp.append(" ");
                        sdp.append(srvPort);
                        sdp.append(" ");
                        i++;
                    } else {
                        sdp.append(fields[i]);
                        sdp.append(" ");
                    }
                }
                sdp.append("\r\n");
                IceCandidate candidate = new IceCandidate(iceCandidate.sdpMid, iceCandidate.sdpMLineIndex,
                        sdp.toString());
                peerConnectionClient.addRemoteIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e("exit", "Received ICE candidate removals for a non-initialized peer connection.");
                    return;
                }
                peerConnectionClient.removeRemoteIceCandidates(candidates);
            }
        });
    }

    @Override
    public void onChannelClose() {
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("exit", "Remote end hung up; dropping PeerConnection");
                if (activityRunning && iceConnected) {
                    Message msg = new Message();
                    if (checkNetwork()) {
                        msg.what = 1017;
                    }
                    if (handler != null && !exiting) {
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 1027;
                    if (handler != null && !exiting) {
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onChannelError(String description) {
        reportError(description);
    }

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        // Measured from callStartedTimeMs, and logged when the local offer or answer is sent.
        answerDelay = System.currentTimeMillis() - callStartedTimeMs;
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    Log.e("exit", "Sending " + sdp.type + ", delay=" + answerDelay + "ms");
                    // The role comes from the room parameters: an initiator sends its offer,
                    // otherwise the answer is sent.
                    if (signalingParameters.initiator) {
                        appRtcClient.sendOfferSdp(sdp);
                    } else {
                        appRtcClient.sendAnswerSdp(sdp);
                    }
                }
            }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    appRtcClient.sendLocalIceCandidate(candidate);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    appRtcClient.sendLocalIceCandidateRemovals(candidates);
                }
            }
        });
    }

    @Override
    public void onIceConnected() {
        // Only the first ICE connection is timed. A later reconnect keeps the original delay.
        if (iceDelay == 0) {
            iceDelay = System.currentTimeMillis() - callStartedTimeMs;
        }
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("exit", "ICE connected, delay=" + iceDelay + "ms");
                iceConnected = true;
                callConnected();
            }
        });
    }

    /**
     * Only a disconnect before ICE ever connected ends the session, as 1002. A drop after
     * connecting is left to the stats and timeout checks.
     */
    @Override
    public void onIceDisconnected() {
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("exit", "ICE disconnected");
                if (!iceConnected) {
                    Message msg = new Message();
                    msg.what = 1002;
                    if (!exiting && handler != null) {
                        handler.sendMessage(msg);
                    }
                    Log.v("exit", "MSG_NAT_THROUGH_ERR");
                }
            }
        });
    }

    @Override
    public void onPeerConnectionClosed() {
    }

    /**
     * Flattens the report into name-to-value pairs, so the caller can test for one field by name.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<String, String>(32);
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        outActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stats are ignored after an error or before ICE connects, so the counters reflect
                // only a live call.
                if (isError || !iceConnected) {
                    return;
                }
                for (StatsReport report : reports) {
                    // only the received video ssrc report is used
                    if (report.type.equals(SSRC_STR) && report.id.contains(SSRC_STR) && report.id.contains(RECV_STR)
                            && getReportMap(report).get("googFrameWidthReceived") != null) {
                        for (StatsReport.Value value : report.values) {
                            // The "goog" prefix is removed, so for example googFrameRateReceived
                            // matches "FrameRateReceived".
                            switch (value.name.replace("goog", "")) {
                                case "TargetDelayMs":
                                    delayCurrent = Integer.parseInt(value.value);
                                    // Only positive delays are counted. Example: samples 120, 80
                                    // and 100 give max 120, min 80 and avg 300/3 = 100.
                                    if (delayCurrent > 0) {
                                        if (delayCurrent > delayMax) {
                                            delayMax = delayCurrent;
                                        }
                                        if (delayCurrent < delayMin || delayMin == 0) {
                                            delayMin = delayCurrent;
                                        }
                                        delayCount++;
                                        delayTotal = delayTotal + delayCurrent;
                                        delayAvg = (int) (delayTotal / delayCount);
                                    }
                                    break;
                                case "FrameRateReceived":
                                    fpsCurrent = Integer.parseInt(value.value);
                                    break;
                                case "FrameWidthReceived":
                                    recvWidth = Integer.parseInt(value.value);
                                    break;
                                case "FrameHeightReceived":
                                    recvHeight = Integer.parseInt(value.value);
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onPeerConnectionError(String description) {
        reportError(description);
    }

    /**
     * Builds the peer connection parameters from the Bundle options, the current screen size and
     * the card address. With a positive run time it also posts 1020 after that many milliseconds,
     * which ends the session through exitPro.
     */
    private void startWebRTC(String roomUrl) {
        PeerConnectionClient.PeerConnectionParameters peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(false,
                screenWidth, screenHeight, videoBitrate, videoCodec, hwcodec, flexfec, audioBitrate, audioCodec,
                noaudioProcess, aecdDump, opensles, disableAec, disableAgc, disableNs, enableLevel, null, srvIp,
                srvPort);
        appRtcClient = new WebSocketRTCClient(this);
        roomConnectionParameters = new AppRTCClient.RoomConnectionParameters(roomUrl);
        if (runTimeMs > 0) {
            // Created on the handler's main thread when called from message 1100, so the delayed
            // exit runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("exit", "postDelayed call disconnect");
                    Message msg = new Message();
                    msg.what = 1020;
                    handler.sendMessage(msg);
                }
            }, runTimeMs);
        }
        // If no client instance is returned, no call starts, and the startup or stream timeout
        // ends the session.
        peerConnectionClient = PeerConnectionClient.getInstance();
        if (peerConnectionClient != null) {
            peerConnectionClient.createPeerConnectionFactory(outActivity.getApplicationContext(), peerConnectionParameters, this);
            startCall();
        }
    }

    /**
     * Sets the call start time that answerDelay, iceDelay and callDelay are measured from, then
     * opens the signalling room.
     */
    private void startCall() {
        if (appRtcClient == null) {
            Log.e("exit", "AppRTC client is not allocated for a call.");
            return;
        }
        callStartedTimeMs = System.currentTimeMillis();
        myListener.fennoroRunStatus(1302, "连接资源");
        appRtcClient.connectToRoom(roomConnectionParameters);
    }

    /**
     * On the first ICE connection only, it records callDelay, resets the delay stats, turns on
     * per-second stats with the handler and starts the player's work thread.
     */
    private synchronized void callConnected() {
        if (peerConnectionClient == null || isError) {
            Log.w("exit", "Call is connected in closed or error state");
            return;
        }
        if (iceConnectedFirst == 0) {
            iceConnectedFirst = 1;
            callDelay = System.currentTimeMillis() - callStartedTimeMs;
            Log.i("exit", "Call connected: delay=" + callDelay + "ms");
            myListener.fennoroRunStatus(1301, "开始播放");
            delayCount = 0;
            delayTotal = 0;
            delayMin = 0;
            delayMax = 0;
            delayCurrent = 0;
            peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD, handler);
            mSoftPlayer.startWorkThread();
        }
    }

    /**
     * activityRunning makes the teardown run once. The proxy is detached before the peer
     * connection closes, so later frames are dropped instead of drawn on a released view.
     */
    private synchronized void disconnect() {
        if (!activityRunning) {
            return;
        }
        activityRunning = false;
        remoteRenderers.remove(remoteProxyRenderer);
        remoteProxyRenderer.setTarget(null);
        if (appRtcClient != null) {
            appRtcClient.disconnectFromRoom();
            appRtcClient = null;
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        if (fullscreenRenderer != null) {
            fullscreenRenderer.release();
            fullscreenRenderer = null;
        }
        remoteRenderers.clear();
    }

    /**
     * fennoroExitCode gets the exit code, a message, a loss rate and the server reply code. The
     * rate is packet loss percent for WebRTC and bad-frame percent otherwise. fennoroRunStatus
     * gets progress codes in the 1300s with a text.
     */
    public interface FennoroListener {
        void fennoroExitCode(int exitCode, String msg, double lostRate, int replyCode);

        void fennoroRunStatus(int status, String msg);
    }

    /**
     * While no target is set, frames are released with renderFrameDone instead of drawn. Both
     * methods are synchronized, so setTarget(null) cannot interleave with a frame being drawn.
     */
    private class ProxyRenderer implements VideoRenderer.Callbacks {
        private VideoRenderer.Callbacks target;

        @Override
        public synchronized void renderFrame(VideoRenderer.I420Frame frame) {
            if (target == null) {
                Logging.d("exit", "Dropping frame in proxy because target is null.");
                VideoRenderer.renderFrameDone(frame);
                return;
            }
            target.renderFrame(frame);
        }

        public synchronized void setTarget(VideoRenderer.Callbacks target) {
            this.target = target;
        }
    }
}
