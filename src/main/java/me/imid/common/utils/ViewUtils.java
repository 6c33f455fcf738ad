package me.imid.common.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * Sets the visibility if there is a view and it differs.
     */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Stops the view's property animation and its view animation, if there is a view.
     */
    public static void cancelViewAnimation(View view) {
        if (view != null) {
            view.animate().cancel();
            view.clearAnimation();
        }
    }

    public static int getViewMarginTop(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) params).topMargin : 0;
    }

    public static int getViewMarginBottom(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) params).bottomMargin : 0;
    }
}
