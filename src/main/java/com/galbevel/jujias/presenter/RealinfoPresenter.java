/*
 * Submits real-name details for a signed-in user and requests an SMS code, reporting each outcome
 * to a RealinfoView. The submission uses a uid-specific endpoint with the auth header. The SMS
 * request uses the shared captcha endpoint with the plain header, the same request the login
 * presenters make. The captcha argument of registRealinfo is how such a code reaches the server;
 * the presenter keeps no state linking the two calls.
 */
package com.galbevel.jujias.presenter;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpView.RealinfoView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RealinfoPresenter extends MvpBasePresenter<RealinfoView> {

    /**
     * 实名认证
     */
    public void registRealinfo(String account, String realname, String idcard, String uid, String auth, String mobile, String captcha) {
        if (!isViewAttached()) {
            return;
        }
        // realname, idcard, mobile and captcha are sent as given, null or empty included; no check
        // is done here.
        Map<String, Object> params = new HashMap<>();
        params.put("realname", realname);
        params.put("idcard", idcard);
        params.put("mobile", mobile);
        params.put("captcha", captcha);

        // The uid is merged into the endpoint and the auth string goes into the header, so the
        // request is tied to the user by both.
        String url = GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_REALINFO, uid);
        RetrofitManager.post(url
                , params
                , GiantRequest.requestHeaderAuth(auth)
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                        if (getView() != null) {
                            getView().onRealinfoRegSuccess(statusCode, json, token);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (getView() != null) {
                            getView().onRealinfoRegFail(statusCode, content);
                        }
                    }
                });
    }

    public void getVerifierCode(String mobile, String type) {
        if (!isViewAttached()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        // Unlike registRealinfo, this call sends no auth header, so the request identifies only
        // the phone number and not the user.
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_SMS_CAPTCHA
                , params
                , GiantRequest.requestHeader()
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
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
}
