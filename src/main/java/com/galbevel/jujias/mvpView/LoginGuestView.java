package com.galbevel.jujias.mvpView;

import org.json.JSONObject;

/**
 * 游客登录接口
 */

public interface LoginGuestView extends GiantBaseView {

    /**
     * 游客登陆成功回调
     */
    void onGuestSuccess(JSONObject mJsonObject, String auth);

    /**
     * 验证码
     */
    void onVerificationImage(int errorCode, JSONObject mJsonObject);




}
