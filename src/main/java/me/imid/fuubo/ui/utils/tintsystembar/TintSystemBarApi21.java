/*
 * Makes the status bar fully transparent on Android 5.0 and later by letting content lay out
 * behind the system bars and having the window paint the bar backgrounds itself. Everything
 * happens only when transStatusBar is true; transNaviBar then also lets content extend under the
 * navigation bar and gives that bar a dimmed background.
 */
package me.imid.fuubo.ui.utils.tintsystembar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import me.imid.common.utils.SmartBarUtils;

final class TintSystemBarApi21 implements ITintSystemBar {
    @TargetApi(21)
    @Override
    public void setSystemBarTransparent(Activity activity, boolean transStatusBar, boolean transNaviBar) {
        int sdk21UIBits = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (transStatusBar) {
            Window window = activity.getWindow();
            // setStatusBarColor takes effect only when FLAG_TRANSLUCENT_STATUS is not set and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is, hence this clear and the add below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            int flags = sdk21UIBits;
            flags |= transNaviBar ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0;
            window.getDecorView().setSystemUiVisibility(flags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // On Meizu devices the decor view's first child consumes the system window insets it
            // receives, so it applies no inset padding and its descendants are not given them.
            if (SmartBarUtils.isMeizu()) {
                ((ViewGroup) window.getDecorView()).getChildAt(0).setOnApplyWindowInsetsListener(
                        new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                return insets.consumeSystemWindowInsets();
                            }
                        }
                );
            }

            if (transNaviBar) {
                // Alpha 0x33 is 51 of 255, about 20 percent black over the content behind the
                // navigation bar.
                window.setNavigationBarColor(Color.argb(0x33, 0x00, 0x00, 0x00));
            }
        }
    }
}
