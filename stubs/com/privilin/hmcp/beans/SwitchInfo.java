// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): one named switch of the configure reply.
package com.privilin.hmcp.beans;

public class SwitchInfo {
    public String name;
    public String enable;
}
