/*
 * Builds FileFilter instances for listing captured pictures and recordings in a directory.
 */
package com.telvetia.znjj.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 文件过滤：抓拍的图片和录像文件
 */
public class FileUtil {

	/** 图片（.png、.jpg） */
	public static FileFilter getImage() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				// The name is lower-cased first, so .JPG and .Png match too; directories are never
				// accepted.
				String name = file.getName().toLowerCase();
				return file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg"));
			}
		};
	}

	/** 录像（.avi） */
	public static FileFilter getAudio() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().toLowerCase().endsWith(".avi");
			}
		};
	}
}
