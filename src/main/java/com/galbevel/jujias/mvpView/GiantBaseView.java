/*
 * Shared success and failure callbacks on top of Mosby's MvpView, carrying either the parsed JSON
 * body with its auth header or an error code and message.
 */
package com.galbevel.jujias.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

public interface GiantBaseView extends MvpView {

    /**
     * 成功
     */
    public void onSuccess(JSONObject mJsonObject, String auth);

    /**
     * 失败
     */
    public void onFailure(int errorCode, String errorMsg);

}
