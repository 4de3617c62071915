/*
 * Shows a loading dialog for guest login with a frame animation, plus an optional text button
 * whose clicks go to the caller's listener. The animation runs only while the dialog is shown: it
 * starts after the window appears and stops before the window is removed.
 */
package com.galbevel.jujias.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ztgame.mobileappsdk.common.ResourceUtil;

/**
 * @ClassName GuestLoginDialog
 * @function 游客登录弹窗
 */
public class GuestLoginDialog extends Dialog {
    private View.OnClickListener listener;
    private TextView tv_update_account;
    private boolean isShowUpdate = false;
    private Context context;
    private ImageView image_loding_anim;
    private AnimationDrawable animation;

    public GuestLoginDialog(Context context, View.OnClickListener listener, boolean isShowUpdate) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.context = context;
        this.listener = listener;
        this.isShowUpdate = isShowUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "login_visitors_ing"));
        initView();
    }

    private void initView() {
        tv_update_account = (TextView) findViewById(ResourceUtil.getId(context, "tv_update_account"));
        tv_update_account.setOnClickListener(listener);
        image_loding_anim = (ImageView) findViewById(ResourceUtil.getId(context, "image_loding_anim"));
        // The layout must give this image an AnimationDrawable background, or the cast fails when
        // the dialog is created.
        animation = (AnimationDrawable) image_loding_anim.getBackground();
        if (isShowUpdate) {
            tv_update_account.setVisibility(View.VISIBLE);
        } else {
            tv_update_account.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // Dialog creation happens inside the first show, so animation is only set once
        // super.show() has returned.
        super.show();
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    public void dismiss() {
        // The null check covers dismiss on a dialog that was never shown.
        if (animation != null) {
            animation.stop();
        }
        super.dismiss();
    }
}
