/*
 * Builds a new jpg path in the temp folder and creates the folder first if it is missing.
 */
package com.nordetix.forsnapchat.utils;

import com.nordetix.forsnapchat.Constant;

import java.io.File;

public class FileUtil {

	/**
	 * 临时文件夹中一个新的 jpg 路径（拍照的输出文件）
	 */
	public static String getTempFilePath() {
		File dir = new File(Constant.TEMP_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name comes from the current millis, so two calls in the same millisecond return the
		// same path.
		return Constant.TEMP_PATH + "/" + System.currentTimeMillis() + ".jpg";
	}

}
