/*
 * Decodes image files at reduced size. It reads only the bounds first, picks a power-of-two sample
 * size, then decodes, and can rescale the result to fit inside 640x640.
 */
package com.nordetix.forsnapchat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ScaleBitmap {

	private static final int SHARE_SIZE = 640;

	/**
	 * 按目标尺寸采样读取本地图片
	 * 
	 * @return null if the file can't be decoded
	 */
	public static Bitmap getLocalBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds of zero mean the file is missing or cannot be decoded as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取下载的图片，缩放到 640x640 以内（保持比例）
	 */
	public static Bitmap getScaleBitmap(String path) {
		Bitmap bitmap = getLocalBitmap(path, SHARE_SIZE, SHARE_SIZE);
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio makes both sides fit: 1000x800 gives a scale of 0.64 and becomes
		// 640x512. Smaller images are scaled up, so 320x320 becomes 640x640.
		float scale = Math.min((float) SHARE_SIZE / bitmap.getWidth(), (float) SHARE_SIZE / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/** 最大的 2 的幂，使采样后的图片仍不小于目标尺寸 */
	private static int getSampleSize(int outWidth, int outHeight, int width, int height) {
		int sampleSize = 1;
		if (width <= 0 || height <= 0) {
			return sampleSize;
		}
		// For example, fitting 4000x3000 to 640x640: halves of 2000x1500 and quarters of 1000x750
		// still cover the target, but eighths of 500x375 do not, so the result is 4.
		while (outWidth / (sampleSize * 2) >= width && outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

}
