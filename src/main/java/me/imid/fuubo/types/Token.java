/*
 * Plain holder for a user's access token and its timing values; it has no logic.
 */
package me.imid.fuubo.types;

public class Token {
    /**
     * 用户UID，唯一标识
     */
    public long uid;
    /**
     * access_token的有效期
     */
    public long expires_in;
    /**
     * 多久后提醒重新登录
     */
    public long remind_in;
    /**
     * 用户access token
     */
    public String access_token;
}
