/*
 * Applies the same translucent-bar window setup as the window-level helper, but puts the coloured
 * status-bar strip into the android.R.id.content frame. The strip is added for every activity and
 * always uses the statusbar_color resource. setContentPadding is a separate step for layouts that
 * would otherwise sit under the status bar and action bar: it pushes the content frame's first
 * child down by both heights.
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

/**
 * Helper to make a activity show under status bar. For 4.4 or above.
 */
public class ImmerseHelper {

    private ImmerseHelper() {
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

        window.setAttributes(attributes);

        hackStatusBarTransparent(activity);
    }

    public static void setContentPadding(Activity activity) {
        // The layout must already be set, or getChildAt(0) has no child to pad.
        ViewGroup decor = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = decor.getChildAt(0);

        // Example: a 56px action bar and a 24px status bar give a top padding of 80px; any
        // existing left, right or bottom padding is replaced by 0.
        int top = CommonUtils.getActionBarHeight(activity) +
                  CommonUtils.getStatusBarHeight(activity);
        content.setPadding(0, top, 0, 0);
    }

    private static void hackStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decor = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);

        View fakeStatusBarView = new View(activity);
        fakeStatusBarView.setBackgroundResource(R.color.statusbar_color);
        decor.addView(fakeStatusBarView,
                      ViewGroup.LayoutParams.MATCH_PARENT,
                      CommonUtils.getStatusBarHeight(activity));
    }
}
