package com.umeng.update;

import android.content.Context;

/** Test double of the Umeng update library's entry point, which the app reaches by name. */
public class UmengUpdateAgent {
    public static Context updated;

    public static void update(Context context) {
        updated = context;
    }
}
