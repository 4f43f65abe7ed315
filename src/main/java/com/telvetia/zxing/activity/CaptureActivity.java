/*
 * Asks the camera app for a photo, reads the returned bitmap into ARGB pixels and runs the ZXing
 * QR reader over a hybrid-binarized copy. A cancelled capture, missing data or an unreadable code
 * all end as RESULT_CANCELED; a found code ends as RESULT_OK with its text.
 */
package com.telvetia.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：请相机拍一张照片，解出其中二维码的文字，以 "result" 返回；照片中没有二维码时返回 RESULT_CANCELED
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity has saved state and is already waiting for the camera's result, so
		// the request is sent only on the first create.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no EXTRA_OUTPUT given, the camera returns a small bitmap in the "data" extra.
		Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
		String text = photo == null ? null : decode(photo);
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		}
		finish();
	}

	/** 解出图片中的二维码，没有时返回 null */
	private static String decode(Bitmap photo) {
		int w = photo.getWidth();
		int h = photo.getHeight();
		int[] pixels = new int[w * h];
		photo.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
