/*
 * Encodes a string with zxing's QRCodeWriter into a bit matrix, then paints that matrix pixel by
 * pixel into an ARGB bitmap that becomes the ImageView's picture.
 */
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
	private static final int QR_SIZE = 400;

	private final ImageView sweepIV;

	public CreateQRImageTest(ImageView imageView) {
		this.sweepIV = imageView;
	}

	/**
	 * Shows text as a QR code. A null or empty text, or one that cannot be encoded, leaves the
	 * ImageView unchanged.
	 */
	public void createQRImage(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			// The UTF-8 hint keeps non-ASCII text intact. A margin of 1 module leaves a thinner
			// quiet zone than the writer's default.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE,
					QR_SIZE, hints);
			// The matrix can come back larger than QR_SIZE when the code needs more modules, so
			// the bitmap takes the matrix's own size.
			int w = bitMatrix.getWidth();
			int h = bitMatrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major index: in a 400-wide matrix, module (x=3, y=2) lands at 2*400+3 =
					// 803.
					pixels[y * w + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			sweepIV.setImageBitmap(bitmap);
		} catch (WriterException | IllegalArgumentException e) {
			// Both exceptions leave the ImageView showing whatever it had before.
			Log.w(TAG, "encode", e);
		}
	}
}
