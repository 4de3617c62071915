/*
 * Callbacks a presenter uses to report token-based auto-login, guest login and captcha-required
 * results, beyond the base success and failure callbacks.
 */
package com.galbevel.jujias.mvpView;

import org.json.JSONObject;

/**
 * 自动登陆接口
 */

public interface AccountSwitchView extends GiantBaseView {

    /**
     * 自动登陆成功
     */
    void onAutoLoginSuccess(JSONObject mJsonObject, String auth);


    /**
     * Receives the parsed reply body and the Set-Authentication header value, which may be null,
     * once a guest login succeeds.
     */
    void onGuestSuccess(JSONObject mJsonObject, String auth);

    /**
     * 验证码
     */
    void onVerificationImage(int errorCode, JSONObject mJsonObject);





}
