/*
 * Picks the storage root for app files: external storage when it is mounted, otherwise the data
 * directory plus /data/.
 */
package com.telvetia.znjj.util;

import android.os.Environment;

/**
 * 存储卡工具类
 */
public class CommonUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 存储卡或数据目录的根路径，以 / 结尾 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		// Both branches end with /, so callers can append a file name directly.
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
