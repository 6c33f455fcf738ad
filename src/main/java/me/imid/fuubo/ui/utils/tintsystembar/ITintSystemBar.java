/*
 * Single operation for making an activity's status and navigation bars transparent, with one
 * implementation chosen per platform level.
 */
package me.imid.fuubo.ui.utils.tintsystembar;

import android.app.Activity;

interface ITintSystemBar {
    public void setSystemBarTransparent(Activity activity, boolean transStatusBar, boolean transNaviBar);
}
