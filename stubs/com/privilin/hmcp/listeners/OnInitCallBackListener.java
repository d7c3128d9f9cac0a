// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the start-up result of a cloud-phone session.
package com.privilin.hmcp.listeners;

public interface OnInitCallBackListener {
    void success();

    void fail(String msg);
}
