// Stand-in for org.webrtc (not served): the type of a local camera source; the player sends no
// video, so it passes none.
package org.webrtc;

public interface VideoCapturer {
}
