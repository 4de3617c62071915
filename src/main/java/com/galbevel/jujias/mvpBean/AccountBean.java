package com.galbevel.jujias.mvpBean;

import java.io.Serializable;

/**
 * 账号信息
 * Read by Gson from the server's "account" object, sent to ProgressActivity as an intent extra,
 * and filled field by field from the account database by DBHelper and DBManager.
 */
public class AccountBean implements Serializable {

    public String uid;
    public String view_name;
    public String authCode;
    /**
     * 0 游客, 1 通行证, 2 手机
     */
    public int type;
    public String token;
    public String account;
    public String mobile;
    public String referer;
    /**
     * Status bits; bit value 1 means the real name is registered.
     */
    public int flag;

    public String getUid() {
        return uid;
    }

    public String getView_name() {
        return view_name;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReferer() {
        return referer;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * True when every bit of status is set in flag.
     */
    public boolean checkStatus(int status) {
        return (flag & status) == status;
    }

    @Override
    public String toString() {
        return "AccountBean{" +
                "uid='" + uid + '\'' +
                ", view_name='" + view_name + '\'' +
                ", type=" + type +
                ", account='" + account + '\'' +
                ", mobile='" + mobile + '\'' +
                ", referer='" + referer + '\'' +
                ", flag=" + flag +
                ", authCode=" + (authCode != null ? "***" : "null") +
                '}';
    }
}
