/*
 * Declares a class whose only member is a static MyLog logger bound to it.
 */
package me.imid.common.utils.image.cache;

import me.imid.common.utils.MyLog;

/**
 * 本地图片的文件缓存
 */
public class DiskImageCache {
    private static MyLog LOG = new MyLog(DiskImageCache.class);


}
