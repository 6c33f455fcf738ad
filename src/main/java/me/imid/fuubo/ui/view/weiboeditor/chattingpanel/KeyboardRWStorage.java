/*
 * Persists the keyboard height in a private preferences file under one key. save writes
 * synchronously and returns commit's success. get returns the given default when nothing is
 * stored.
 */
package me.imid.fuubo.ui.view.weiboeditor.chattingpanel;

import android.content.Context;
import android.content.SharedPreferences;

import me.imid.fuubo.app.AppData;

final class KeyboardRWStorage {
    private static final SharedPreferences SP = AppData.getContext()
            .getSharedPreferences("keyboard.common", Context.MODE_PRIVATE);

    private KeyboardRWStorage() {
    }

    public static boolean save(int keyboardHeight) {
        return SP.edit().putInt("sp.key.keyboard.height", keyboardHeight).commit();
    }

    public static int get(int defaultHeight) {
        return SP.getInt("sp.key.keyboard.height", defaultHeight);
    }
}
