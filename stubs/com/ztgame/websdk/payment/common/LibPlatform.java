// Stand-in for the payment SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.websdk.payment.common;

/**
 * 一笔待支付订单的参数.
 */
public class LibPlatform {

    private final String order3rd;

    public LibPlatform(String appid, String pid, String timestamp, String returnUrl, String notify,
            String uid, String fee, String order3rd, String viewtype, String version, String sign) {
        this.order3rd = order3rd;
    }

    public void setSubject(String subject) {
    }

    public void setPaypeople(String paypeople) {
    }

    public String getOrder3rd() {
        return order3rd;
    }
}
