// Stand-in for org.webrtc (not served): makes the media-less stand-in peer connections.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(iceServers, observer);
    }
}
