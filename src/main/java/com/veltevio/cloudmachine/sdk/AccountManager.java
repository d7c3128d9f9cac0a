package com.veltevio.cloudmachine.sdk;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.session.UserSession;

/**
 * The account the requests are made for (RequestFactory's header): the logged-in user, uid "0" when
 * nobody is logged in.
 */
public class AccountManager {

    public ApiResult.Account getAccount() {
        return ApiResult.Account.newBuilder()
                .setUid(String.valueOf(UserSession.getInstance().getUin()))
                .build();
    }
}
