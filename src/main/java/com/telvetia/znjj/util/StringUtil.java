/*
 * Builds and creates folders under the external storage ZNJJ tree, names timestamped media files
 * inside them, deletes folder trees, copies bundled audio assets and formats byte counts for
 * display. The static initializer makes the APP and DEFAULT folders as soon as the class loads.
 * imgFile and videoFile stay null until getFileImgPath or getFileVideoPath assigns them, so one of
 * those must run before getSaveFileName builds an image or video name. All state lives in the
 * shared static File fields.
 */
package com.telvetia.znjj.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class StringUtil {
	/**
	 * Image folder for the current gateway, null until getFileImgPath runs; getSaveFileName reads
	 * it for type 1.
	 */
	public static File imgFile;
	/**
	 * Video folder for the current gateway, assigned by getFileImgPath or getFileVideoPath;
	 * getSaveFileName reads it for type 2.
	 */
	public static File videoFile;
	public static File appFile;
	public static File defaultNotificationFile;
	/**
	 * WebImg folder, assigned again on each type 3 call of getSaveFileName.
	 */
	public static File webcamImg;
	static {
		appFile = new File(Environment.getExternalStorageDirectory()
				+ "/ZNJJ/APP");
		if (!appFile.exists()) {
			appFile.mkdirs();
			appFile.mkdir();
		}
		defaultNotificationFile = new File(
				Environment.getExternalStorageDirectory() + "/ZNJJ/DEFAULT");
		if (!defaultNotificationFile.exists()) {
			defaultNotificationFile.mkdirs();
			appFile.mkdir();
		}
	}

	/**
	 * Turns the binary class name into a slash path by swapping every '.' for '/', so com.a.B
	 * gives com/a/B, while a nested class keeps its '$'.
	 */
	public static String getClassName(Class<?> clazz) {
		String srcName = clazz.getName();
		byte[] nameByte = srcName.getBytes();
		for (int i = 0; i < nameByte.length; i++) {
			if (nameByte[i] == '.') {
				nameByte[i] = '/';
			}
		}
		return new String(nameByte);
	}

	/**
	 * Only builds the path and writes nothing: type 1 gives a png in imgFile, type 2 an avi in
	 * videoFile, type 3 a png in WebImg, and any other type returns an empty string.
	 */
	public static String getSaveFileName(int type, String gatewayId) {
		String ret = "";
		if (type == 1) {
			ret = imgFile.getPath() + "/" + "LD" + "_IMG_"
					+ DateTool.formatDate(5, new Date()) + ".png";
		} else if (type == 2) {
			ret = videoFile.getPath() + "/" + "LD" + "_VIDEO_"
					+ DateTool.formatDate(2, new Date()) + ".avi";
		} else if (type == 3) {
			webcamImg = new File(
					Environment.getExternalStorageDirectory() + "/ZNJJ/WebImg/");
			// A folder created here skips the count check below, since it holds nothing yet.
			if (!webcamImg.exists()) {
				webcamImg.mkdir();
				webcamImg.mkdirs();
			}else{
				try {
					// 图片达到50张时清空目录
					String[] items = StringUtil.webcamImg.list();
					// At 50 or more entries the whole WebImg folder is deleted and made again, empty,
					// before the new name is built.
					if(items.length>=50){
						StringUtil.deletefiles(StringUtil.webcamImg.getPath());
						StringUtil.webcamImg.mkdirs();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			ret = webcamImg.getPath() + "/" + "LD" + "_WEBIMG_"
					+ DateTool.formatDate(5, new Date()) + ".png";
		}
		return ret;
	}

	/**
	 * Works depth first: each plain file in a folder is deleted, each subfolder goes through a
	 * recursive call, and the folder itself is deleted last, because a directory can only be
	 * deleted once empty. A path that is not a directory is deleted directly.
	 */
	public static void deletefiles(String delpath)
			throws Exception {

		try {

			File file = new File(delpath);
			if (!file.isDirectory()) {
				
				file.delete();
			} else if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(delpath + "/" + filelist[i]);
					if (!delfile.isDirectory()) {
						
						delfile.delete();
					} else if (delfile.isDirectory()) {
						deletefiles(delpath + "/" + filelist[i]);
					}
				}
				
				file.delete();
			}

		} catch (FileNotFoundException e) {
			System.out.println("deletefile() Exception:" + e.getMessage());
		}
	}

	public static String getAppSaveURL() {
		return appFile.getPath();
	}

	/**
	 * Copies classic.mp3, office.mp3 and system.mp3 from the app assets into the DEFAULT folder,
	 * but only when external storage is mounted and that folder has no entries, so copies already
	 * there are never overwritten.
	 */
	public static void initDefault(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 判断存储卡上的默认通知音频文件是否存在（文件夹为空时）
			if (defaultNotificationFile.listFiles().length <= 0) {
				// 获取应用的Assets资源文件夹的管理对象
				AssetManager am = context.getAssets();
				String[] mp3Name = { "classic.mp3", "office.mp3", "system.mp3" };
				for (String name : mp3Name) {
					InputStream is;
					try {
						is = am.open(name);
						FileOutputStream fos = new FileOutputStream(
								defaultNotificationFile + "/" + name);
						// 字节
						byte[] buffer = new byte[1024];
						// Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is
						// written as 1024, 1024 and 452 bytes.
						while (true) {
							// 读到的字节个数
							int len = is.read(buffer);
							if (len == -1) {
								break;
							}
							// 写出
							fos.write(buffer, 0, len);
						}
						fos.close();
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Uses steps of 1000, not 1024, and rounds to two decimals: 1536 gives 1.536, times 100 rounds
	 * to 154, so 1.54KB. Sizes of 10^12 bytes and above keep the initial text of res.
	 */
	public static String getFileSize(long fileSize) {
		String res = "未知";
		if (fileSize < 1000) {
			res = fileSize + "B";
		} else if (fileSize < 1000 * 1000) {
			float result = fileSize / 1000f;
			result = Math.round(result * 100) / 100f;
			res = result + "KB";
		} else if (fileSize < 1000 * 1000 * 1000) {
			// Trace for 2500000 bytes: 2500, then 2.5, then 250 after rounding, giving 2.5M.
			float result = fileSize / 1000;
			result = Math.round(result / 1000 * 100) / 100f;
			res = result + "M";
		} else if (fileSize < 1000L * 1000 * 1000 * 1000) {
			float result = fileSize / 1000;
			result = Math.round(result / 1000 / 1000 * 100) / 100f;
			res = result + "G";
		}
		return res;
	}

	/**
	 * The gateway id is appended straight to the folder name with no separator, so g1 gives
	 * ZNJJ/IMGg1.
	 */
	public static File getFileImgPath(String gatewayId) {
		imgFile = new File(Environment.getExternalStorageDirectory()
				+ "/ZNJJ/IMG" + gatewayId + "/");
		if (!imgFile.exists()) {
			imgFile.mkdirs();
		}
		// Also rebinds videoFile to the same gateway id, and makes its folder for the recordings.
		videoFile = new File(Environment.getExternalStorageDirectory()
				+ "/ZNJJ/VEDIO" + gatewayId + "/");	
		videoFile.mkdirs();
		return imgFile;
	}

	public static File getFileVideoPath(String gatewayId) {
		videoFile = new File(Environment.getExternalStorageDirectory()
				+ "/ZNJJ/VEDIO" + gatewayId + "/");
		if (!videoFile.exists()) {
			videoFile.mkdirs();
		}
		// Resets appFile to the same APP path the static initializer uses.
		appFile = new File(Environment.getExternalStorageDirectory()
				+ "/ZNJJ/APP");

		return videoFile;
	}
}
