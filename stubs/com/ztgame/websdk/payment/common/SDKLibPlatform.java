// Stand-in for the payment SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.websdk.payment.common;

import android.app.Activity;
import android.util.Log;

/**
 * 支付服务的替身: 不能真正收款, 所以每笔支付都回答 60 (未支付).
 * 只有测试自己调用 answerNextPayWith 才能改变下一笔的结果.
 */
public class SDKLibPlatform {

    private static final String TAG = "SDKLibPlatform";

    public static final int CODE_NOT_PAID = 60;

    private static final SDKLibPlatform sInstance = new SDKLibPlatform();

    /** 测试设定的下一笔结果, null 表示未设定. */
    private Integer mNextCode;

    public static SDKLibPlatform getInstance() {
        return sInstance;
    }

    public synchronized void initSDK(Activity activity) {
        Log.i(TAG, "initSDK " + activity);
    }

    /**
     * 仅供测试: 让下一次 pay 回答 code (10 已支付, 80 已取消), 之后恢复为 60.
     */
    public synchronized void answerNextPayWith(int code) {
        mNextCode = code;
    }

    /**
     * 在调用线程上回调结果.
     */
    public void pay(LibPlatform platform, CommonCallback callback) {
        int code;
        String message;
        synchronized (this) {
            if (mNextCode != null) {
                code = mNextCode;
                message = "测试设定的支付结果：" + code;
            } else {
                code = CODE_NOT_PAID;
                message = "未支付：支付服务为替身";
            }
            mNextCode = null;
        }
        String order3rd = platform == null ? null : platform.getOrder3rd();
        Log.i(TAG, "pay order3rd=" + order3rd + " -> " + code + " " + message);
        if (callback != null) {
            callback.callback(code, new PayCallbackInfo(message, order3rd));
        }
    }
}
