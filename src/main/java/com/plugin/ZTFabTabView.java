/*
 * Builds the floating ball's menu: a centred horizontal row inflated from a layout, holding four
 * buttons found by resource name. Each button first asks the registered callback to close the
 * menu, then acts. The person button opens AccountManagerActivity when logged in and otherwise
 * shows a short login prompt. Info and forum only log, and exit asks the library to quit the game.
 */
package com.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.ui.AccountManagerActivity;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

public class ZTFabTabView extends LinearLayout{

	private View view;
	private Context mContext;

	/**
	 * The context is kept for the login prompt, which casts it to Activity, so that path needs the
	 * view built with an Activity context.
	 */
	public ZTFabTabView(Context context) {
		super(context);
		this.mContext = context;
		this.setOrientation(LinearLayout.HORIZONTAL);// 设置方向
		this.setGravity(Gravity.CENTER);
		view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(context, "giant_suspen_ball"), null);
		addView(view);
        initFloatButton();
	}

    /**
     * Looks up a view id from its name at run time through ResourceUtil.
     */
    private int findId(String id){
        return ResourceUtil.getId(this.getContext(),id);
    }
    private View img_float_person;
    private View img_float_info;
    private View img_float_forum ;
    private View img_float_exit ;
    private void initFloatButton() {
        img_float_person = findViewById(findId("img_float_person"));
        img_float_info = findViewById(findId("img_float_info"));
        img_float_forum = findViewById(findId("img_float_forum"));
        img_float_exit = findViewById(findId("img_float_exit"));
        // Every handler closes the menu before its own action.
        img_float_person.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colseMenu();
                if (IZTLibBase.getInstance().isLogined()){
                    Intent m = new Intent(getContext(), AccountManagerActivity.class);
                    getContext().startActivity(m);
                }else {
                    //请先登录
                    GiantUtil.showShort((Activity)mContext,"请先登录");
                }
                ZTGiantCommonUtils.ZTLog.d("悬浮球-个人");
            }
        });

        img_float_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colseMenu();
                ZTGiantCommonUtils.ZTLog.d("悬浮球-信息");
            }
        });
        img_float_forum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colseMenu();
                ZTGiantCommonUtils.ZTLog.d("悬浮球-论坛");
            }
        });
        img_float_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colseMenu();
                IZTLibBase.getInstance().quitZTGame();
                ZTGiantCommonUtils.ZTLog.d("悬浮球-退出");
            }
        });
    }

    /**
     * ZTGiantFab registers itself here; without a callback the buttons still act but leave the
     * menu open.
     */
    private ZTGiantFabCallback mFabCallback;
    public void setZTGiantFabCallback(ZTGiantFabCallback callback) {
        mFabCallback = callback;
    }

    private void colseMenu(){
        if (mFabCallback!=null){
            mFabCallback.closeMenu();
        }
    }

    public interface  ZTGiantFabCallback{
        void closeMenu();
    }

	public void showL2RAnimation(){
	}

	public void showR2LAnimation(){
	}

	public void hiddenR2LAnimation(){
	}

	public void hiddenAnimation(){
	}
}
