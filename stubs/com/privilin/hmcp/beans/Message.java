// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): a message from the cloud phone, as it arrives on the message channel ({"type": n, "payload": "..."}).
package com.privilin.hmcp.beans;

public class Message {
    public int type;
    public String payload;

    @Override
    public String toString() {
        return "Message{type=" + type + ", payload=" + payload + "}";
    }
}
