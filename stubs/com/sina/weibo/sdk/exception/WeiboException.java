/*
 * Stand-in for com.sina.weibo.sdk.exception.WeiboException of the Sina Weibo Android SDK: the
 * failure handed to WeiboAuthListener.onWeiboException.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(String message, Throwable cause) {
        super(message, cause);
    }
}
