// Stand-in for org.webrtc (not served): the renderer's scaling type and event listener type.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT
    }

    public interface RendererEvents {
    }
}
