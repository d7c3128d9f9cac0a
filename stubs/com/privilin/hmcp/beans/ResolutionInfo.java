// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): one resolution the stream offers.
package com.privilin.hmcp.beans;

public class ResolutionInfo {
    public String id;
    public String name;
    public String peakBitRate;
}
