// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the JSON body of a resolution switch.
package com.privilin.hmcp.beans;

public class ResolutionSwitchInfo {
    public String accessKeyId;
    public String token;
    public String resolution;
}
