/*
 * Gallery that adds pinch zoom and panning for the selected image. Every touch first feeds the
 * ScaleGestureDetector, which scales the PhotosImageView found inside the selected item. While a
 * pinch is in progress, the Gallery itself does not handle the event. Once the picture reports
 * isZoomed, scrolls move the picture and flings are swallowed, so paging happens only at normal
 * size.
 */
package com.telvetia.znjj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * 全屏看图：两指缩放当前图片（PhotosImageView）；图片放大时滑动是拖图片，不翻页
 */
public class MyGallery extends Gallery {

	private final ScaleGestureDetector scaleDetector;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				PhotosImageView photo = currentPhoto();
				if (photo != null) {
					photo.zoom(detector.getScaleFactor());
				}
				// Returning true makes the detector measure each scale factor from the previous
				// event, so zoom receives incremental factors rather than one running total.
				return true;
			}
		});
	}

	/** 当前条目（文字加图片）里的 PhotosImageView */
	private PhotosImageView currentPhoto() {
		View item = getSelectedView();
		// Only direct children are searched: the first PhotosImageView found is returned, and an
		// item without one yields null, so zooming does nothing.
		if (item instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) item;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof PhotosImageView) {
					return (PhotosImageView) group.getChildAt(i);
				}
			}
		}
		return null;
	}

	private boolean zoomed() {
		PhotosImageView photo = currentPhoto();
		return photo != null && photo.isZoomed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The || skips super.onTouchEvent during a pinch, while the detector above still receives
		// every event.
		return scaleDetector.isInProgress() || super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (zoomed()) {
			// Negated because onScroll reports the scroll distance, which is opposite to the
			// finger's movement, so the picture follows the finger.
			currentPhoto().move(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return zoomed() || super.onFling(e1, e2, velocityX, velocityY);
	}
}
