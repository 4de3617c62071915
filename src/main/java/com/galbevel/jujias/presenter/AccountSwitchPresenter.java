/*
 * Runs two login flows and passes their results to the attached view. autoLoginAuth posts type
 * "auth" with a token already held in the headers and reports onAutoLoginSuccess or onFailure. It
 * does not override onVerification, so a captcha-required reply reaches neither. guestLogin
 * identifies the guest by account or, failing that, by device id, adds captcha fields only when
 * both are present, and reports onGuestSuccess, onVerificationImage or onFailure. Both methods
 * return at once when no view is attached and drop results once it detaches.
 */
package com.galbevel.jujias.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpView.AccountSwitchView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AccountSwitchPresenter extends MvpBasePresenter<AccountSwitchView> {

    /**
     * 自动登录
     */
    public void autoLoginAuth(String auth,
                           String channel_id,
                           String ad_id){

        if (!isViewAttached()) {
            return;
        }

        Map<String,Object> map=new HashMap<>();
        // The form holds only this type marker and the optional channel and ad ids; the token
        // travels in the header built by requestHeaderAuth.
        map.put("type","auth");
        if (!TextUtils.isEmpty(channel_id)) {
            map.put("channel_id",channel_id);
        }

        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id",ad_id);
        }

        // The token passed in is used for the request, and the token handed to the view is the new
        // Set-Authentication value from the reply.
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_AUTH, map, GiantRequest.requestHeaderAuth(auth),
                new MyCallback<ResponseBody>() {


            @Override
            public void onSuccess(int statusCode, JSONObject mJsonObject, String token) {
                if (getView() != null ) {
                    getView().onAutoLoginSuccess(mJsonObject, token);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (getView() != null ) {
                    getView().onFailure(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 游客登录
     */
    public void guestLogin(Context context,
                              String account,
                              String captcha_id,
                              String captcha_input){

        if (!isViewAttached()) {
            return;
        }

        Map<String,Object> map=new HashMap<>();
        // The account takes priority: when it is non-empty, the device id is neither read nor
        // sent.
        if (!TextUtils.isEmpty(account)) {
            map.put("account", account);
        } else {
            String device_udid = GiantUtil.getDeviceId(context);
            // The device id is sent only when it is non-empty and differs from the string of
            // fifteen zeros; for example, an empty account with that id leaves the map empty or
            // with captcha fields only.
            if (!TextUtils.isEmpty(device_udid) && !device_udid.equals("000000000000000")) {
                map.put("device_udid", device_udid);
            }
        }
        // Both captcha values must be non-empty, or neither field is sent.
        if (!TextUtils.isEmpty(captcha_id)
                && !TextUtils.isEmpty(captcha_input)) {
            map.put("captcha[id]", captcha_id);
            map.put("captcha[input]", captcha_input);
        }

        // Guest login uses plain headers with no token.
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN, map, GiantRequest.requestHeader(),
                new MyCallback<ResponseBody>() {


            @Override
            public void onSuccess(int statusCode, JSONObject mJsonObject, String token) {
                if (getView() != null ) {
                    getView().onGuestSuccess(mJsonObject, token);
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

                // Captcha-required 403 replies are forwarded so the view can ask for captcha input
                // and call guestLogin again.
                if (getView() != null ) {
                    getView().onVerificationImage(code,mJsonObject);
                }
            }
        });
    }

}
