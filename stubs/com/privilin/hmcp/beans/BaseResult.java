// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the common part of the cloud API's JSON replies.
package com.privilin.hmcp.beans;

public class BaseResult {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + msg + "}";
    }
}
