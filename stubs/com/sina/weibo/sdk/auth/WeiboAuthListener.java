/*
 * Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener of the Sina Weibo Android SDK: the
 * outcome of a sign-in (token values in a Bundle, cancelled, or failed).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
