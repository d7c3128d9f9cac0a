// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the kind of an error reported to HmcpPlayerListener.onError.
package com.privilin.hmcp.enums;

public enum ErrorType {
    OTHER
}
