/*
 * Retrofit interface with two generic endpoints whose full URL is passed on each call. The GET
 * sends its map as query parameters and the form-encoded POST sends it as form fields; both take a
 * header map and return the raw body.
 */
package com.galbevel.jujias.net;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface BaseApiService {

    /**
     * 定义一个Get请求，其中"Url"是一个路径属性
     */
    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> map, @HeaderMap Map<String, Object> header);

    /**
     * 定义一个Post请求，其中"Url"是一个路径属性
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @FieldMap Map<String, Object> map, @HeaderMap Map<String, Object> header); //被 @FieldMap标记的参数必须是Map，里边多个参数以K - V键值对的形式传递


}
