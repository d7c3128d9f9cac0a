// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the query reply: the phone's stream and access endpoints.
package com.privilin.hmcp.beans;

public class PhoneIdResult extends BaseResult {
    public String accessUrl;
    public String signature;
    public String videoUrl;
    public String audioUrl;
    public String inputUrl;
    public int phoneType;
}
