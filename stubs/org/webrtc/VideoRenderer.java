// Stand-in for org.webrtc (not served): the old frame-callback API. A frame carries its size only;
// there is no picture data in this stand-in.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public static class I420Frame {
        public final int width;
        public final int height;

        public I420Frame(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Hands a frame back once drawn or dropped; the stand-in holds no buffers to free. */
    public static void renderFrameDone(I420Frame frame) {
    }
}
