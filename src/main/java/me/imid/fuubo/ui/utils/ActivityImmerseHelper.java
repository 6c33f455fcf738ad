/*
 * Makes an activity's window draw under a translucent status bar, and optionally a translucent
 * navigation bar, on API 19 and above. For any activity other than Fuubo it then adds a coloured
 * view of status-bar height to the decor view, so the area behind the bar is tinted.
 * setSystemBarTransparent is the entry point and calls hackStatusBarTransparent only after the
 * window flags are applied.
 */
package me.imid.fuubo.ui.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;

/**
 * Helper to make a activity show under status bar. For 4.4 or above.
 */
public class ActivityImmerseHelper {

    private ActivityImmerseHelper() {
    }

    @TargetApi(19)
    public static void setSystemBarTransparent(Activity activity, boolean immerseNav) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        attributes.flags |= bits;

        if (immerseNav) {
            bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            attributes.flags |= bits;
        }

        // Changes made to the attributes object take effect only once they are passed back through
        // setAttributes.
        window.setAttributes(attributes);

        if (!(activity instanceof Fuubo)) {
            hackStatusBarTransparent(activity);
        }
    }

    private static void hackStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decor = (ViewGroup) window.getDecorView();

        View fakeStatusBarView = new View(activity);
        // BaseMixViewImageActivity subclasses get the image-viewer strip colour; every other
        // activity gets the theme colour.
        int statusBarColor = (activity instanceof BaseMixViewImageActivity) ?
                             AppData.getColor(R.color.statusbar_color_viewimage)
                                            : AppData.getColor(R.color.theme_color);
        fakeStatusBarView.setBackgroundColor(statusBarColor);
        // The view is added at the top of the decor with the status bar's height, so it sits
        // behind the now-translucent bar.
        decor.addView(fakeStatusBarView,
                      ViewGroup.LayoutParams.MATCH_PARENT,
                      CommonUtils.getStatusBarHeight(activity));
    }
}
