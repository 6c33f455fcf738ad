package me.imid.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Meizu phones show a SmartBar at the bottom in place of a navigation bar.
 */
public class SmartBarUtils {

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Hides the SmartBar of the window with this decor view; nothing happens on other phones.
     */
    public static void hide(View decorView) {
        if (isMeizu()) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static void hide(Activity activity) {
        hide(activity.getWindow().getDecorView());
    }
}
