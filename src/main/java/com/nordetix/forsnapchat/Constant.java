/*
 * Holds app-wide values: the device latitude and longitude as mutable statics, and the temporary
 * picture folder.
 */
package com.nordetix.forsnapchat;

import android.os.Environment;

public class Constant {

	/** 当前设备的纬度、经度 */
	public static double lat;

	public static double lon;

	/** 临时图片文件夹 */
	public static final String TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/ForSnapchat/temp";

}
