/*
 * Checks whether the device has an active network that reports itself available.
 */
package com.nordetix.forsnapchat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpTools {

	/**
	 * 判断是否有网络
	 */
	public static boolean hasNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network there is no info object, which is read as offline.
		if (info == null) {
			return false;
		}
		return info.isAvailable();
	}

}
