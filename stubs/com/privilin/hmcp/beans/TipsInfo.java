// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): one tip shown while loading.
package com.privilin.hmcp.beans;

public class TipsInfo {
    public String v;

    public String getV() {
        return v;
    }
}
