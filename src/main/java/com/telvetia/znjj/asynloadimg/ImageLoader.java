/*
 * Only constructs; it keeps no reference to the Context and starts no work.
 */
package com.telvetia.znjj.asynloadimg;

import android.content.Context;

/**
 * 异步加载图片（音视频列表持有一个，目前没有调用它加载）
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
