// Stand-in for the TVU router-lite SDK, which can't be had here: the bonding router is a device /
// server commanding others. This plain stand-in only keeps what the app hands it.
package com.tvunetworks.android.anywhere.routerlite;

import android.content.Intent;
import android.util.Log;

public class TVURouterManager {
    private static final String TAG = "TVURouterManager";
    private static TVURouterManager sInstance;

    private String mDeviceInfo;
    private int mRequestCode;
    private int mResultCode;
    private Intent mResultData;

    private TVURouterManager() {
    }

    public static synchronized TVURouterManager getTVURouterManager() {
        if (sInstance == null) {
            sInstance = new TVURouterManager();
        }
        return sInstance;
    }

    /** The device registration reply (JSON text). */
    public void setDeviceInfo(String deviceInfo) {
        Log.d(TAG, "setDeviceInfo: " + deviceInfo);
        mDeviceInfo = deviceInfo;
    }

    public String getDeviceInfo() {
        return mDeviceInfo;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode);
        mRequestCode = requestCode;
        mResultCode = resultCode;
        mResultData = data;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getResultData() {
        return mResultData;
    }
}
