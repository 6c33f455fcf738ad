/*
 * Asks the Umeng update agent to check for updates through reflection, so a missing class or
 * method, or an invocation error, ends in the empty catch and the check is skipped without any
 * error. The call uses the application context, or AppData's context when no context is passed.
 */
package me.imid.fuubo.updater;

import android.content.Context;

import java.lang.reflect.Method;

import me.imid.fuubo.app.AppData;

public final class FuuboUpdater {
    private FuuboUpdater() {
    }

    public static void update(Context context) {
        Context target;
        if (context == null) {
            target = AppData.getContext();
        } else {
            target = context.getApplicationContext();
        }

        try {
            Class UmengUpdateAgentClazz = Class.forName("com.umeng.update.UmengUpdateAgent");
            if (UmengUpdateAgentClazz != null) {
                Method method = UmengUpdateAgentClazz.getMethod("update", Context.class);
                // The target is static, so it is invoked with a null receiver.
                method.invoke(null, target);
            }
        } catch (Exception exception) {
        }
    }
}
