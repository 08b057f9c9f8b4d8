/*
 * Handler that sets a finished bitmap on its ImageView on the looper it was created on, but only
 * if the view's latest requested url still equals the one captured at creation.
 */
package com.tj.feige.app.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageLoadHandler extends Handler {
	final BitmapManager bitmapManager;
	private final ImageView imageView;
	private final String url;

	ImageLoadHandler(BitmapManager bitmapManager, ImageView imageView,
			String url) {
		this.bitmapManager = bitmapManager;
		this.imageView = imageView;
		this.url = url;
	}

	public void handleMessage(Message message) {
		String tag = (String) this.bitmapManager.viewUrls.get(imageView);
		// 如果获取到最新的图片才设置新的图片
		if (tag != null && tag.equals(url))
			imageView.setImageBitmap((Bitmap) message.obj);
	}
}
