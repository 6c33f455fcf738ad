// Stand-in for the Zhuge analytics SDK (com.zhuge.analysis.stat.ZhugeSDK), which no registry
// serves. It sends nothing anywhere: it keeps the identified user in memory.
package com.zhuge.analysis.stat;

import android.content.Context;

import java.util.HashMap;

public class ZhugeSDK {
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private String mUid;
    private HashMap<String, Object> mProperties;

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Remembers who uses the app from now on, with the user's properties.
     */
    public synchronized void identify(Context context, String uid, HashMap<String, Object> properties) {
        mUid = uid;
        mProperties = new HashMap<>(properties);
    }
}
