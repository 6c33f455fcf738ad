package me.imid.fuubo.ui.view.weiboeditor.chattingpanel;

import android.content.Context;

/**
 * The soft keyboard's height as last measured, which the bottom panel takes so that swapping
 * keyboard and panel keeps the content above in place.
 */
final class KeyboardHeightUtil {
    // Used until a keyboard has been measured once.
    private static final int DEFAULT_HEIGHT_DP = 230;
    // A panel outside these bounds would be unusable or would cover the editor.
    private static final int MIN_PANEL_HEIGHT_DP = 160;
    private static final int MAX_PANEL_HEIGHT_DP = 380;

    private KeyboardHeightUtil() {
    }

    static int getKeyboardHeight(Context context) {
        return KeyboardRWStorage.get(dpToPx(context, DEFAULT_HEIGHT_DP));
    }

    /**
     * Returns true when the height differs from the stored one and was stored.
     */
    static boolean saveKeyboardHeight(Context context, int keyboardHeight) {
        return getKeyboardHeight(context) != keyboardHeight && KeyboardRWStorage.save(keyboardHeight);
    }

    /**
     * The keyboard height held within the panel's bounds.
     */
    static int getValidPanelHeight(Context context) {
        return Math.max(dpToPx(context, MIN_PANEL_HEIGHT_DP),
                Math.min(dpToPx(context, MAX_PANEL_HEIGHT_DP), getKeyboardHeight(context)));
    }

    private static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
