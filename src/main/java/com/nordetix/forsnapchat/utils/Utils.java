/*
 * Computes great-circle distance with the haversine formula, and provides a process-wide
 * double-click guard.
 */
package com.nordetix.forsnapchat.utils;

import android.os.SystemClock;

public class Utils {

	private static final double EARTH_RADIUS = 6371.0;

	private static final long DOUBLE_CLICK_TIME = 500;

	private static long lastClickTime;

	/**
	 * 两点间的球面距离（公里），注意参数顺序
	 */
	public static double getDistatce(double lat1, double lat2, double lon1, double lon2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Clamping sqrt(a) to 1 keeps asin defined when rounding pushes it slightly above 1, as
		// can happen for nearly antipodal points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	/**
	 * 500 毫秒内的第二次点击返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long interval = time - lastClickTime;
		// 时钟重新计起时（interval 不为正）不算连击
		if (0 < interval && interval < DOUBLE_CLICK_TIME) {
			return true;
		}
		// Rejected clicks do not move the timer, so the 500 ms window is measured from the last
		// accepted click.
		lastClickTime = time;
		return false;
	}

}
