/*
 * Paints encoded image bytes onto a SurfaceView's canvas. Each constructor calls init, which
 * stores the view's SurfaceHolder in a static field. The static draw method therefore paints onto
 * whichever instance was constructed last, and the surface lifecycle callbacks take no action.
 */
package com.telvetia.znjj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MonitoringView extends SurfaceView implements SurfaceHolder.Callback {

	private static SurfaceHolder sfh;

	public MonitoringView(Context context) {
		super(context);
		init();
	}

	public MonitoringView(Context context, AttributeSet attr) {
		super(context, attr);

		init();
	}

	public void init() {
		sfh = getHolder();
		sfh.addCallback(this);

	}

	/**
	 * Decodes the bytes with BitmapFactory and draws the bitmap at the top-left corner; the canvas
	 * must be unlocked and posted for the frame to appear.
	 */
	public static void draw(byte[] bytedata) {

		Canvas canvas = sfh.lockCanvas();

		Bitmap bs = BitmapFactory.decodeByteArray(bytedata, 0, bytedata.length);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		canvas.drawBitmap(bs, 0, 0, paint);

		sfh.unlockCanvasAndPost(canvas);
	}

	public MonitoringView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

}
