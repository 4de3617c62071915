package com.galbevel.jujias.net;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

/**
 * Sends the SDK's requests over BaseApiService and calls back on the main thread.
 */
public class RetrofitManager {

    /**
     * 账号服务器地址: the GiantConsts.Url paths are relative to it. A setting, like
     * GiantConsts.Url's fields.
     */
    public static String BASE_URL = "https://account.vendor.example/";

    /**
     * 登录转换地址 (GET). A setting as well.
     */
    public static String CONFIG_V4_LOGIN_URL = "https://login.vendor.example/login/convert";

    private static BaseApiService apiService;

    private static BaseApiService getApiService() {
        if (apiService == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            apiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(BaseApiService.class);
        }
        return apiService;
    }

    /**
     * POST to a path relative to the account server.
     */
    public static void post(String url, Map<String, Object> params, Map<String, Object> headers,
                            MyCallback<ResponseBody> callback) {
        getApiService().post(BASE_URL + url, params, headers).enqueue(callback);
    }

    /**
     * POST to baseUrl + path, an absolute address.
     */
    public static void post(String baseUrl, String path, Map<String, Object> params, Map<String, Object> headers,
                            MyCallback<ResponseBody> callback) {
        getApiService().post(baseUrl + path, params, headers).enqueue(callback);
    }

    /**
     * GET baseUrl + path, an absolute address, with params as its query.
     */
    public static void get(String baseUrl, String path, Map<String, Object> params, Map<String, Object> headers,
                           MyCallback<ResponseBody> callback) {
        getApiService().get(baseUrl + path, params, headers).enqueue(callback);
    }
}
