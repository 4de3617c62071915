/*
 * Logs in with an account and password for a LoginPassportView, optionally adding an image captcha
 * answer and channel and ad ids. The form is posted through RetrofitManager, and the reply goes to
 * one of three view methods. These are success with JSON and token, failure with status and body
 * text, or a request for image verification. After a verification request, the same method can be
 * called again with the captcha fields set.
 */
package com.galbevel.jujias.presenter;

import android.text.TextUtils;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.mvpView.LoginPassportView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LoginPassportPresenter extends MvpBasePresenter<LoginPassportView> {

    public void passportLogin(String account, String password, String captcha_id, String captcha_input, String channel_id, String ad_id) {
        if (!isViewAttached()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // Account and password are always sent, even when null or empty; only the optional fields
        // below are filtered.
        params.put("account", account);
        params.put("password", password);

        //去除多余字段
        if (!TextUtils.isEmpty(captcha_id) && !TextUtils.isEmpty(captcha_input)) {
            params.put("captcha[id]", captcha_id);
            params.put("captcha[input]", captcha_input);
        }
        // Each optional id is added only when non-empty, so a blank channel or ad id leaves its
        // key out of the form instead of sending an empty value.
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
                    // The view is re-read in every callback because it may have been detached
                    // while the request was pending.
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

                    @Override
                    public void onVerification(int statusCode, JSONObject json) {
                        if (getView() != null) {
                            getView().onVerificationImage(statusCode, json);
                        }
                    }
                });
    }
}
