// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the app user a session plays for.
package com.privilin.hmcp.beans;

public class UserInfo {
    public String userId;
    public String userToken;
}
