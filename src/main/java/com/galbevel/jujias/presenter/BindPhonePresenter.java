/*
 * Wraps the endpoints for binding a phone and an account, each as a form POST whose result goes to
 * the attached view. getVerifierCode sends an SMS request for a given number with plain headers.
 * Every other call posts to a per-user URL built by replaceUrlUID from id and authenticates with
 * the caller's token. changeBindPhone sends a change_mobile_key with the new number and captcha,
 * and getMobileKeys is the call that posts a captcha to the keys endpoint and returns its reply
 * through onMobileKeysSuccess. bingPhone and bingGiantAccount both report through onBindSuccess.
 */
package com.galbevel.jujias.presenter;

import android.text.TextUtils;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpView.BindPhoneView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class BindPhonePresenter extends MvpBasePresenter<BindPhoneView> {


    /**
     * 发送短信验证
     */
    public void getVerifierCode(String mobile, String type){

        if (!isViewAttached()) {
            return;
        }

        // Mobile and type are added without emptiness checks, unlike the optional fields in other
        // requests.
        Map<String,Object> map = new HashMap<>();
        map.put("mobile",mobile);
        map.put("type",type);

        // Plain headers, so this SMS request needs no token; its reply arrives through
        // onSendSuccess.
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_SMS_CAPTCHA, map, GiantRequest.requestHeader(),
                new MyCallback<ResponseBody>() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject mJsonObject, String auth) {
                        if (getView() != null) {
                            getView().onSendSuccess(mJsonObject, auth);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (getView() != null) {
                            getView().onFailure(errorCode, errorMsg);
                        }
                    }

                    // This only calls the base method, which does nothing, so a captcha-required
                    // reply to this request reaches neither onVerificationImage nor onFailure.
                    @Override
                    public void onVerification(int code, JSONObject mJsonObject) {
                        super.onVerification(code, mJsonObject);
                    }
                });
    }

    /**
     * 向手机号发送验证码
     */
    public void getVerifierCodeByPhone(String type, String id, String auth){

        if (!isViewAttached()) {
            return;
        }

        Map<String,Object> map = new HashMap<>();
        // Only the type goes in the body; no number is sent, and the user is chosen through the id
        // in the URL.
        map.put("type",type);

        // The URL comes from replaceUrlUID applied to the template and id, and the headers carry
        // the caller's token.
        RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_MOBILE_SMS_CAPTCHA,id), map, GiantRequest.requestHeaderAuth(auth),
                new MyCallback<ResponseBody>() {

            @Override
            public void onSuccess(int statusCode, JSONObject mJsonObject, String auth) {
                if (getView() != null) {
                    getView().onBindCodeSuccess(mJsonObject, auth);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (getView() != null) {
                    getView().onFailure(errorCode, errorMsg);
                }
            }

        });
    }

    /**
     * 绑定手机
     */
    public void bingPhone(String mobile,String captcha, String id, String auth){

        if (!isViewAttached()) {
            return;
        }

        Map<String,Object> map = new HashMap<>();
        // The number and the SMS captcha for it are sent together in one request.
        map.put("mobile",mobile);
        map.put("captcha",captcha);

        RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_BINDMOBILE,id), map, GiantRequest.requestHeaderAuth(auth),
                new MyCallback<ResponseBody>() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject mJsonObject, String auth) {
                        if (getView() != null) {
                            getView().onBindSuccess(mJsonObject, auth);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (getView() != null) {
                            getView().onFailure(errorCode, errorMsg);
                        }
                    }

                });
    }

    /**
     * 获取手机号变更时所需的key
     */
    public void getMobileKeys(String captcha, String id, String auth){

        if (!isViewAttached()) {
            return;
        }

        Map<String,Object> map = new HashMap<>();
        map.put("captcha",captcha);

        // The user is chosen by id through the URL and the caller's token goes in the header; the
        // body holds only the captcha.
        RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_MOBILE_KEYS,id), map, GiantRequest.requestHeaderAuth(auth),
                new MyCallback<ResponseBody>() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject mJsonObject, String auth) {
                        if (getView() != null) {
                            // The reply body is handed over unparsed; the view must read any key
                            // from it.
                            getView().onMobileKeysSuccess(mJsonObject, auth);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (getView() != null) {
                            getView().onFailure(errorCode, errorMsg);
                        }
                    }

                });
    }

    /**
     * 手机号变更
     */
    public void changeBindPhone(String key, String mobile, String captcha, String id, String auth){

        if (!isViewAttached()) {
            return;
        }

        Map<String,Object> map = new HashMap<>();
        // The key, the new number and its captcha are all sent as given, with no emptiness checks.
        map.put("change_mobile_key",key);
        map.put("mobile",mobile);
        map.put("captcha",captcha);

        RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_MOBILE_CHANGES,id), map, GiantRequest.requestHeaderAuth(auth),
                new MyCallback<ResponseBody>() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject mJsonObject, String auth) {
                        if (getView() != null) {
                            // A change reports through its own callback, separate from
                            // onBindSuccess.
                            getView().onChangesBindSuccess(mJsonObject, auth);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (getView() != null) {
                            getView().onFailure(errorCode, errorMsg);
                        }
                    }

                });
    }

    /**
     * 绑定巨人账号
     */
    public void bingGiantAccount(String account, String password, String captcha_id,
                                 String captcha_input, String id, String auth){

        if (!isViewAttached()) {
            return;
        }

        Map<String,Object> map = new HashMap<>();
        map.put("account",account);
        map.put("password",password);
        // Captcha fields are sent only when both values are non-empty, the same rule as in guest
        // login and registration.
        if (!TextUtils.isEmpty(captcha_id)
                && !TextUtils.isEmpty(captcha_input)) {
            map.put("captcha[id]",captcha_id);
            map.put("captcha[input]",captcha_input);
        }

        Gson mGson = new Gson();
        // 日志中隐藏密码
        Map<String,Object> logMap = new HashMap<>(map);
        // The password is masked on a copy, so the map that is actually posted keeps the real
        // password.
        logMap.put("password","***");
        ZTGiantCommonUtils.ZTLog.d("绑定参数 : "+mGson.toJson(logMap));

        // Same per-user URL and token header pattern as the phone binding calls, with the account
        // and password in the body.
        RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_BIND_GINAT_ACCOUNT,id), map, GiantRequest.requestHeaderAuth(auth),
                new MyCallback<ResponseBody>() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject mJsonObject, String auth) {
                        // This reports through onBindSuccess, the same callback bingPhone uses, so
                        // the view gets the same hook for both kinds of binding.
                        if (getView() != null) {
                            getView().onBindSuccess(mJsonObject, auth);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (getView() != null) {
                            getView().onFailure(errorCode, errorMsg);
                        }
                    }

                    // Unlike the phone-binding calls, this one passes captcha-required replies to
                    // onVerificationImage, so the view can retry with captcha fields.
                    @Override
                    public void onVerification(int code, JSONObject mJsonObject) {
                        if (getView() != null) {
                            getView().onVerificationImage(code, mJsonObject);
                        }
                    }

                });
    }
}
