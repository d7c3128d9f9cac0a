/*
 * Carries three script status values: a timeout flag, a source int and a running flag. Each setter
 * logs the new value and returns the event, so calls can be chained, while the getters read
 * without logging. The constructor logs every creation.
 */
package com.veltevio.cloudmachine.script;

import com.veltevio.cloudmachine.log.Logger;

public class ScriptStatusEvent {
    private boolean requestTimeOut;
    /**
     * Stored and logged as given; no range check is made here.
     */
    private int from;
    private boolean running;

    public ScriptStatusEvent() {
        Logger.log("ScriptStatusEvent", "ScriptStatusEvent");
    }

    public boolean getRequestTimeOut() {
        return requestTimeOut;
    }

    public ScriptStatusEvent setRequestTimeOut(boolean requestTimeOut) {
        this.requestTimeOut = requestTimeOut;
        Logger.log("ScriptStatusEvent", "mRequestTimeOut : " + this.requestTimeOut);
        return this;
    }

    public int getFrom() {
        return from;
    }

    public ScriptStatusEvent setFrom(int from) {
        this.from = from;
        Logger.log("ScriptStatusEvent", "mFrom : " + this.from);
        return this;
    }

    public boolean getRunning() {
        return running;
    }

    public ScriptStatusEvent setRunning(boolean running) {
        this.running = running;
        Logger.log("ScriptStatusEvent", "mIsRunning : " + this.running);
        return this;
    }
}
