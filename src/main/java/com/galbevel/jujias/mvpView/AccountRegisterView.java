package com.galbevel.jujias.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * 注册接口
 */

public interface AccountRegisterView extends MvpView {



    /**
     * 获得token前，需账号密码注册
     * 完成注册功能
     */
    void accountRegisterSuccess(JSONObject mJsonObject, String auth);

    /**
     * 验证码
     */
    void onVerificationImage(int errorCode, JSONObject mJsonObject);

    /**
     * 失败
     */
    void onFailure(int errorCode, String errorMsg);

}
