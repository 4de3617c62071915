/*
 * Shows a short toast pinned to the top of the screen with an account-type icon and an account
 * name. Static fields hold the single current toast and its two views. Every showText cancels that
 * toast, builds a new one from the layout, fills in the icon and text, then shows it. The
 * overridden show and cancel drop any exception the platform toast throws.
 */
package com.galbevel.jujias.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.jujias.common.GiantUtil;
import com.ztgame.mobileappsdk.common.ResourceUtil;

public class GiantToast extends Toast{

	
	public GiantToast(Context context) {
		super(context);
		
	}
	
	/**
	 * Exceptions from the platform call are caught and dropped, so a failing cancel does not stop
	 * initToast from building the next toast.
	 */
	@Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
        }
    }
	@Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }
	
	private static GiantToast toast;
	private static TextView  toast_txt ;
	private static ImageView toast_img ;
	private static void cancelToast() {
		if (toast != null) {
			toast.cancel();			
		}
	}
	
	/**
	 * Fills toast_img and toast_txt, which stay null until the first call, so showToast must run
	 * this before touching them.
	 */
	private static void initToast(Context context,CharSequence txt) {
		
		
		cancelToast();
		
		toast = new GiantToast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(ResourceUtil.getLayoutId(context,"giant_enter_game_toast"),
				null);

		toast_img = (ImageView) layout.findViewById(ResourceUtil.getId(context, "toast_img"));
		toast_txt = (TextView) layout.findViewById(ResourceUtil.getId(context, "toast_txt"));
		
		toast.setView(layout);
		toast.setGravity(Gravity.TOP, 0, 0);//设置位置
		
    }
  
	private static final  int TYPE_GEUST=0; 
	private static final int TYPE_PASSPORT=1;
	private static final  int TYPE_MOBILE=2;
	/**
	 * A time of 0 gives LENGTH_SHORT and any other value gives LENGTH_LONG. Type 1 picks the
	 * passport icon, 2 the mobile icon, and any other value the guest icon.
	 */
	private static void showToast(Context context,CharSequence txt,int time,int type) {
		initToast(context,txt);
		
		if(time == 0){
			toast.setDuration(Toast.LENGTH_SHORT);
		}else {
			toast.setDuration(Toast.LENGTH_LONG);
		}
		if (type == TYPE_PASSPORT){
			toast_img.setImageResource(ResourceUtil.getDrawableId(context, "ic_item_acc_txz"));
		}else if (type == TYPE_MOBILE){
			toast_img.setImageResource(ResourceUtil.getDrawableId(context, "ic_item_acc_mobile"));
		}else {
			toast_img.setImageResource(ResourceUtil.getDrawableId(context, "ic_item_acc_youke"));
		}

		// Only the guest type shows the formatted text alone; every other type gets the account
		// label in front of it.
		if (type == TYPE_GEUST){
			toast_txt.setText(GiantUtil.getFormatString(txt.toString()));
		}else {
			String name = GiantUtil.getFormatString(txt.toString());
            toast_txt.setText("账号 : "+name);		}
		
		toast.show();
	}

	
	/**
	 * Passes a time of 0, so toasts shown from here are always short.
	 */
	public static void showText(Context context, CharSequence text,int type) {
		showToast(context, text,0,type);
	}
	
}
