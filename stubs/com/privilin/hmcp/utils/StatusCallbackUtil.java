// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the keys of the player status JSON given to HmcpUIListener.HmcpPlayerStatus.
package com.privilin.hmcp.utils;

public class StatusCallbackUtil {
    public static final String STATUS = "status";
    public static final String DATA = "data";
}
