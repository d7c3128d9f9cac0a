// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the network state type of HmcpPlayerListener.onNetworkChanged (the stand-in reports none).
package com.privilin.hmcp.enums;

public enum NetWorkState {
}
