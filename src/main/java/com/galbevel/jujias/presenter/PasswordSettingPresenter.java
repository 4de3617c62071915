/*
 * Handles password and SMS-code requests for a signed-in user behind a PasswordSettingView. Each
 * method puts the user's uid into its endpoint with GiantUtil.replaceUrlUID and sends the auth
 * string through GiantRequest.requestHeaderAuth, where the login presenters use the plain header.
 * One method changes a password given the old one, another sets a password using an SMS code, and
 * the third asks for such a code. Each reply goes to view methods specific to that request, so
 * their handlers never overlap.
 */
package com.galbevel.jujias.presenter;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpView.PasswordSettingView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class PasswordSettingPresenter extends MvpBasePresenter<PasswordSettingView> {
    /**
     * Changes the password by proving the old one. The user is identified by the uid in the URL
     * and by the auth header, not by a form field.
     */
    public void updatePassword(String account, String old_password, String password, String uid, String auth) {
        if (!isViewAttached()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("old_password", old_password);
        params.put("password", password);

        // The endpoint differs per user, so the uid is merged into the URL constant before
        // posting; the same uid-plus-auth pattern repeats in both methods below.
        String url = GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_CHANGEPW, uid);
        RetrofitManager.post(url
                , params
                , GiantRequest.requestHeaderAuth(auth)
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                        if (getView() != null) {
                            // Only the status code reaches the view; the response body and token
                            // are dropped.
                            getView().onUpdatePwdSuccess(statusCode);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (getView() != null) {
                            getView().onUpdatePwdFail(statusCode, content);
                        }
                    }
                });
    }

    /**
     * Sets a password with an SMS code instead of the old password. The captcha field carries that
     * code, such as one requested through sendCodeByPhone; the order of the two calls is left to
     * the view.
     */
    public void setMobilePassword(String captcha, String password, String uid, String auth) {
        if (!isViewAttached()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("captcha", captcha);
        params.put("password", password);

        String url = GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_MOBILE_PASSWORD_SETTINGS, uid);
        RetrofitManager.post(url
                , params
                , GiantRequest.requestHeaderAuth(auth)
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                        if (getView() != null) {
                            // Unlike updatePassword, this success path passes the status, JSON and
                            // token to the view.
                            getView().onSetPwdSuccess(statusCode, json, token);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (getView() != null) {
                            getView().onSetPwdFail(statusCode, content);
                        }
                    }
                });
    }

    /**
     * Requests an SMS code for the signed-in user. Only type goes in the form, with no phone
     * number; the user is identified through uid and auth.
     */
    public void sendCodeByPhone(String type, String uid, String auth) {
        if (!isViewAttached()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);

        String url = GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_MOBILE_SMS_CAPTCHA, uid);
        RetrofitManager.post(url
                , params
                , GiantRequest.requestHeaderAuth(auth)
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                        if (getView() != null) {
                            getView().onBindCodeSuccess(json, token);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (getView() != null) {
                            getView().onBindCodeFail(statusCode, content);
                        }
                    }
                });
    }
}
