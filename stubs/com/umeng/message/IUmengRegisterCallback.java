// Stand-in for Umeng push (not served): the registration callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String error, String errorCode);
}
