/*
 * Stand-in for com.sina.weibo.sdk.auth.AuthInfo of the Sina Weibo Android SDK: holds the app key,
 * which the sign-in sends as client_id; redirect URL and scope play no part against the stub server.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
