/*
 * Retrofit callback base that sorts each HTTP reply into a hook. A 200 goes to onSuccess with the
 * parsed body and the Set-Authentication header, and a 204 goes there with empty JSON and a null
 * token. A 403 whose error body has captcha_required set to true goes to onVerification, and any
 * other status goes to onFailure with the body's detail text or a fixed message. Subclasses must
 * implement onSuccess and the two-argument onFailure; onVerification and onNetErrorResponse do
 * nothing unless overridden. Transport failures show a toast chosen by exception type, then reach
 * onNetErrorResponse.
 */
package com.galbevel.jujias.net;

import android.content.Context;

import com.galbevel.jujias.common.GiantUtil;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 封装一个回调的基类，用于处理一些通用的操作，如判断code是否成功等
 */
public abstract  class MyCallback<T extends ResponseBody> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Any exception in this block, including one thrown by a subclass's onSuccess or
        // onVerification, lands in the catch and calls onFailure with the parse-error message, so
        // one reply can trigger both a success and a failure hook.
        try {
            if (response.code() == 200) {

                // string() consumes the stream, so the body can be read only once.
                //将response.body().string()转为json
                JSONObject mJsonObject = new JSONObject(response.body().string());

                // The token is read from this response header and is null when the header is
                // absent.
                String auth = response.headers().get("Set-Authentication");

                //回调
                onSuccess(response.code(), mJsonObject, auth);

                ZTGiantCommonUtils.ZTLog.d("callback_success", "successMsg = " + mJsonObject.toString() + ",  " + "auth = " + (auth != null ? "***" : "null"));

            } else if (response.code() == 204) {//无返回内容时为204，回调空json

                // A 204 has no body to parse, so subclasses get an empty JSONObject and a null
                // token rather than a parse error.
                onSuccess(response.code(), new JSONObject(), null);

            } else {

                //失败
                JSONObject errorJson = new JSONObject(response.errorBody().string());

                // A 403 counts as a captcha request only when captcha_required is present and
                // true; for example a 403 with {"detail":"x"} falls through to onFailure with "x".
                if (response.code() == 403 && errorJson.has("captcha_required")
                        && errorJson.optBoolean("captcha_required")) {//需要验证码
                    //回调
                    onVerification(response.code(), errorJson);

                } else {
                    //其他错误
                    if (errorJson.has("detail")) {
                        onFailure(response.code(), errorJson.getString("detail"));
                    } else {
                        onFailure(response.code(), "请求失败");
                    }

                    ZTGiantCommonUtils.ZTLog.d("callback_failure", "errorMsg = " + response.errorBody().string() + ", " + "errorJson = " + errorJson.toString());
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

            // The message is fixed here, while the status code is passed on, so for example a 200
            // with a non-JSON body reports code 200 as a failure.
            onFailure(response.code(), "解析结果异常");

            ZTGiantCommonUtils.ZTLog.d("callback_success_exception", "exception = " + e.toString());

        }
    }

    /**
     * 请求成功
     */
    public abstract void onSuccess(int statusCode, JSONObject mJsonObject, String token);

    /**
     * 请求需要验证码（403且captcha_required为true）
     */
    public void onVerification(int code, JSONObject mJsonObject){
    }

    /**
     * 请求失败
     */
    public abstract void onFailure(int errorCode, String errorMsg);

    /**
     * 网络问题回调
     */
    public void onNetErrorResponse(Call<T> call, Throwable t){
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try {

            // A Context for the toast comes from the shared library instance, because this
            // callback holds no Context of its own.
            Context context = IZTLibBase.getInstance().getContext();
            // The timeout check comes before ConnectException; every other throwable, runtime or
            // checked, gets the same runtime message.
            if (t instanceof SocketTimeoutException) {
                //超时
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "exception_socket_timeout")));
            } else if (t instanceof ConnectException) {
                //连接
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "exception_connect")));
            } else if (t instanceof RuntimeException) {
                //运行时
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "exception_Runtime")));
            } else {
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "exception_Runtime")));
            }

            ZTGiantCommonUtils.ZTLog.d("MyCallback","网络问题 ："+t.toString());

            // The subclass hook runs only after the toast; an exception from it is caught below
            // and only printed.
            onNetErrorResponse(call, t);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
