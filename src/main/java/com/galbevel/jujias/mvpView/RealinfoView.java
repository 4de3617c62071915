package com.galbevel.jujias.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * 实名注册接口
 */

public interface RealinfoView extends MvpView {

    /**
     * 注册请求成功
     */
    void onRealinfoRegSuccess(int errorCode, JSONObject mJson, String auth);

    /**
     * 注册请求失败
     */
    void onRealinfoRegFail(int errorCode,String msg);

    /**
     * 发送短信验证信息成功
     */
    void onSendSuccess(JSONObject mJsonObject,String auth);

    /**
     * 发送短信验证信息失败
     */
    void onSendFail(int errorCode,String msg);

}
