/*
 * Sends a new referer for a signed-in user to a uid-specific endpoint through RetrofitManager,
 * authenticated with the caller's auth string.
 */
package com.galbevel.jujias.presenter;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpView.RefererSetterView;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.galbevel.jujias.sqlDb.DBManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RefererSetterPresenter extends MvpBasePresenter<RefererSetterView> {

    /**
     * 推荐人修改
     */
    public void setReferer(String referer, String uid, String auth, DBManager manager) {
        // No request is sent while the view is detached.
        if (!isViewAttached()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The referer is sent as given; an empty or null value is not filtered out.
        params.put("referer", referer);

        // The uid is merged into the endpoint constant, and the auth string builds the request
        // headers, as in the other signed-in presenters.
        String url = GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_REFERER_SETTING, uid);
        RetrofitManager.post(url
                , params
                , GiantRequest.requestHeaderAuth(auth)
                , new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String token) {
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                    }
                });
    }
}
