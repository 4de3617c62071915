// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.http;

/**
 * AsyncHttpClient 的结果回调, 在主线程调用. 默认什么也不做.
 */
public class AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(Throwable error, String content) {
    }
}
