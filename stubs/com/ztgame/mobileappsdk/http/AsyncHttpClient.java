// Stand-in for the host SDK, which can't be had. Written only from the plug-in's calls.
package com.ztgame.mobileappsdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 异步 GET: 参数拼进查询串, 由 OkHttp 发出, 结果在主线程交给 handler.
 * 2xx 调 onSuccess(code, body); 其它状态码或网络错误调 onFailure(error, body 或 null).
 */
public class AsyncHttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void get(String url, RequestParams params, final AsyncHttpResponseHandler handler) {
        HttpUrl base = url == null ? null : HttpUrl.parse(url);
        if (base == null) {
            deliverFailure(handler, new IllegalArgumentException("Invalid URL: " + url), null);
            return;
        }
        HttpUrl.Builder urlBuilder = base.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();

        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(handler, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? null : responseBody.string();
                } catch (IOException e) {
                    deliverFailure(handler, e, null);
                    return;
                } finally {
                    response.close();
                }
                if (code >= 200 && code < 300) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.onSuccess(code, body);
                            }
                        }
                    });
                } else {
                    deliverFailure(handler, new IOException("HTTP " + code), body);
                }
            }
        });
    }

    private static void deliverFailure(final AsyncHttpResponseHandler handler, final Throwable error,
            final String content) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onFailure(error, content);
                }
            }
        });
    }

    private static void postToMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
