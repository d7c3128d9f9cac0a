// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the result of a message sent to the cloud phone.
package com.privilin.hmcp.listeners;

public interface OnSendMessageListener {
    void result(boolean success, String msg);
}
