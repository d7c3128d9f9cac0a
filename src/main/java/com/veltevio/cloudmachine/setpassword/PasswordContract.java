/*
 * Callback the password presenter uses to report success, or a rejected AccountResponse, to its
 * screen.
 */
package com.veltevio.cloudmachine.setpassword;

import com.veltevio.cloudmachine.proto.AccountProto;

public interface PasswordContract {

    interface PasswordCallback {
        void onPasswordSet(boolean isReset);

        void onRequestFailed(AccountProto.AccountResponse resp);
    }

}
