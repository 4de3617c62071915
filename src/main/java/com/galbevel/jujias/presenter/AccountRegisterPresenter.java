/*
 * Sends an account-and-password registration as a form POST and passes the outcome to the attached
 * view. Optional captcha, channel and ad fields are added only when supplied. MyCallback decides
 * whether the reply is a success, a captcha request or a failure, and each case goes to the
 * matching view method. Results that arrive after the view detaches are dropped.
 */
package com.galbevel.jujias.presenter;

import android.text.TextUtils;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.mvpView.AccountRegisterView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AccountRegisterPresenter extends MvpBasePresenter<AccountRegisterView> {

    /**
     * 注册请求
     */
    public void accountRegister(String account,
                                String passwd,
                                String captcha_id,
                                String captcha_input,
                                String channel_id,
                                String ad_id){

        // No request is sent without an attached view, since nothing could receive its result.
        if (!isViewAttached()) {
            return;
        }

        Map<String,Object> map=new HashMap<>();
        map.put("account",account);
        map.put("password",passwd);
        // Captcha fields are sent only as a pair; for example an id with empty input sends neither
        // field.
        if (!TextUtils.isEmpty(captcha_id)
                && !TextUtils.isEmpty(captcha_input)) {
            map.put("captcha[id]",captcha_id);
            map.put("captcha[input]",captcha_input);
        }
        if (!TextUtils.isEmpty(channel_id)) {
            map.put("channel_id",channel_id);
        }

        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id",ad_id);
        }

        // Plain headers without an auth token; the success token comes back from the
        // Set-Authentication reply header.
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_ACCOUNTREGISTER, map, GiantRequest.requestHeader(),
                new MyCallback<ResponseBody>() {

            @Override
            public void onSuccess(int statusCode, JSONObject mJsonObject, String token) {
                // The view may detach while the request is in flight, and getView returns null
                // then.
                if (getView() != null ) {
                    getView().accountRegisterSuccess(mJsonObject, token);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (getView() != null ) {
                    getView().onFailure(errorCode, errorMsg);
                }
            }

            /**
             * 验证码
             */
            @Override
            public void onVerification(int code, JSONObject mJsonObject) {

                if (getView() != null ) {
                    getView().onVerificationImage(code,mJsonObject);
                }
            }
        });
    }

}
