/*
 * Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler of the Sina Weibo Android SDK. Instead of the
 * Weibo app or web sign-in, authorize asks the stub Weibo server (system property fuubo.api.base,
 * GET /oauth2/sso_authorize) for the uid and access token of the account named by the system
 * property fuubo.sso.account (default: the server's first account), off the main thread, and
 * answers the listener on the main thread: onComplete with the token values, onWeiboException when
 * there is no server or no such account, onCancel when the user has left the screen meanwhile.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SsoHandler {

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle values = null;
                WeiboException error = null;
                try {
                    values = fetchToken();
                } catch (Exception e) {
                    error = e instanceof WeiboException ? (WeiboException) e : new WeiboException(e.toString(), e);
                }
                final Bundle result = values;
                final WeiboException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity.isFinishing()) {
                            listener.onCancel();
                        } else if (failure != null) {
                            listener.onWeiboException(failure);
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        }, "weibo-sso").start();
    }

    /** No Weibo app or sign-in screen is started here, so no activity result belongs to it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private Bundle fetchToken() throws Exception {
        String base = System.getProperty("fuubo.api.base");
        if (base == null) {
            throw new WeiboException("no Weibo server set (fuubo.api.base)");
        }
        String account = System.getProperty("fuubo.sso.account", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/oauth2/sso_authorize?client_id="
                + URLEncoder.encode(mAuthInfo.getAppKey(), "UTF-8") + "&screen_name="
                + URLEncoder.encode(account, "UTF-8")).openConnection();
        try {
            boolean ok = conn.getResponseCode() == 200;
            InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (!ok) {
                throw new WeiboException(json.optString("error") + " " + json.optInt("error_code"));
            }
            Bundle values = new Bundle();
            values.putString("uid", json.getString("uid"));
            values.putString("access_token", json.getString("access_token"));
            values.putString("expires_in", json.getString("expires_in"));
            values.putString("remind_in", json.optString("remind_in"));
            return values;
        } finally {
            conn.disconnect();
        }
    }
}
