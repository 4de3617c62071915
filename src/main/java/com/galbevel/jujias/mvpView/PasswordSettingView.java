package com.galbevel.jujias.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * 密码设置接口
 */

public interface PasswordSettingView extends MvpView {

    /**
     * 修改密码成功
     */
    void onUpdatePwdSuccess(int errorCode);

    /**
     * 修改密码失败
     */
    void onUpdatePwdFail(int errorCode,String msg);

    /**
     * 设置密码成功
     */
    void onSetPwdSuccess(int errorCode,JSONObject mJson, String auth);

    /**
     * 设置密码失败
     */
    void onSetPwdFail(int errorCode,String msg);

    /**
     * 发送短信验证码成功
     */
    void onBindCodeSuccess(JSONObject mJson, String auth);

    /**
     * 发送短信验证码失败
     */
    void onBindCodeFail(int errorCode,String msg);

}
