// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the kind of a message sent to the cloud phone's app.
package com.privilin.hmcp.enums;

public enum MessageType {
    PAY_TYPE
}
