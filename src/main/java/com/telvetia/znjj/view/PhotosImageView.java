/*
 * Lets a gallery image zoom between 1x and 3x and be dragged only as far as its edges. zoom()
 * clamps the scale and then calls move(0, 0), so a shrinking zoom pulls the translation back
 * inside the new limits. setImageWidth and setImageHeight must be called first, or both limits
 * stay 0 and the image cannot be dragged.
 */
package com.telvetia.znjj.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图库里的一张图片：可放大（1 到 3 倍），放大后可拖动，但不拖出图片边缘
 */
public class PhotosImageView extends ImageView {

	private int imageWidth, imageHeight;
	private float scale = 1;

	public PhotosImageView(Context context) {
		super(context);
	}

	/** 图片（已缩放到适合屏幕）的宽 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	/** 图片（已缩放到适合屏幕）的高 */
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	boolean isZoomed() {
		return scale > 1;
	}

	/** 按 factor 缩放，以图片中心为基准 */
	void zoom(float factor) {
		scale = Math.max(1, Math.min(3, scale * factor));
		setScaleX(scale);
		setScaleY(scale);
		move(0, 0);
	}

	/** 放大后拖动 (dx, dy) */
	void move(float dx, float dy) {
		// Example: a 400 px wide image at scale 2 in a 500 px view gives maxX = (800 - 500) / 2 =
		// 150. If the scaled image is narrower than the view, the limit is 0 and the image can't
		// be dragged sideways.
		float maxX = Math.max(0, (imageWidth * scale - getWidth()) / 2);
		float maxY = Math.max(0, (imageHeight * scale - getHeight()) / 2);
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}
}
