// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the reply of one HTTP request (business.VolleyManager), on the main thread.
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.BaseResult;

public interface OnVolleyListener {
    void onSuccess(BaseResult result);

    void onError(int errorCode, String errorMessage);
}
