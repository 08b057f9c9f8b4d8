/*
 * Worker-thread job queued by BitmapManager.display: it first waits while the manager is locked,
 * then, if the view still wants this url, has downloadBitmap decode it and post the result through
 * the handler.
 */
package com.tj.feige.app.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

class LoadBitmapTask implements Runnable {
	private final String url;
	private final boolean isFile;
	private final int position;
	private final ImageView imageView;
	private final Bitmap bitmap;
	private final Handler handler;

	final BitmapManager bitmapManager;

	LoadBitmapTask(BitmapManager bitmapManager, ImageView imageView,
			String url, int position, boolean isFile, Bitmap bitmap,
			Handler handler) {
		this.bitmapManager = bitmapManager;
		this.imageView = imageView;
		this.url = url;
		this.position = position;
		this.isFile = isFile;
		this.bitmap = bitmap;
		this.handler = handler;
	}

	public void run() {
		// Waits only while lock() is in effect; otherwise the task goes straight to decoding.
		if (!this.bitmapManager.ready && this.bitmapManager.locked) {
			synchronized (bitmapManager.lock) {
				try {
					Logger.logDebug("loadBitmap0 doJob wait..");
					// checked again under the lock, so an unlock() in between is not missed
					while (bitmapManager.locked) {
						bitmapManager.lock.wait();
					}
					Logger.logDebug("loadBitmap0 doJob notify..");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// 只在视图仍对应该url时加载
			String tag = (String) this.bitmapManager.viewUrls.get(imageView);
			// Checked after any wait, since display may have given the view a new url meanwhile.
			if (tag != null && tag.equals(this.url)) {
				Logger.logDebug("loadBitmap0 pos->" + position + "," + url
						+ ",isfile->" + isFile);
				// Width and height of 0 leave the decoded bitmap unscaled.
				this.bitmapManager.downloadBitmap(this.url, this.imageView,
						this.bitmap, 0, 0, this.handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
