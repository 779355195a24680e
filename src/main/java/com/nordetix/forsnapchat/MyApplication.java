/*
 * Application entry point that keeps a static handle to itself, sets up the shared image loader
 * with memory and disk caching as the default, and starts listening for network state.
 */
package com.nordetix.forsnapchat;

import android.app.Application;

import com.nordetix.forsnapchat.net.MobilePhoneStateListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		// This is null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		// The loader must be initialised before any display call, so it is set up here, once per
		// process.
		ImageLoader.getInstance().init(config);

		// 监听网络状态，HttpManage 据此判断是否走代理
		new MobilePhoneStateListener(this);
	}

}
