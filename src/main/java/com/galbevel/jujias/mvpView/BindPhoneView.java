package com.galbevel.jujias.mvpView;

import org.json.JSONObject;

/**
 * 手机验证接口
 */

public interface BindPhoneView extends GiantBaseView {

    /**
     * 发送短信验证信息
     */
    void onSendSuccess(JSONObject mJsonObject, String auth);

    /**
     * 发送短信验证码成功
     */
    void onBindCodeSuccess(JSONObject mJsonObject, String auth);

    /**
     * 绑定手机成功
     */
    void onBindSuccess(JSONObject mJsonObject, String auth);

    /**
     * 变更手机验证信息获取
     */
    void onMobileKeysSuccess(JSONObject mJsonObject, String auth);

    /**
     * 变更手机成功
     */
    void onChangesBindSuccess(JSONObject mJsonObject, String auth);

    /**
     * 验证码
     */
    void onVerificationImage(int errorCode, JSONObject mJsonObject);

}
