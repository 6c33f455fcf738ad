/*
 * Makes the system bars translucent on Android 4.4 by OR-ing the translucent status and navigation
 * window flags into the window's layout parameters and writing them back.
 */
package me.imid.fuubo.ui.utils.tintsystembar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

final class TintSystemBarApi19 implements ITintSystemBar {
    @TargetApi(19)
    @Override
    public void setSystemBarTransparent(Activity activity, boolean transStatusBar, boolean transNaviBar) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Flags are collected first and applied in one setAttributes call; passing false for both
        // leaves bits at zero, so the window is rewritten unchanged.
        int bits = 0;
        if (transStatusBar) {
            bits |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (transNaviBar) {
            bits |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        // Bits are only OR-ed in, so a bar made translucent by an earlier call stays translucent
        // even when its argument is now false.
        winParams.flags |= bits;
        window.setAttributes(winParams);
    }
}
