/*
 * Fallback used below Android 4.4, where the request is accepted and ignored.
 */
package me.imid.fuubo.ui.utils.tintsystembar;

import android.app.Activity;

final class TintSystemBarNone implements ITintSystemBar {
    @Override
    public void setSystemBarTransparent(Activity activity, boolean transStatusBar, boolean transNaviBar) {
        return;
    }
}
