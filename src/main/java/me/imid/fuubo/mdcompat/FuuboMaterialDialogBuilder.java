package me.imid.fuubo.mdcompat;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

/**
 * AlertDialog builder in the material alert style that matches the app's day or night theme.
 */
public class FuuboMaterialDialogBuilder extends AlertDialog.Builder {

    private FuuboMaterialDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static FuuboMaterialDialogBuilder newBuilder(Context context) {
        return new FuuboMaterialDialogBuilder(context, AppData.isNightlyMode()
                ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert);
    }
}
