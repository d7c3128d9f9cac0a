// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): one key/value of the configure reply's meta lists.
package com.privilin.hmcp.beans;

public class CommonMeta {
    public String k;
    public String v;
}
