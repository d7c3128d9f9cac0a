// Stand-in for org.webrtc (not served): the callback of offer/answer creation and of setting a
// description.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);
}
