// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): time stamps (ms) of the session's steps.
package com.privilin.hmcp.utils;

public class TimeUtil {
    public static long ConfigRequst;
    public static long ConfigRespone;
    public static long CloudPoneInfoRequst;
    public static long CloudPoneInfoRespone;
    public static long RefreshRequst;
    public static long Access;
}
