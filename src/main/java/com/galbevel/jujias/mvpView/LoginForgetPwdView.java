package com.galbevel.jujias.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * 密码找回接口
 */

public interface LoginForgetPwdView extends MvpView {

    /**
     * 发送短信验证信息
     */
    void onSendSuccess(JSONObject mJsonObject,String auth);

    /**
     * 发送短信验证失败
     */
    void onSendFail(int errorCode,String msg);

    /**
     * 修改密码成功
     */
    void onUpdatePwdSuccess(int errorCode, JSONObject mJsonObject, String auth);

    /**
     * 修改密码失败
     */
    void onUpdatePwdFail(int errorCode,String msg);

}
