// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the intro picture shown before the stream.
package com.privilin.hmcp.beans;

public class IntroImageInfo {
    public String url;

    public String getUrl() {
        return url;
    }
}
