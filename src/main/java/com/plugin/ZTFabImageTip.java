/*
 * Tells a tap from a drag on the floating bubble and reports both to one listener. mOnclickFlag
 * starts true and turns false once a move leaves a box of dev pixels around the down point. From
 * then on each move goes to onMove and the release is not a click. Every release calls onActionUp,
 * then calls onClick only for a tap, and resets the flag.
 */
package com.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class ZTFabImageTip extends ZTFabTabItem {

	public ZTFabImageTip(Context context, String tag) {
		super(context, tag);
	}

	private IZTActionListener iZTActionListener;
	private boolean mOnclickFlag = true;//是否按键是点击还是移动
	PointF downP = new PointF();
	PointF curP = new PointF();

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		curP.x = event.getX();
        curP.y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downP.x = event.getX();
			downP.y = event.getY();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){
			if(iZTActionListener!=null)
				iZTActionListener.onActionUp(event);
			if (mOnclickFlag) {
				if(iZTActionListener!=null)
					iZTActionListener.onClick(event);	//点击
				mOnclickFlag = true;
				return true;
			} else {
				mOnclickFlag = true;
			}

		}
		else  if(event.getAction() == MotionEvent.ACTION_MOVE){
			if (mOnclickFlag) {
                // With dev at 20 and a down at (100, 100), moves stay a tap while x and y are both
                // within 80 to 120.
                if (rangeInDefined(curP.x,downP.x-dev, downP.x + dev) && rangeInDefined(curP.y, downP.y-dev,downP.y + dev)){
					mOnclickFlag = true;
				} else {
					if(iZTActionListener!=null)
						iZTActionListener.onMove(event);
					mOnclickFlag = false;
				}
			} else {
				if (iZTActionListener != null)
					iZTActionListener.onMove(event);
				// Once a drag has begun, each move is consumed here and skips the superclass.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}


	public void setIZTActionListener(IZTActionListener iZTActionListener) {
		this.iZTActionListener = iZTActionListener;
	}

	public interface IZTActionListener {
		public void onClick(MotionEvent motionEvent);
		public void onMove(MotionEvent motionEvent);
		public void onActionUp(MotionEvent motionEvent);

	}

	public static float dev = 20;
	/**
	 * current表示需要判断的值，min为最小值，max为最大值，判断current是不是大于min，小于max
	 * @return 在范围内返回true，不在范围内返回false
	 */
	static public boolean rangeInDefined(Float current, Float min, Float max)
	{
		// Holds only when min <= current <= max, ends included: 125 against 80 and 120 compares
		// 125 with 120, so the result is false.
		return Math.max(min,current) == Math.min(current, max) ;
	}


}
