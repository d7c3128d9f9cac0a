// Stand-in for org.webrtc (not served): the callback of a statistics request.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
