// Stand-in for org.webrtc (not served): the video renderer, a plain SurfaceView that can sit in a
// layout. It draws nothing; it keeps its settings and counts the frames it is given.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private EglBase.Context eglContext;
    private RendererCommon.ScalingType scalingType;
    private boolean hardwareScaler;
    private boolean aspectEnable = true;
    private int framesRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        eglContext = sharedContext;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    /** Whether the picture keeps its aspect ratio (false: stretched to the view). */
    public void setAspectEnable(boolean enable) {
        aspectEnable = enable;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        if (eglContext != null) {
            framesRendered++;
        }
        VideoRenderer.renderFrameDone(frame);
    }

    public void release() {
        eglContext = null;
    }
}
