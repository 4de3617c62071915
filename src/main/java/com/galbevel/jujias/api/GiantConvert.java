/*
 * Sends a login request that converts the current account, then reports the outcome.
 * convertAccountLogin builds parameters from platform, user-info and device values plus optional
 * extras and sends them through RetrofitManager. A response with code 0 goes to
 * sendSuccessMessage, which parses it into a ConvertAccountBean, stores the account fields in the
 * shared user info through setUserInfo, sends message 1 through setMsgInfo, and then calls
 * GiantSdkApi.onLoginConvertComplete with 0. A non-zero code, a failed request or a network error
 * goes to sendFailedMessage, which sends message 1 with errcode -1 and completes with -1.
 */
package com.galbevel.jujias.api;

import android.text.TextUtils;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.galbevel.jujias.widget.GiantToast;
import com.google.gson.Gson;
import com.plugin.ZTLibGiant;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTDeviceInfo;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.ztgame.mobileappsdk.common.ZTMessage;
import com.galbevel.jujias.common.GiantSharedPrefs;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 游客转正
 */

public class GiantConvert {
    public static void convertAccountLogin(
            final AccountBean accountBean, HashMap<String, Object> extMap) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Appending "" turns the platform value into a String.
        params.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("verify_type", "offline_sign,http_token");
        params.put("os_type", "android");
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
        // Optional keys such as adapter, ad_id and promoter_id are added only when their value is
        // non-empty, so the request never carries them blank.
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            params.put("adapter", IZTLibBase.getInstance().getAdapter());
        }

        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }

        String promoterId = accountBean.getReferer();
        if (!TextUtils.isEmpty(promoterId))
            params.put("promoter_id", promoterId);
        if (extMap != null && extMap.size() > 0) {
            for (String key : extMap.keySet()) {
                // A null or empty value is skipped.
                if (extMap.get(key) != null && !TextUtils.isEmpty(extMap.get(key) + "")) {
                    // Extras are written after the base keys, so an extra named, for example,
                    // "os_type" replaces "android"; values are stringified, so an Integer 5
                    // becomes "5".
                    params.put(key, extMap.get(key) + "");
                }
            }
        }
        ZTGiantCommonUtils.ZTLog.d("convertAccountLogin", "登录参数 : " + params.toString());
        RetrofitManager.get(RetrofitManager.CONFIG_V4_LOGIN_URL,
                "", params, GiantRequest.requestHeader(), new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int stutusCode, JSONObject jsonObject, String auth) {
                        try {
                            // A response without "code" counts as -1 and takes the failure path;
                            // {"code":0} succeeds.
                            int code = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                            if (0 == code) {
                                sendSuccessMessage(jsonObject);
                                // The toast is shown once sendSuccessMessage returns, whether or
                                // not that method caught an exception internally.
                                GiantToast.showText(IZTLibBase.getInstance().getContext(),
                                        accountBean.getView_name(), accountBean.getType());
                            } else {
                                sendFailedMessage();
                            }
                        } catch (JSONException e) {
                            // A non-numeric "code" lands here, is printed, and neither message nor
                            // completion callback is sent.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        sendFailedMessage();
                    }

                    @Override
                    public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                        // The superclass handling runs first, then the caller gets the same
                        // failure report as for a non-zero code.
                        super.onNetErrorResponse(call, t);
                        sendFailedMessage();
                    }

                });
    }

    private static void sendSuccessMessage(JSONObject jsonObject) {
        try {
            Gson gson = new Gson();
            // Gson maps the whole response body onto the bean. Stored user info is written before
            // the message is sent and before the completion callback, so code triggered by either
            // can already read it.
            ConvertAccountBean convertAccountBean = gson.fromJson(jsonObject.toString(), ConvertAccountBean.class);
            setUserInfo(convertAccountBean, jsonObject);
            setMsgInfo(convertAccountBean, jsonObject);
            GiantSdkApi.onLoginConvertComplete(0, convertAccountBean);
        } catch (Exception e) {
            // setUserInfo catches only JSONException, so a response whose bean has a null entity
            // throws a NullPointerException that ends up here; the message and the success
            // callback are then both skipped.
            e.printStackTrace();
        }
    }

    private static void setMsgInfo(ConvertAccountBean convertAccountBean, JSONObject jsonObject) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("account", convertAccountBean.entity.account);
            msg.put("token", convertAccountBean.token);
            msg.put("accid", convertAccountBean.entity.openid);
            msg.put("channel", IZTLibBase.getInstance().getPlatform());
            // The device model is URL-encoded as UTF-8 under both mobile_type and device_type,
            // while the device id, IP and MAC are put as returned.
            msg.put("mobile_type", URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
            msg.put("device_type", URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
            msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
            msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            if (jsonObject.has("entity")) {
                JSONObject entity = jsonObject.getJSONObject("entity");
                // The entity is put as a JSONObject here, whereas setUserInfo stores it as a
                // string.
                msg.put("entity", entity);
            }
            if (!TextUtils.isEmpty(convertAccountBean.sign)) {
                msg.put("sign", convertAccountBean.sign);
            }
            //--------------------------增加GAPLAY相关参数配置-----------------------------------------
            String gaplay = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
            // The GAPLAY fields are added only when the switch is exactly "1" and the response
            // contains gaplaySign; viewName comes from shared preferences, not from the response.
            if (!TextUtils.isEmpty(gaplay) && gaplay.equals("1") && jsonObject.has("gaplaySign")) {
                String gaplaySign = jsonObject.optString("gaplaySign");
                msg.put("gaplaySign", gaplaySign);
                msg.put("viewName", GiantSharedPrefs.getString(IZTLibBase.getInstance().getContext(), GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));
            }
            // Any exception while building the message is caught below, so in that case no message
            // 1 is sent at all.
            ZTLibGiant.getInstance().sendMessage(1, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setUserInfo(ConvertAccountBean convertAccountBean, JSONObject jsonObject) {
        try {
            IZTLibBase.getUserInfo().set("accid", convertAccountBean.entity.openid);
            IZTLibBase.getUserInfo().set("token", convertAccountBean.token);
            IZTLibBase.getUserInfo().set("account", convertAccountBean.entity.account);
            if (jsonObject.has("entity")) {
                JSONObject entity = jsonObject.getJSONObject("entity");
                // User info holds strings, so the entity object is stored as its JSON text.
                IZTLibBase.getUserInfo().set("entity", entity.toString());
            }
            if (!TextUtils.isEmpty(convertAccountBean.sign))
                IZTLibBase.getUserInfo().set("sign", convertAccountBean.sign);
            //--------------------------增加GAPLAY相关参数配置-----------------------------------------
            String gaplay = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
            // Uses the same conditions as the GAPLAY block in setMsgInfo, so the stored fields and
            // the sent message stay in step.
            if (!TextUtils.isEmpty(gaplay) && gaplay.equals("1") && jsonObject.has("gaplaySign")) {
                String gaplaySign = jsonObject.optString("gaplaySign");
                IZTLibBase.getUserInfo().set("gaplaySign", gaplaySign);
                IZTLibBase.getUserInfo().set("viewName", GiantSharedPrefs.getString(IZTLibBase.getInstance().getContext(), GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendFailedMessage() {
        ZTMessage msg = new ZTMessage();
        // The failure message carries only errcode -1 and no account fields; the callback then
        // receives an empty bean.
        msg.errcode = -1;
        ZTLibGiant.getInstance().sendMessage(1, msg);
        GiantSdkApi.onLoginConvertComplete(-1, new ConvertAccountBean());
    }
}
