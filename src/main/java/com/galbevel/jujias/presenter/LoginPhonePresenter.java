/*
 * Backs a LoginPhoneView with three requests: sending an SMS code to a phone number, registering
 * by phone with that code, and logging in with account and password. Each builds a form map, posts
 * it through RetrofitManager with the plain header, and forwards the reply to the view.
 * Registration and login both report success through onRegisterSuccess, and all three share
 * onFailure, so the callback alone does not tell the view which request finished. The presenter
 * holds no state, so calling for the code before registering is left to the caller.
 */
package com.galbevel.jujias.presenter;

import android.text.TextUtils;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.mvpView.LoginPhoneView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LoginPhonePresenter extends MvpBasePresenter<LoginPhoneView> {
    /**
     * Posts mobile and type to the shared SMS captcha endpoint; success gives the view the reply
     * JSON and token, failure the status and body text.
     */
    public void getVerifierCode(String mobile, String type) {
        if (!isViewAttached()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_SMS_CAPTCHA
                , params
                , GiantRequest.requestHeader()
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                        if (getView() != null) {
                            getView().onSuccess(json, token);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (getView() != null) {
                            getView().onFailure(statusCode, content);
                        }
                    }

                });
    }

    /**
     * Registers by phone number and SMS code. Mobile and captcha are always sent, while channel
     * and ad ids are added only when non-empty.
     */
    public void mobileRegister(String mobile, String captcha, String channel_id, String ad_id) {
        if (!isViewAttached()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        //去除多余字段
        if (!TextUtils.isEmpty(channel_id)) {
            params.put("channel_id", channel_id);
        }
        if (!TextUtils.isEmpty(ad_id)) {
            params.put("ad_id", ad_id);
        }

        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_MOBILEREGISTER
                , params
                , GiantRequest.requestHeader()
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                        if (getView() != null) {
                            getView().onRegisterSuccess(json, token);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (getView() != null) {
                            getView().onFailure(statusCode, content);
                        }
                    }
                });
    }

    /**
     * Builds the same form as LoginPassportPresenter, but no onVerification override is given
     * here, so a verification reply is not forwarded to the view by this presenter.
     */
    public void passportLogin(String account, String password, String captcha_id, String captcha_input, String channel_id, String ad_id) {
        if (!isViewAttached()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);

        //去除多余字段
        if (!TextUtils.isEmpty(captcha_id) && !TextUtils.isEmpty(captcha_input)) {
            // Both captcha parts must be non-empty for either to be sent.
            params.put("captcha[id]", captcha_id);
            params.put("captcha[input]", captcha_input);
        }
        if (!TextUtils.isEmpty(channel_id)) {
            params.put("channel_id", channel_id);
        }
        if (!TextUtils.isEmpty(ad_id)) {
            params.put("ad_id", ad_id);
        }

        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_LOGIN
                , params
                , GiantRequest.requestHeader()
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                        if (getView() != null) {
                            getView().onRegisterSuccess(json, token);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (getView() != null) {
                            getView().onFailure(statusCode, content);
                        }
                    }

                });
    }
}
