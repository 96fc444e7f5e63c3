/*
 * Turns camera photos, gallery picks and bitmaps into pictures sized for upload. The file and uri
 * decoders first read only the picture's bounds, pick a power-of-two sample size with sampleSize,
 * decode the sampled bitmap and hand it to compressBitmap(Bitmap). That method scales the bitmap
 * so no side exceeds MAX_SIDE and lowers the JPEG quality toward MAX_BYTES. Bitmap2Bytes then
 * gives the bytes to send, while getBitmapFromUri decodes without any resizing. Nothing is kept
 * between calls.
 */
package com.galsavia.betbuser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture files and bitmaps for the camera, gallery and upload paths.
 */
public class FileUtil {

    /**
     * Where the camera writes the photos the app asks for; callers create it with mkdirs().
     */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

    /**
     * Longest side, in pixels, of the pictures kept for upload.
     */
    private static final int MAX_SIDE = 1024;
    /**
     * Upload pictures are recompressed until their JPEG is at most this many bytes.
     */
    private static final int MAX_BYTES = 300 * 1024;

    /**
     * JPEG bytes of the bitmap (quality 90), for uploading.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole encoded image is held in memory, and bm must be non-null because compress is
        // called on it directly.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }

    /**
     * Scales the bitmap down to at most 1024 px on its longest side and lowers the JPEG quality
     * until it fits in about 300 KB; returns the decoded result.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // scaled stays the caller's own bitmap when no side exceeds 1024, so the fallback returned
        // at the end may be the very input.
        Bitmap scaled = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest > MAX_SIDE) {
            // Example: 4000 x 3000 gives a ratio of 0.256, so the result is 1024 x 768.
            // Math.max(1, ...) keeps a very thin picture from rounding a side down to 0, which
            // createScaledBitmap rejects.
            float ratio = (float) MAX_SIDE / longest;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                    Math.max(1, Math.round(height * ratio)), true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality goes 90, 80, ... down to 30 at most, so a picture still over MAX_BYTES at 30 is
        // kept as it is. reset() drops the previous attempt before each re-encode.
        while (baos.size() > MAX_BYTES && quality > 30) {
            quality -= 10;
            baos.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] bytes = baos.toByteArray();
        // Decoding the chosen JPEG back means the returned bitmap carries that quality's loss. If
        // this decode fails, the uncompressed scaled bitmap is returned instead.
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return result == null ? scaled : result;
    }

    /**
     * Decodes a picture chosen in the gallery, sampled down to about 1024 px, then compresses it
     * like compressBitmap(Bitmap).
     *
     * @throws FileNotFoundException when the uri cannot be opened or holds no picture
     */
    public static Bitmap compressBitmap(Context context, Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels. It uses up
        // the stream, so a second openInputStream is needed for the real decode.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        close(in);
        // If the stream could not be read, the bounds pass leaves outWidth and outHeight at -1,
        // and sampleSize turns that into 1.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        close(in);
        // A null bitmap covers both an unreadable stream and data that is not a picture.
        if (bitmap == null) {
            throw new FileNotFoundException("no picture at " + uri);
        }
        return compressBitmap(bitmap);
    }

    /**
     * Decodes a photo file, sampled down to about 1024 px, then compresses it like
     * compressBitmap(Bitmap). Returns null when the file cannot be decoded.
     */
    public static Bitmap fileToBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        // A failed decode gives null, and compressBitmap passes that through as this method's null
        // result.
        return compressBitmap(BitmapFactory.decodeFile(file.getPath(), options));
    }

    /**
     * Decodes the picture behind the uri (e.g. the cropped head picture); null when it cannot
     * be read.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        // try-with-resources closes the stream even when decoding throws. Any exception, including
        // one for a missing uri, becomes a null result.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Power of two that brings the longest side near MAX_SIDE, e.g. 4000 x 3000 gives 2.
     */
    private static int sampleSize(int width, int height) {
        // The loop doubles while one more halving still leaves at least MAX_SIDE. For a large
        // original, the sampled longest side therefore lands between 1024 and 2047: 4000 gives 2
        // (2000 px) and 5000 gives 4 (1250 px). Anything under 2048 gives 1.
        int sample = 1;
        int longest = Math.max(width, height);
        while (longest / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Closes without throwing, so the decoders can run both passes without their own try blocks. A
     * null stream is skipped.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
