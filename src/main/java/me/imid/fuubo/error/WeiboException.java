package me.imid.fuubo.error;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The error body the Weibo API answers with, e.g.
 * {"error":"expired_token","error_code":21327,"request":"/2/statuses/home_timeline.json"}.
 * The message reads "request: error_code error", the form WeiboErrorCode.retrieveErrorCode parses.
 */
public class WeiboException extends Exception {

    private final String error;

    private final int error_code;

    public WeiboException(String error, int error_code, String request) {
        super(request + ": " + error_code + " " + error);
        this.error = error;
        this.error_code = error_code;
    }

    public static WeiboException fromJson(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            if (object != null) {
                return new WeiboException(object.getString("error"), object.getIntValue("error_code"),
                        object.getString("request"));
            }
        } catch (RuntimeException e) {
            // body is not a JSON error object; fall through
        }
        return new WeiboException(json, 0, null);
    }

    public String getError() {
        return error;
    }

    public int getError_code() {
        return error_code;
    }
}
