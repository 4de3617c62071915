// Stand-in for the payment SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.websdk.payment.common;

/**
 * 一笔待支付订单的参数.
 */
public class LibPlatform {

    private final String appid;
    private final String pid;
    private final String timestamp;
    private final String returnUrl;
    private final String notify;
    private final String uid;
    private final String fee;
    private final String order3rd;
    private final String viewtype;
    private final String version;
    private final String sign;
    private String subject;
    private String paypeople;

    public LibPlatform(String appid, String pid, String timestamp, String returnUrl, String notify,
            String uid, String fee, String order3rd, String viewtype, String version, String sign) {
        this.appid = appid;
        this.pid = pid;
        this.timestamp = timestamp;
        this.returnUrl = returnUrl;
        this.notify = notify;
        this.uid = uid;
        this.fee = fee;
        this.order3rd = order3rd;
        this.viewtype = viewtype;
        this.version = version;
        this.sign = sign;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPaypeople(String paypeople) {
        this.paypeople = paypeople;
    }

    public String getOrder3rd() {
        return order3rd;
    }
}
