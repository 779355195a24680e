/*
 * Reads the screen size and converts dp to pixels using the current display metrics.
 */
package com.nordetix.forsnapchat.utils;

import android.content.Context;

public class DensityUtil {

	/** 屏幕宽度，像素 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度，像素 */
	public static int getWindowHeigth(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5, plus 0.5 is 5.
		return (int) (dpValue * scale + 0.5f);
	}

}
