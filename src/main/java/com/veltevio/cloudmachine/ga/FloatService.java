package com.veltevio.cloudmachine.ga;

import android.os.Binder;
import android.os.IBinder;

/**
 * The float window process's service (ScriptRuntimeManager.getFloatService).
 */
public interface FloatService {

    /** A FloatService that is a binder: the one a pool hands out for the float client key. */
    abstract class FloatClient extends Binder implements FloatService {

        /** The service behind binder, when it is one; else null. */
        public static FloatService asInterface(IBinder binder) {
            return binder instanceof FloatService ? (FloatService) binder : null;
        }
    }
}
