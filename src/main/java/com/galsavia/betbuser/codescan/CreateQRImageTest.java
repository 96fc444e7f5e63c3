package com.galsavia.betbuser.codescan;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a text as a black-on-white QR code into an ImageView.
 */
public class CreateQRImageTest {

	private static final String TAG = "CreateQRImageTest";
	// pixel size of the generated picture; the ImageView scales it
	private static final int QR_WIDTH = 400;
	private static final int QR_HEIGHT = 400;

	private final ImageView sweepIV;

	public CreateQRImageTest(ImageView imageView) {
		this.sweepIV = imageView;
	}

	/**
	 * Shows text as a QR code. A null or empty text leaves the ImageView unchanged.
	 */
	public void createQRImage(String url) {
		Bitmap bitmap = createQRBitmap(url, QR_WIDTH, QR_HEIGHT);
		if (bitmap != null && sweepIV != null) {
			sweepIV.setImageBitmap(bitmap);
		}
	}

	/**
	 * The QR code of text as a width x height bitmap, or null for an empty text or if it cannot be
	 * encoded.
	 */
	private static Bitmap createQRBitmap(String text, int width, int height) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width,
					height, hints);
			int w = bitMatrix.getWidth();
			int h = bitMatrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			Log.w(TAG, "encode", e);
			return null;
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "encode", e);
			return null;
		}
	}
}
