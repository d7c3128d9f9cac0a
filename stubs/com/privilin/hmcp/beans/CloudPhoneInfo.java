// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the JSON body of a cloud API call.
package com.privilin.hmcp.beans;

public class CloudPhoneInfo {
    public String accessKeyId;
    public String token;
}
