/*
 * Logs in a guest for a LoginGuestView. The guest is identified by a known account or, if there is
 * none, by the device id, and an image captcha answer can be attached. The request goes out
 * through RetrofitManager, and each of its three outcomes is forwarded to its own view method:
 * success, failure, or a demand for image verification. After a verification reply, the view can
 * call guestLogin again with captcha_id and captcha_input filled in.
 */
package com.galbevel.jujias.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpView.LoginGuestView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LoginGuestPresenter extends MvpBasePresenter<LoginGuestView> {

    /**
     * 游客登录
     *
     * @param context       传入设备号用
     * @param captcha_id    验证码编号
     * @param captcha_input 验证码内容
     */
    public void guestLogin(Context context, String account, String captcha_id, String captcha_input) {
        if (!isViewAttached()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        //去除多余字段
        if (!TextUtils.isEmpty(account)) {
            // A non-empty account takes precedence, and the device id is then neither read nor
            // sent, so at most one of the two identifiers is in the request.
            params.put("account", account);
        } else {
            // The context is used only here, to read the device id; with an empty account and no
            // usable id, the request carries neither identifier.
            String device_udid = GiantUtil.getDeviceId(context);
            // skip the all-zero placeholder device id
            if (!TextUtils.isEmpty(device_udid) && !device_udid.equals("000000000000000")) {
                params.put("device_udid", device_udid);
            }
        }
        // The captcha pair is sent only when both parts are non-empty; a half-filled pair is left
        // out entirely rather than sent partly.
        if (!TextUtils.isEmpty(captcha_id) && !TextUtils.isEmpty(captcha_input)) {
            params.put("captcha[id]", captcha_id);
            params.put("captcha[input]", captcha_input);
        }

        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN
                , params
                , GiantRequest.requestHeader()
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                        if (getView() != null) {
                            getView().onGuestSuccess(json, token);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (getView() != null) {
                            getView().onFailure(statusCode, content);
                        }
                    }

                    // Called in place of onSuccess or onFailure when the reply asks for image
                    // verification; the JSON is handed to the view unparsed along with the status
                    // code.
                    @Override
                    public void onVerification(int statusCode, JSONObject json) {
                        if (getView() != null) {
                            getView().onVerificationImage(statusCode, json);
                        }
                    }
                });
    }
}
