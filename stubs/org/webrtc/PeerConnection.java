// Stand-in for org.webrtc (not served): the ICE server type the signalling code lists, and a peer
// connection with no media engine. It writes offers and answers as SDP text (an answer takes the
// offer's media lines, receive-only), keeps the descriptions and remote candidates it is given,
// and reports ICE connected once both descriptions are set and a remote candidate names an
// address and port. It carries no audio or video, so its statistics hold no reports.
package org.webrtc;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike WebRTC, whose peer connection parses and checks each description and calls back later on
 * its own signalling thread, this stub calls every SdpObserver and Observer method at once, on the
 * caller's thread, before the call returns. It also accepts any description text. So a
 * setLocalDescription or setRemoteDescription can fire onIceConnectionChange from inside itself.
 */
public class PeerConnection {
    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    public enum IceConnectionState { NEW, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);
    }

    private final Observer observer;
    private final List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private boolean audioPlayout = true;

    PeerConnection(List<IceServer> iceServers, Observer observer) {
        this.observer = observer;
    }

    public void createOffer(SdpObserver sdpObserver) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, header()
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:audio\r\na=rtpmap:111 opus/48000/2\r\na=recvonly\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\na=rtpmap:96 H264/90000\r\na=recvonly\r\n"));
    }

    public void createAnswer(SdpObserver sdpObserver) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer needs a remote offer");
            return;
        }
        StringBuilder sdp = new StringBuilder(header());
        for (String line : remoteDescription.description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] fields = line.split(" ");
                fields[1] = "9";
                sdp.append(join(fields)).append("\r\n").append("a=recvonly\r\n");
            } else if (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:")) {
                sdp.append(line).append("\r\n");
            }
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        checkIce();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        checkIce();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (iceState == IceConnectionState.CLOSED) {
            return false;
        }
        remoteCandidates.add(candidate);
        checkIce();
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate removed : candidates) {
            for (Iterator<IceCandidate> it = remoteCandidates.iterator(); it.hasNext(); ) {
                if (it.next().sdp.trim().equals(removed.sdp.trim())) {
                    it.remove();
                }
            }
        }
        return true;
    }

    public void setAudioPlayout(boolean playout) {
        audioPlayout = playout;
    }

    public void getStats(StatsObserver statsObserver) {
        statsObserver.onComplete(new StatsReport[0]);
    }

    public void dispose() {
        iceState = IceConnectionState.CLOSED;
        remoteCandidates.clear();
    }

    private void checkIce() {
        if (iceState != IceConnectionState.NEW || localDescription == null || remoteDescription == null) {
            return;
        }
        for (IceCandidate candidate : remoteCandidates) {
            // candidate:<foundation> <component> <transport> <priority> <address> <port> typ <type>
            String[] fields = candidate.sdp.trim().split("\\s+");
            try {
                int port = fields.length > 5 ? Integer.parseInt(fields[5]) : 0;
                if (port > 0 && port < 65536 && InetAddress.getByName(fields[4]) != null) {
                    iceState = IceConnectionState.CONNECTED;
                    observer.onIceConnectionChange(iceState);
                    return;
                }
            } catch (Exception e) {
                // not an address candidate: keep checking the others
            }
        }
    }

    private static String header() {
        return "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
    }

    private static String join(String[] fields) {
        StringBuilder line = new StringBuilder(fields[0]);
        for (int i = 1; i < fields.length; i++) {
            line.append(' ').append(fields[i]);
        }
        return line.toString();
    }
}
