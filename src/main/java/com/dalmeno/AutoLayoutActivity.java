package com.dalmeno;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galbevel.jujias.common.GiantCountTimer;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.sqlDb.DBManager;
import com.galbevel.jujias.view.GiantCaptchaDialog;
import com.galbevel.jujias.view.GuestLoginDialog;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.ztgame.mobileappsdk.common.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every SDK screen: creates the presenter and attaches it to the screen in onCreate,
 * detaches it when the screen is destroyed, and offers the shared helpers the screens use.
 */
public abstract class AutoLayoutActivity<V extends MvpView, P extends MvpPresenter<V>> extends Activity implements MvpView {

    /**
     * The account database shared by the screens. A screen that opens while it is null opens a new
     * one; the plug-in and GiantWebviewActivity close it and set it back to null.
     */
    public static DBManager db;

    protected P presenter;

    protected GiantCountTimer mGiantCountTimer;

    private GuestLoginDialog mLoadingDialog;

    @NonNull
    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (db == null) {
            db = new DBManager(this);
        }
        presenter = createPresenter();
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGiantCountTimer != null) {
            mGiantCountTimer.cancel();
        }
        presenter.detachView(false);
    }

    /**
     * The view whose id has the given name in this screen's layout.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findCastViewById(String idName) {
        return (T) findViewById(ResourceUtil.getId(this, idName));
    }

    public void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new GuestLoginDialog(this, null, false);
        }
        if (!isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        GiantUtil.showShort(this, msg);
    }

    /**
     * A code was sent: the button counts down lockSeconds (100 s when 0) before it can send again.
     */
    public void sendCaptchaSucc(TextView tv, int lockSeconds) {
        if (mGiantCountTimer != null) {
            mGiantCountTimer.cancel();
        }
        mGiantCountTimer = new GiantCountTimer(tv, lockSeconds);
        mGiantCountTimer.start();
    }

    /**
     * A captcha is required: the server's detail text, when present, is shown, and the image
     * captcha dialog opens either way. Its answer goes to retry.
     */
    public void showCaptchaDialog(JSONObject reply, GiantCaptchaDialog.IGiantCaptchaBack retry) {
        if (reply != null && reply.has("detail")) {
            try {
                showToast(reply.getString("detail"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GiantCaptchaDialog captchaDialog = new GiantCaptchaDialog(this);
        captchaDialog.setmIGiantCaptchaBack(retry);
        captchaDialog.show();
    }
}
