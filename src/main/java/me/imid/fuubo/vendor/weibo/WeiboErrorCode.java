/*
 * Maps Weibo API error codes to user-facing Chinese messages and pulls a code out of an error's
 * text. The table is filled once when the class loads. The retrieveErrorCode overloads turn a
 * message or throwable into the int that getErrorMessage looks up, falling back to -1, and
 * isErrorCodeTokenInvalid picks out the codes whose message asks for a new login.
 */
package me.imid.fuubo.vendor.weibo;

import android.util.SparseArray;

public class WeiboErrorCode {

    /**
     * Keys are ints, and a key put twice, as 20021 is here, keeps only the last value.
     */
    private static SparseArray<String> sErrorPool = new SparseArray<String>();

    static {
        sErrorPool.put(-1, "未知错误");
        sErrorPool.put(10014, "App权限不足，请联系@Fuubo");
        sErrorPool.put(20003, "该用户不存在");
        sErrorPool.put(20006, "图片太大");
        sErrorPool.put(20008, "内容为空");
        sErrorPool.put(20012, "输入文字太长，请确认不超过140个字符");
        sErrorPool.put(20016, "发布微博过于频繁");
        sErrorPool.put(20017, "微博内容重复，请修改");
        sErrorPool.put(20019, "微博内容重复，请修改");
        sErrorPool.put(20021, "微博包含非法内容");
        sErrorPool.put(21602, "含有敏感词");
        sErrorPool.put(20018, "包含非法网址");
        sErrorPool.put(20020, "包含广告信息");
        // Overwrites the 20021 entry put above, so this message is the one returned.
        sErrorPool.put(20021, "包含非法内容");
        sErrorPool.put(20101, "不存在的微博");
        sErrorPool.put(20104, "不合法的微博");
        sErrorPool.put(20111, "微博内容重复，请修改");
        sErrorPool.put(20201, "不存在的微博评论");
        sErrorPool.put(20202, "不合法的评论");
        sErrorPool.put(20506, "已关注该用户");
        sErrorPool.put(21301, "认证失败");
        sErrorPool.put(21302, "用户名或密码不正确");
        sErrorPool.put(21315, "Token过期，请重新登录");
        sErrorPool.put(21316, "Token过期，请重新登录");
        sErrorPool.put(21317, "Token过期，请重新登录");
        sErrorPool.put(21327, "Token过期，请重新登录");
        sErrorPool.put(21332, "Token过期，请重新登录");
        sErrorPool.put(-2, "网络异常");
    }

    /**
     * Covers the same five codes that the table maps to the token-expired message.
     */
    public static boolean isErrorCodeTokenInvalid(int code) {
        boolean result = false;
        switch (code) {
            case 21315:
            case 21316:
            case 21317:
            case 21327:
            case 21332:
                result = true;
                break;
        }
        return result;
    }

    // strips the request path, then keeps only the digits of the message
    public static int retrieveErrorCode(String message) {
        int code = -1;
        try {
            code = Integer.parseInt(message.replaceAll("((.+)/)+(.+)\\.json", "").replaceAll("[^0-9]", ""));
        } catch (NumberFormatException ignore) {
        } catch (NullPointerException ignore) {
        }
        return code;
    }

    public static int retrieveErrorCode(Throwable t) {
        int code = -1;
        try {
            // Same parsing, applied to t.toString(), which puts the exception's class name before
            // its message; a null t gives -1.
            code = Integer.parseInt(t.toString().replaceAll("((.+)/)+(.+)\\.json", "")
                    .replaceAll("[^0-9]", ""));
        } catch (NumberFormatException ignore) {
        } catch (NullPointerException ignore) {
        }
        return code;
    }

    public static String getErrorMessage(int code) {
        // Returns null for codes not in the table; -1 from a failed parse maps to the
        // unknown-error entry.
        return sErrorPool.get(code, null);
    }

}
