/*
 * Drives one WebRTC peer connection through a shared singleton, and each public method only posts
 * a task to a single-thread scheduled executor. Tasks therefore run in the order they are called,
 * so the caller must call createPeerConnectionFactory, then createPeerConnection, and then the
 * offer, answer and description calls. SDP results come back through SDPObserver, which sets the
 * local description and hands it to events. Remote ICE candidates are held in a queue until a
 * description is set or a removal arrives. PCObserver moves ICE state changes onto the executor,
 * and a fixed-rate task polls statistics and sums them into a message for a caller's Handler.
 */
package com.fennoro.player;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fennoro.util.Const;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The player's one peer connection to the card. It only receives: the card sends the picture and
 * sound, this side sends no media (no local renderer, no capturer). Everything runs on one
 * executor thread, and PeerConnectionEvents are called on it.
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";
    /** Message the stats timer posts to the caller's handler; obj is "stats#bytes#lost#received". */
    private static final PeerConnectionClient instance = new PeerConnectionClient();

    /**
     * Only one thread runs here, so tasks run in submission order. A createPeerConnection posted
     * after createPeerConnectionFactory therefore always sees the factory that was created.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();
    private PeerConnectionParameters peerConnectionParameters;
    private PeerConnectionEvents events;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Taken from the signalling parameters. onSetSuccess uses it to decide which description's
     * success sends the local SDP and drains the queued candidates.
     */
    private boolean isInitiator;
    /**
     * Set by reportError. While it is true, most tasks return without acting and no further error
     * reaches events. Only createPeerConnectionFactory clears it.
     */
    private boolean isError;
    /**
     * Holds the one description created per session. A second onCreateSuccess while it is set
     * becomes an error rather than a replacement.
     */
    private SessionDescription localSdp;
    /**
     * While this is non-null, incoming remote candidates are held in it. drainCandidates sets it
     * to null, and after that candidates go straight to the connection.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    /**
     * The repeating stats job, kept so that cancelStats can stop it.
     */
    private ScheduledFuture<?> statsTask;

    /** The session's settings, as the player's launch extras give them. */
    public static class PeerConnectionParameters {
        public final boolean loopback;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        public final DataChannelParameters dataChannelParameters;
        public final String cardIp;
        public final int cardPort;

        public PeerConnectionParameters(boolean loopback, int videoWidth, int videoHeight, int videoMaxBitrate,
                                        String videoCodec, boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled,
                                        int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean enableLevelControl,
                                        DataChannelParameters dataChannelParameters, String cardIp, int cardPort) {
            this.loopback = loopback;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.dataChannelParameters = dataChannelParameters;
            this.cardIp = cardIp;
            this.cardPort = cardPort;
        }
    }

    /** A data channel's settings; the player opens none (null). */
    public static class DataChannelParameters {
    }

    /** Called on the client's executor thread. */
    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    private PeerConnectionClient() {
    }

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    public void createPeerConnectionFactory(Context context, final PeerConnectionParameters peerConnectionParameters,
                                            final PeerConnectionEvents events) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // These fields are assigned inside the task, so the tasks that follow read them on
                // the executor thread.
                PeerConnectionClient.this.peerConnectionParameters = peerConnectionParameters;
                PeerConnectionClient.this.events = events;
                // The reset is needed because the instance is reused: an error or description left
                // from a previous session would otherwise block or confuse the new one.
                isError = false;
                localSdp = null;
                peerConnection = null;
                factory = new PeerConnectionFactory();
            }
        });
    }

    /**
     * The card's video would be drawn on remoteRenders from its remote video track; the peer
     * connection in use (org.webrtc stand-in) carries no media, so they receive no frames.
     */
    public void createPeerConnection(EglBase.Context renderEGLContext, VideoRenderer.Callbacks localRender,
                                     List<VideoRenderer.Callbacks> remoteRenders, VideoCapturer videoCapturer,
                                     final AppRTCClient.SignalingParameters signalingParameters) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The factory is null before createPeerConnectionFactory has run and after close.
                // In that case nothing is created, and later calls find peerConnection null and do
                // nothing.
                if (factory == null || isError) {
                    Log.e(TAG, "Peerconnection factory is not created");
                    return;
                }
                isInitiator = signalingParameters.initiator;
                // A fresh, empty list starts holding candidates again, for example ones signalled
                // before the answer has been set.
                queuedRemoteCandidates = new ArrayList<IceCandidate>();
                peerConnection = factory.createPeerConnection(signalingParameters.iceServers, pcObserver);
                Log.d(TAG, "Peer connection created.");
            }
        });
    }

    public void createOffer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    Log.d(TAG, "PC Create OFFER");
                    // The created offer arrives in sdpObserver.onCreateSuccess.
                    peerConnection.createOffer(sdpObserver);
                }
            }
        });
    }

    public void createAnswer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    Log.d(TAG, "PC create ANSWER");
                    // This only succeeds once a remote offer has been set. The result also arrives
                    // in onCreateSuccess.
                    peerConnection.createAnswer(sdpObserver);
                }
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    Log.d(TAG, "Set remote SDP.");
                    // Success is reported in onSetSuccess. For the answering side, that method
                    // only logs, so the caller must call createAnswer itself.
                    peerConnection.setRemoteDescription(sdpObserver, sdp);
                }
            }
        });
    }

    /** Candidates that come before both descriptions are set wait until then. */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    // The list stays non-null until a description has been set. Calling
                    // drainCandidates twice is harmless.
                    if (queuedRemoteCandidates != null) {
                        queuedRemoteCandidates.add(candidate);
                    } else {
                        peerConnection.addIceCandidate(candidate);
                    }
                }
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || isError) {
                    return;
                }
                // Queued candidates go in first, so that the removal can reach them.
                drainCandidates();
                peerConnection.removeIceCandidates(candidates);
            }
        });
    }

    /**
     * While enabled, every periodMs the connection's statistics go to onPeerConnectionStatsReady,
     * and their received-stream totals to handler as Const.MSG_WEBRTC_STATUS.
     */
    public void enableStatsEvents(boolean enable, final int periodMs, final Handler handler) {
        // Disabling cancels at once on the caller's thread; it is not queued on the executor.
        if (!enable) {
            cancelStats();
            return;
        }
        try {
            // The first run happens at once (delay 0), and then one run every periodMs, for
            // example every 1000 ms. Because the timer runs on the same executor, each stats poll
            // queues between the other tasks.
            statsTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    getStats(handler);
                }
            }, 0, periodMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // A periodMs of 0 or less lands here, since the scheduler rejects it with
            // IllegalArgumentException. No stats are sent in that case.
            Log.e(TAG, "Can not schedule statistics timer", e);
        }
    }

    /** true: the card's sound plays; false: it is silenced (the player calls false on pause). */
    public void setAudioEnabled(final boolean enabled) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null) {
                    // isError is not checked here, so sound can still be turned on or off after an
                    // error.
                    peerConnection.setAudioPlayout(enabled);
                }
            }
        });
    }

    public void close() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Closing peer connection.");
                // The timer is stopped first so that it does not keep polling once the connection
                // is gone.
                cancelStats();
                if (peerConnection != null) {
                    peerConnection.dispose();
                    peerConnection = null;
                }
                // With the factory set to null, createPeerConnection refuses to run until
                // createPeerConnectionFactory is called again.
                factory = null;
                queuedRemoteCandidates = null;
                if (events != null) {
                    // events is kept, so the close is reported even when no connection was ever
                    // created.
                    events.onPeerConnectionClosed();
                }
            }
        });
    }

    private void cancelStats() {
        if (statsTask != null) {
            // Passing false lets a poll that is already running finish; it is not interrupted.
            statsTask.cancel(false);
            statsTask = null;
        }
    }

    private void getStats(final Handler handler) {
        if (peerConnection == null || isError) {
            return;
        }
        // The reports arrive later, in onComplete.
        peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                // Listeners get the full, unfiltered report list before the totals are summed.
                events.onPeerConnectionStatsReady(reports);
                long bytes = 0;
                long lost = 0;
                long received = 0;
                for (StatsReport report : reports) {
                    // received streams: ssrc reports with an id like "ssrc_123_recv"
                    if (!report.type.equals("ssrc") || !report.id.contains("recv")) {
                        continue;
                    }
                    for (StatsReport.Value value : report.values) {
                        if (value.name.equals("bytesReceived")) {
                            // Totals are summed across every received stream. For example,
                            // ssrc_1_recv with bytesReceived 1000 and ssrc_2_recv with
                            // bytesReceived 50000 give bytes = 51000. A value that is not a whole
                            // number throws NumberFormatException, and in that case no message is
                            // sent.
                            bytes += Long.parseLong(value.value);
                        } else if (value.name.equals("packetsLost")) {
                            lost += Long.parseLong(value.value);
                        } else if (value.name.equals("packetsReceived")) {
                            received += Long.parseLong(value.value);
                        }
                    }
                }
                // For example, bytes 51000, lost 3 and received 420 produce "stats#51000#3#420".
                handler.obtainMessage(Const.MSG_WEBRTC_STATUS, "stats#" + bytes + "#" + lost + "#" + received).sendToTarget();
            }
        });
    }

    /**
     * Adds every held candidate in arrival order, then drops the list. Callers check beforehand
     * that peerConnection is non-null.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            Log.d(TAG, "Add " + queuedRemoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * Every error is logged, but only the first one is reported to events. This method is also
     * called off the executor, from SDPObserver's callbacks.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, "Peerconnection error: " + errorMessage);
        if (!isError) {
            events.onPeerConnectionError(errorMessage);
            isError = true;
        }
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "IceConnectionState: " + newState);
                    // DISCONNECTED and FAILED both map to onIceDisconnected. Other states, such as
                    // CHECKING or CLOSED, are only logged.
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        events.onIceConnected();
                    } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED
                            || newState == PeerConnection.IceConnectionState.FAILED) {
                        events.onIceDisconnected();
                    }
                }
            });
        }
    }

    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            // If createOffer and createAnswer both succeed in one session, the second description
            // ends the session in error instead of being set.
            if (localSdp != null) {
                reportError("Multiple SDP create.");
                return;
            }
            // The description is stored before the task runs, so onSetSuccess can pass it to
            // events.
            localSdp = sdp;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection != null && !isError) {
                        Log.d(TAG, "Set local SDP from " + sdp.type);
                        // The same sdpObserver is passed so that success comes back through
                        // onSetSuccess.
                        peerConnection.setLocalDescription(sdpObserver, sdp);
                    }
                }
            });
        }

        /**
         * The initiator sends its offer once set and adds the remote candidates after the answer;
         * the answering side sends its answer and adds them once its answer is set.
         */
        @Override
        public void onSetSuccess() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null || isError) {
                        return;
                    }
                    if (isInitiator) {
                        // Initiator trace: after the local offer is set, no remote description
                        // exists yet, so the offer is sent. After the remote answer is set, that
                        // description exists, so the held candidates are added.
                        if (peerConnection.getRemoteDescription() == null) {
                            Log.d(TAG, "Local SDP set succesfully");
                            events.onLocalDescription(localSdp);
                        } else {
                            Log.d(TAG, "Remote SDP set succesfully");
                            drainCandidates();
                        }
                    } else if (peerConnection.getLocalDescription() != null) {
                        Log.d(TAG, "Local SDP set succesfully");
                        events.onLocalDescription(localSdp);
                        drainCandidates();
                    } else {
                        Log.d(TAG, "Remote SDP set succesfully");
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            // A failed offer or answer puts the client into the error state, and later tasks do
            // nothing.
            reportError("createSDP error: " + error);
        }
    }
}
