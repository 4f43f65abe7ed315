/*
 * Plays the camera app for CaptureActivity. The activity must ask for an image capture when it is
 * set up, and the helper then hands back a bitmap in the "data" extra and reads the result the
 * activity set. One photo carries a QR code drawn pixel by pixel, and its text must come back; a
 * blank white photo must be refused.
 */
package com.telvetia.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** 打开扫描界面，扮演相机应用交回照片 */
	private ShadowActivity scan(Bitmap photo) {
		ShadowActivity scanner = shadowOf(Robolectric.buildActivity(CaptureActivity.class).setup().get());
		// This is null if the activity started nothing for a result, and the test then fails with
		// a NullPointerException.
		Intent camera = scanner.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		scanner.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return scanner;
	}

	@Test
	public void returnsTheTextOfTheQrCode() throws Exception {
		BitMatrix code = new QRCodeWriter().encode("12 34 56 78 9A", BarcodeFormat.QR_CODE, 240, 240);
		Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				// A true BitMatrix cell marks a dark module, so copying pixel by pixel makes the
				// bitmap match the matrix exactly.
				photo.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		ShadowActivity scanner = scan(photo);
		assertEquals(Activity.RESULT_OK, scanner.getResultCode());
		assertEquals("12 34 56 78 9A", scanner.getResultIntent().getStringExtra("result"));
	}

	@Test
	public void refusesAPictureWithoutACode() {
		Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		ShadowActivity scanner = scan(photo);
		assertEquals(Activity.RESULT_CANCELED, scanner.getResultCode());
	}
}
