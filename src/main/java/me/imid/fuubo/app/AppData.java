/*
 * Static helpers for the whole app, built on the common AppData's shared context and resources.
 * They cover preference-backed settings, starting activities from the application context, the
 * image display mode resolved against the current network, a version code lookup, and casts of the
 * shared resources and context to the app's own classes. A nested holder decides whether image
 * tiling must be off for GIF.
 */
package me.imid.fuubo.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;

import me.imid.common.utils.NetworkUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;

public class AppData extends me.imid.common.data.AppData {

    /**
     * Read once when the class loads, so a later change to the preference is only seen if this
     * field is assigned again.
     */
    public static boolean sDisplayRemark = PreferenceUtils.getPrefBoolean(getString(R.string.pref_key_display_remark), true);
    public final static String FUUBO_DIR = Environment.getExternalStorageDirectory() + File.separator + "Fuubo";
    /**
     * Holds the wall-clock milliseconds of the last refreshListTimeSpan call; 0 until then.
     */
    private static long sListTimeSpan = 0;

    public static void setIsWeibo(boolean isWeibo) {
        PreferenceUtils.setPrefBoolean(getString(R.string.pref_key_isWeibo), isWeibo);
    }


    public static void startActivity(Intent intent) {
        // started from the application context, so a new task is required
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }


    public static void refreshListTimeSpan() {
        sListTimeSpan = System.currentTimeMillis();
    }

    public static Typeface getHelveticaThex() {
        // Builds a new Typeface from the asset on every call, with no caching.
        return Typeface.createFromAsset(getContext().getAssets(),
                "fonts/HelveticaNeueLTPro-ThEx.otf");
    }

    /**
     * Constant order must match the entries array, since getDisplayMode picks a constant by the
     * index of the matching entry.
     */
    public enum DisplayMode {
        Large, None, Auto;
    }

    public static DisplayMode getDisplayMode() {
        // Stays Large when the stored string matches no entry.
        DisplayMode displayMode = DisplayMode.Large;
        String mode = PreferenceUtils.getPrefString(
                getString(R.string.pref_key_image_display_mode),
                getString(R.string.pref_default_image_display_mode));
        String[] entriesDisplayMode = getResources().getStringArray(R.array.pref_entries_image_display_mode);
        for (int i = 0; i < entriesDisplayMode.length; i++) {
            if (entriesDisplayMode[i].equals(mode)) {
                displayMode = DisplayMode.values()[i];
                break;
            }
        }
        // Auto is resolved on each call: Wi-Fi gives Large, any other network type gives None.
        if (displayMode == DisplayMode.Auto) {
            if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORKTYPE_WIFI) {
                displayMode = DisplayMode.Large;
            } else {
                displayMode = DisplayMode.None;
            }

        }
        return displayMode;
    }

    public static int getAppVersion() {
        Context context = AppData.getContext();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 110);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws NameNotFoundException.
        return 110;
    }

    public static boolean isNightlyMode() {
        // Throws ClassCastException if the shared resources are not a FuuboResources.
        return ((FuuboResources) getResources()).isNightlyMode();
    }

    public static boolean canImmerseNavigationBar() {
        return ((FuuboApplication) getContext()).canImmerseNavigationBar();
    }

    public static final class SubSamplingImageView {

        private SubSamplingImageView() {
        }

        /**
         * @return true when neither the built-in nor a third-party region
         *         decoder can handle GIF files, so tiling has to be disabled
         */
        public static boolean shouldDisableTilingForGIF() {
            // Both checks below return false, so this currently always returns true.
            return !canBuiltinRegionDecoderSupportGIF() && !hasThirdPartyRegionDecoderForGIF();
        }

        private static boolean canBuiltinRegionDecoderSupportGIF() {
            return false;
        }

        private static boolean hasThirdPartyRegionDecoderForGIF() {
            return false;
        }
    }
}
