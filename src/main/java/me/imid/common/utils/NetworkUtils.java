/*
 * Classifies the current connection through the system connectivity service reached via AppData's
 * context, which must be set before any call.
 */
package me.imid.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import me.imid.common.data.AppData;

public class NetworkUtils {

    public enum NetworkType {
        NETWORKTYPE_INVALID, NETWORKTYPE_MOBILE, NETWORKTYPE_WIFI
    }

    /**
     * The type of the connected network, NETWORKTYPE_INVALID when there is none.
     */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AppData.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null; a network still connecting is treated the same as none.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORKTYPE_INVALID;
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
        // NETWORKTYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI
                ? NetworkType.NETWORKTYPE_WIFI : NetworkType.NETWORKTYPE_MOBILE;
    }

    public static boolean hasNetwork() {
        return getNetworkType() != NetworkType.NETWORKTYPE_INVALID;
    }
}
