/*
 * Hosts a screen bound to RefererSetterPresenter through the AutoLayoutActivity view/presenter
 * base. createPresenter supplies the presenter, and the click and request-result callbacks take no
 * action.
 */
package com.galbevel.jujias.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.mvpView.RefererSetterView;
import com.galbevel.jujias.presenter.RefererSetterPresenter;

import org.json.JSONObject;

public class RefererSetterActivity extends AutoLayoutActivity<RefererSetterView, RefererSetterPresenter> implements View.OnClickListener, RefererSetterView {
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String authcode) {

    }

    @Override
    public void onFailure(int statusCode, String msg) {

    }

    @NonNull
    @Override
    public RefererSetterPresenter createPresenter() {
        // The base class calls this to build the presenter that is paired with this view.
        return new RefererSetterPresenter();
    }
}
