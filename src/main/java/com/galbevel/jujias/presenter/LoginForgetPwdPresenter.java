/*
 * Drives the forgotten-password flow for a LoginForgetPwdView: one call requests an SMS code for a
 * phone number, and another submits account, phone, that code and a new password to reset it. Both
 * methods build a form map, post it through RetrofitManager with the plain header from
 * GiantRequest.requestHeader, and pass the outcome back to the view through a success or failure
 * method. Nothing is stored between calls, so the code-then-reset order is kept only by the view
 * calling them in turn.
 */
package com.galbevel.jujias.presenter;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.mvpView.LoginForgetPwdView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LoginForgetPwdPresenter extends MvpBasePresenter<LoginForgetPwdView> {
    public void getVerifierCode(String mobile, String type) {
        // Nothing is sent when no view is attached, since there would be nowhere to report the
        // result.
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
                        // The view is checked again inside the callback because it may have been
                        // detached after the request was sent; in that case the reply is dropped
                        // without notice.
                        if (getView() != null) {
                            getView().onSendSuccess(json, token);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (getView() != null) {
                            getView().onSendFail(statusCode, content);
                        }
                    }
                });
    }

    public void resetPwdByPhone(String account, String mobile, String captcha, String password) {
        if (!isViewAttached()) {
            return;
        }
        // All four values go into the form as given, null or empty included; no validation happens
        // in the presenter.
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        params.put("password", password);

        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_RESET_PASSWORD
                , params
                , GiantRequest.requestHeader()
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                        if (getView() != null) {
                            // Unlike the SMS callback above, the reset success also passes the
                            // status code on to the view.
                            getView().onUpdatePwdSuccess(statusCode, json, token);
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
}
