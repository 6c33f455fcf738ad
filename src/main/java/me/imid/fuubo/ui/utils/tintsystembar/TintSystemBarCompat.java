/*
 * Entry point for making system bars transparent: a static initializer picks one implementation by
 * SDK level when the class loads, and every call delegates to it. Level 21 and above uses the
 * colour-based path, levels 19 and 20 the translucent-flag path, and older levels do nothing.
 */
package me.imid.fuubo.ui.utils.tintsystembar;

import android.app.Activity;
import android.os.Build;

/**
 * Description:
 * System bar tinting compat class.
 * Only transparent status bar/navigation bar is supported currently.
 */

/**
 * Note:
 * 1.如果要让最外层的根结点能沉浸到状态泬，则根结点不要设置：android:fitsSystemWindows="true"，否则无效
 */
public final class TintSystemBarCompat {
    private static ITintSystemBar IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IMPL = new TintSystemBarApi21();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new TintSystemBarApi19();
        } else {
            IMPL = new TintSystemBarNone();
        }
    }

    private TintSystemBarCompat() {
    }

    public static void setSystemBarTransparent(Activity activity, boolean transStatusBar, boolean transNaviBar) {
        // A null activity is dropped here because both working implementations call
        // activity.getWindow() without a check.
        if (activity == null) {
            return;
        }

        IMPL.setSystemBarTransparent(activity, transStatusBar, transNaviBar);
    }
}
