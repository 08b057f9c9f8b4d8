/*
 * Stores bitmaps as private PNG files in the app's internal files directory and reads them back by
 * file name; BitmapManager writes decoded thumbnails here and loads them on later displays.
 */
package com.tj.feige.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileCache {

	public static void saveBitmap(Context context, String filename,
			Bitmap bitmap) throws IOException {
		// Quality 10 is passed on, but PNG is lossless and ignores it.
		saveBitmap(context, filename, bitmap, 10);
	}

	public static void saveBitmap(Context context, String filename,
			Bitmap bitmap, int quality) throws IOException {
		// A null bitmap writes nothing and creates no file.
		if (bitmap != null) {
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
				fos.write(baos.toByteArray());
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * Returns null when the file is missing, decoding fails or memory runs out; these errors are
	 * printed, not thrown.
	 */
	public static Bitmap loadBitmap(Context context, String filename) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(filename);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
