// Stand-in for the payment SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.websdk.payment.common;

/**
 * 支付结果回调. code: 10 已支付, 60 未支付/失败, 80 已取消.
 */
public interface CommonCallback {

    void callback(int code, PayCallbackInfo info);
}
