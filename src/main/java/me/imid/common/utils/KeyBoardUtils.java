/*
 * Shows or hides the soft keyboard for a view, reaching the input method manager through the
 * view's own context.
 */
package me.imid.common.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {

    public static void hideSoftInput(View view) {
        getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void showKeyBoard(View view) {
        // Focus comes first because the input method serves the focused view; SHOW_IMPLICIT asks
        // for the keyboard without forcing it.
        view.requestFocus();
        getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
