// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ZTDeviceUtil {

    /**
     * 当前是否有已连接的网络.
     */
    @SuppressWarnings("deprecation")
    public static boolean netIsAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
