/*
 * Keeps the previous version code, read once from preferences at class load.
 */
package me.imid.fuubo.app;

import me.imid.common.utils.PreferenceUtils;

public class VersionManager {

    public interface onUpdateListener {
    }

    private static int sOldVersionCode = PreferenceUtils.getPrefInt(
            "key_old_version_code", -1);
}
