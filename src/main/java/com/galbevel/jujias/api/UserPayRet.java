/*
 * Holds one payment result, the library's message and the third-party order id, which doPay builds
 * and passes to onPayComplete; only the constructor sets the fields.
 */
package com.galbevel.jujias.api;

/**
 * 支付结果信息
 * 包含支付返回的信息和订单号
 */
public class UserPayRet {
    public UserPayRet(String msg, String orderid) {
        this.msg = msg;
        this.orderid = orderid;
    }

    private String msg;
    private String orderid;

    public String getMsg() {
        return msg;
    }

    public String getOrderid() {
        return orderid;
    }

    @Override
    public String toString() {
        return "UserPayRet{" +
                "msg='" + msg + '\'' +
                ", orderid='" + orderid + '\'' +
                '}';
    }
}
