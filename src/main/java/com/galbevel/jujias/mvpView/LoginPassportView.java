package com.galbevel.jujias.mvpView;

import org.json.JSONObject;

/**
 * 账号密码登录接口
 */

public interface LoginPassportView extends GiantBaseView {

    /**
     * 验证码
     */
    void onVerificationImage(int errorCode, JSONObject mJsonObject);




}
