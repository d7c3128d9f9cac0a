/*
 * Loads the native libraries and passes the application context and a caller class name to native
 * code. Class loading first maps each NativeMethod annotation key to the name of the
 * NativeInterface method that carries it. It then reads a library name suffix from a file, loads
 * the library with that suffix, and loads a second library. init calls the two native entry points
 * once, and getMethodName reads the map built during class loading.
 */
package com.veltevio.shadow.client.natives.immutable;

import android.text.TextUtils;

import com.veltevio.cloudmachine.codec.StringDecoder;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.fileio.FileContentReader;
import com.veltevio.cloudmachine.runtime.LibraryNameProvider;
import com.veltevio.shadow.ShadowHost;
import com.veltevio.shadow.client.natives.NativeInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ImmutableInterface {
    private static final String TAG = StringDecoder.decode("");
    private static Map<String, String> sMethodMap;
    private static boolean sIsInit = false;

    static {
        try {
            // The map is filled before any library loads, so it is populated even when a load
            // fails and the outer catch logs the error.
            initMap();
            // The library name suffix is read from a file; the default suffix is used when it is missing or empty
            File file = new File(StringDecoder.decode(""));
            String relSoName;
            try {
                relSoName = FileContentReader.open(file).readText();
                if (TextUtils.isEmpty(relSoName)) {
                    throw new java.io.IOException(StringDecoder.decode(""));
                }
            } catch (IOException e) {
                e.printStackTrace();
                relSoName = LibraryNameProvider.getDefaultSoName();
            }
            // If this load fails, the second load is skipped and control goes to the outer catch.
            // A failure of the second library is logged on its own and leaves the first one
            // loaded.
            System.loadLibrary(StringDecoder.decode("") + relSoName);
            try {
                System.loadLibrary(StringDecoder.decode(""));
            } catch (Throwable throwable) {
                Logger.log(StringDecoder.decode(""), Logger.getStackTraceString(throwable));
            }
        } catch (Throwable throwable) {
            Logger.log(StringDecoder.decode(""), Logger.getStackTraceString(throwable));
        }
    }


    public static void init() {
        if (!sIsInit) {
            // The flag is set before the native calls, so if a native call throws, a later init
            // does not retry it.
            sIsInit = true;
            nativeInit(ShadowHost.getInstance().getContext(), NativeInterface.class.getCanonicalName().replace(StringDecoder.decode(""), StringDecoder.decode("")));
            nativeInitForMini(ShadowHost.getInstance().getContext().getPackageName(), NativeInterface.class.getCanonicalName().replace(StringDecoder.decode(""), StringDecoder.decode("")));
        }
    }

    /**
     * Returns null for a key that no annotated method declares.
     */
    public static String getMethodName(String anno) {
        return sMethodMap.get(anno);
    }

    private static void initMap() {
        sMethodMap = new HashMap<>();
        Method[] methods = NativeInterface.class.getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(com.veltevio.shadow.client.natives.NativeMethod.class)) {
                com.veltevio.shadow.client.natives.NativeMethod annotation = method.getAnnotation(com.veltevio.shadow.client.natives.NativeMethod.class);
                // With duplicate keys, the method that getDeclaredMethods returns last wins, and
                // the JVM does not fix that order.
                sMethodMap.put(annotation.key(), method.getName());
            }
        }
    }

    private static native void nativeInit(Object app, String java_caller_class);

    private static native void nativeInitForMini(String appName, String java_caller_class);

}
