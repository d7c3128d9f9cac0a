// Stand-in for org.webrtc (not served): only the ICE server type the signalling code lists.
package org.webrtc;

public class PeerConnection {
    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }
}
