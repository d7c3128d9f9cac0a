/*
 * Forwards GLSurfaceView callbacks to the native GL2JNILib. Each surface size change
 * re-initialises the native side with the new width and height, each frame calls step, and surface
 * creation does nothing.
 */
package com.fennoro.player;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class GL2JNIRender implements GLSurfaceView.Renderer {
    public GL2JNIRender() {
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GL2JNILib.step();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
		Log.v("gl2", "GL2JNILib.init width " + width + " height" + height);
        // Runs on every size change, not once, so native state is rebuilt on rotation or resize.
        GL2JNILib.init(width, height);
		Log.v("gl2", "GL2JNILib.init done");
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    }
}
