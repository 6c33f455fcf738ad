/*
 * Stand-in for com.sina.weibo.sdk.auth.Oauth2AccessToken of the Sina Weibo Android SDK: the uid and
 * access token read from the Bundle a sign-in hands back.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String mUid;
    private String mToken;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.mUid = values.getString("uid", "");
        token.mToken = values.getString("access_token", "");
        return token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}
