package me.imid.fuubo.type.weibo;

/**
 * 微博的AccessToken
 *
 */
public class Token {

    /**
     * Token String
     */
    public String access_token;

    /**
     * 过期时间
     */
    public long expires_in;

    /**
     * 我们常用的User id
     */
    public long uid;

    /**
     * Kept as received, like expires_in; nothing here converts or checks it.
     */
    public long remind_in;

}
