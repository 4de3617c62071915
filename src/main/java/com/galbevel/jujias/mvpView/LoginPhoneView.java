package com.galbevel.jujias.mvpView;

import org.json.JSONObject;

/**
 * 手机号登录接口
 */

public interface LoginPhoneView extends GiantBaseView {

    /**
     * 注册成功回调，跳转登陆
     */
    void onRegisterSuccess(JSONObject mJsonObject, String auth);

}
