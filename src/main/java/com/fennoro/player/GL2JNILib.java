package com.fennoro.player;

/**
 * GLES2 JNI Library helpers
 */
final class GL2JNILib {

	/**
	 * init gets the surface size in pixels on each surface change. step draws one frame on the GL
	 * thread.
	 */
	public static native void init(int screen_width, int screen_height);
	public static native void step();
}
