/*
 * Returns a third of the display density, so a density of 3.0 gives a scale of 1.0.
 */
package com.plugin;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {
	private static DisplayMetrics dm;

	/**
	 * 获取屏幕密度的三分之一
	 */
	public static float getDesity(Context context) {
		dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		return dm.density / 3f;
	}
}
