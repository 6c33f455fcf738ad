package me.imid.fuubo.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.Observable;

import me.imid.common.data.AppData;
import me.imid.common.utils.NetworkUtils;

/**
 * The connection type, watched for the whole process. Observers are told of each change, with the
 * new NetworkUtils.NetworkType as data.
 */
public class NetWorkState extends Observable {

    private static NetWorkState sInstance;

    private NetworkUtils.NetworkType mNetworkType;

    private NetWorkState() {
        mNetworkType = NetworkUtils.getNetworkType();
        AppData.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkNetWork();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetWorkState getInstance() {
        if (sInstance == null) {
            sInstance = new NetWorkState();
        }
        return sInstance;
    }

    public static boolean hasNetWork() {
        NetWorkState state = getInstance();
        state.checkNetWork();
        return state.mNetworkType != NetworkUtils.NetworkType.NETWORKTYPE_INVALID;
    }

    /**
     * Reads the connection type again and tells the observers if it changed.
     */
    public void checkNetWork() {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        if (networkType != mNetworkType) {
            mNetworkType = networkType;
            setChanged();
            notifyObservers(networkType);
        }
    }
}
