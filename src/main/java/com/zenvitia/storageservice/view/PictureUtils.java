package com.zenvitia.storageservice.view;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Shrinks a photo before it is uploaded.
 */
public class PictureUtils {

	/**
	 * Decodes the photo at path so that its longer side is at most maxSide pixels; when the photo
	 * was larger, the smaller picture is written back to path (PNG for a .png file, else JPEG).
	 */
	public static Bitmap compressImage(String path, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			throw new IOException("not a picture: " + path);
		}
		int sample = 1;
		while (longer / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > maxSide) {
			float scale = (float) maxSide / longer;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		if (sample > 1 || longer > maxSide) {
			FileOutputStream out = new FileOutputStream(path);
			try {
				Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
						? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
				bitmap.compress(format, 90, out);
			} finally {
				out.close();
			}
		}
		return bitmap;
	}

	/**
	 * Returns the bitmap, scaled down so that it takes at most maxSize KB as a JPEG (quality 100).
	 */
	public static Bitmap imageZoom(Bitmap bitmap, double maxSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		double kb = baos.toByteArray().length / 1024.0;
		if (kb <= maxSize) {
			return bitmap;
		}
		double ratio = Math.sqrt(kb / maxSize);
		int width = Math.max(1, (int) (bitmap.getWidth() / ratio));
		int height = Math.max(1, (int) (bitmap.getHeight() / ratio));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
