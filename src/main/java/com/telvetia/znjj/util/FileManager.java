/*
 * Builds the app's save directory under CommonUtil's root path; only the trailing slash depends on
 * whether an SD card is present.
 */
package com.telvetia.znjj.util;

public class FileManager {
	
	public static String getSaveFilePath() {
		String strLonPath = "";
		if (CommonUtil.hasSDCard())
			strLonPath = (new StringBuilder(String.valueOf(CommonUtil.getRootFilePath()))).append("com.geniuseoe2012/files/").toString();
		else
			strLonPath = (new StringBuilder(String.valueOf(CommonUtil.getRootFilePath()))).append("com.geniuseoe2012/files").toString();
		return strLonPath;
	}
}
