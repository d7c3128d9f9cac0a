package com.veltevio.cloudmachine.net;

/**
 * A request's result: the transport's code (NetManager.CODE_*) and the decoded reply message (the
 * decoder's message for the reply's command), or null when there was none to read.
 */
public class Response {
    public int code;

    public Object data;
}
