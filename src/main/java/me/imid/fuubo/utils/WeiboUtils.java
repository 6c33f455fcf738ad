/*
 * Counts length as GB2312 bytes halved and rounded: abc is 3 bytes, so 2.
 */
package me.imid.fuubo.utils;

import java.nio.charset.Charset;

public class WeiboUtils {

    public static final int LENGTH_LIMIT = 140;

    public static int getContentLength(String content) {
        return Math.round(content.getBytes(Charset.forName("gb2312")).length / 2f);
    }
}
