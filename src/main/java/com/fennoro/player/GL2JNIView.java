/*
 * A GLSurfaceView with a translucent pixel format that adds itself as a callback of its own
 * SurfaceHolder; glExit removes that callback.
 */
package com.fennoro.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

final class GL2JNIView extends GLSurfaceView {
    private final SurfaceHolder m_holder = getHolder();
	
    public GL2JNIView(Context context) {
        super(context);
	
	m_holder.addCallback(this);
        m_holder.setFormat(PixelFormat.TRANSLUCENT);
	Log.v("gl2", "GL2JNIView call init");
    }

	public void glExit() {
		// Only detaches the holder callback; the view itself stays alive.
		m_holder.removeCallback(this);
	}
}
