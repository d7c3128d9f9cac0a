// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the stream's screen orientation.
package com.privilin.hmcp.enums;

public enum ScreenOrientation {
    LANDSCAPE, PORTRAIT
}
