// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.common;

import android.util.Log;

public class ZTGiantCommonUtils {

    /**
     * 日志, 直接写到 android.util.Log.
     */
    public static class ZTLog {

        private static final String DEFAULT_TAG = "ZTLog";

        public static void i(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public static void d(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public static void d(String msg) {
            Log.d(DEFAULT_TAG, String.valueOf(msg));
        }

        public static void e(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
