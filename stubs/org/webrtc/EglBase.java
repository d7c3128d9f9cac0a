// Stand-in for org.webrtc (not served): the EGL holder of the renderer, with only what the app calls.
// There is no GL here; the context is a plain token handed from the holder to the renderer.
package org.webrtc;

public class EglBase {
    private final Context context = new Context() {
    };

    public interface Context {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
