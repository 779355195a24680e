/*
 * Tracks whether the active connection should go through a proxy, and publishes that through
 * static fields that HttpManage reads before each POST. The constructor computes the proxy state
 * once and subscribes to data-connection changes. Each change recomputes the state until
 * unregister ends the subscription. Because proxy and isProxy are static, whichever instance ran
 * setProxy last decides the proxy for every request.
 */
package com.nordetix.forsnapchat.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.apache.http.HttpHost;

public class MobilePhoneStateListener extends PhoneStateListener {

	private Context context;

	/**
	 * proxy keeps its last host after isProxy turns false, so readers check isProxy first, as
	 * HttpManage does.
	 */
	private static HttpHost proxy;
	private static boolean isProxy;

	private TelephonyManager phoneManager;

	private ConnectivityManager connecManager;

	/**
	 * Gets the system services from the given context, computes the proxy state immediately, and
	 * only then starts listening, so the static state is set before the first change arrives.
	 */
	public MobilePhoneStateListener(Context context) {
		this.context = context;
		this.phoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.connecManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断是否使用wap上网
		this.setProxy();
		// 开始监听手机网络连接状态
		this.phoneManager
				.listen(this, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
	}

	/**
	 * 停止监听
	 */
	public void unregister() {
		this.phoneManager.listen(this, PhoneStateListener.LISTEN_NONE);
	}

	public static boolean isProxy() {
		return isProxy;
	}

	public static HttpHost getHttpHost() {
		return proxy;
	}

	/**
	 * 判断是否有网络
	 * 
	 * @param context
	 * @return
	 */
	public boolean hasNetWork(Context context) {
		// Returns true only when an active network exists and reports itself available. It uses
		// the manager obtained in the constructor.
		boolean netSataus = false;
		if (connecManager.getActiveNetworkInfo() != null)
			netSataus = connecManager.getActiveNetworkInfo().isAvailable();
		return netSataus;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		switch (state) {
		// Both the disconnected and connected states end in setProxy, so a disconnect also
		// refreshes the proxy state. Any other state changes nothing.
		case TelephonyManager.DATA_DISCONNECTED: // 网络断开，继续执行下一分支
			Log.i("lgs", "DATA_DISCONNECTED");
		case TelephonyManager.DATA_CONNECTED: // 网络连接
			Log.i("lgs", "DATA_DISCONNECTED");
			this.setProxy();
			break;
		}
		super.onDataConnectionStateChanged(state);
	}

	/**
	 * 判断当前设备是否为Wap方式上网
	 */
	public void setProxy() {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		if (activeNetwork != null) {
			int type = activeNetwork.getType();
			// On Wi-Fi the proxy is turned off and proxy keeps its old value. With no active
			// network at all, the code below still runs.
			if (type == ConnectivityManager.TYPE_WIFI) {
				isProxy = false;
				return;
			}
		}

		// Falls back to the system default host when the context gives none.
		String host = Proxy.getHost(context);
		if (host == null) {
			host = Proxy.getDefaultHost();
		}
		// A port of -1 means none is set, so it falls back to the default port. If that is also
		// -1, the check below turns the proxy off.
		int port = Proxy.getPort(context);
		if (port == -1) {
			port = Proxy.getDefaultPort();
		}
		// The proxy is switched on only when there is a host and a port of 0 or more, and proxy is
		// then replaced with a new HttpHost.
		if (host != null && port > -1) {
			isProxy = true;
			proxy = new HttpHost(host, port);
		} else
			isProxy = false;

	}

}
