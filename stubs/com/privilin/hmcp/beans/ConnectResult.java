// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the reply of a connect-state or resolution call.
package com.privilin.hmcp.beans;

public class ConnectResult extends BaseResult {
}
