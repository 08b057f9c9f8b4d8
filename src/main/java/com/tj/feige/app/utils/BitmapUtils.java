/*
 * Builds small bitmaps for file lists: the icon drawn from an APK archive, and a downsampled
 * decode of an image file.
 */
package com.tj.feige.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
	private static final int THUMBNAIL_SIZE = 96;

	/**
	 * The icon inside an APK file, or null when it cannot be read.
	 */
	public static Bitmap getApkIcon(String path, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// Pointing both source paths at the archive lets loadIcon read the icon from the APK's own
		// resources rather than from an installed package.
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		Drawable icon = appInfo.loadIcon(pm);
		// A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so
		// each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
				Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		return bitmap;
	}

	/**
	 * The image decoded at a reduced size, at most about THUMBNAIL_SIZE on its longer side.
	 */
	public static Bitmap createImageThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		// A 4000x3000 photo gives 4000 / 96 = 41, which the decoder rounds down to the power of
		// two 32, for about 125x94. An unreadable file reports -1 sizes, which gives 1, and the
		// second decode then returns null.
		options.inSampleSize = Math.max(1, longer / THUMBNAIL_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
