package com.veltevio.shadow.client.natives;

/**
 * The Java side that the native bridge calls into (ImmutableInterface maps its @NativeMethod methods
 * by key). The native library is not part of this app, so nothing is declared here.
 */
public class NativeInterface {
}
