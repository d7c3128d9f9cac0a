// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the JSON payload of a message.
package com.privilin.hmcp.beans;

public class MessagePayload {
    public int code;
}
