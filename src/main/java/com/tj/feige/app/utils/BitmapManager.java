/*
 * Shows a thumbnail for a file path in an ImageView by trying three sources in turn: a map of soft
 * references in memory, a PNG copy in the app's files directory, and then a decode on a worker
 * thread. display runs on the caller's thread and puts up a placeholder at once. LoadBitmapTask
 * runs on the single worker thread and calls downloadBitmap, and ImageLoadHandler sets the result
 * on the caller's looper. The static viewUrls map records the latest url asked for each view, and
 * each stage checks it so a view never shows an image it no longer wants. lock() and unlock() hold
 * queued tasks back.
 */
package com.tj.feige.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.tj.feige.app.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows file thumbnails in image views and caches the bitmaps in memory and
 * in the application's files directory.
 * 
 */
public class BitmapManager {
	/**
	 * Static and shared by every instance. It maps url to SoftReference, so the garbage collector
	 * may clear a bitmap while its key stays in the map.
	 */
	private static Map softCache = Collections.synchronizedMap(new HashMap());

	/**
	 * 支持的文件的扩展名。 文件支持显示缩略图
	 */
	private static Map imageExtensions = new HashMap();

	static {
		imageExtensions.put("jpg", "");
		imageExtensions.put("jpeg", "");
		imageExtensions.put("png", "");
		imageExtensions.put("bmp", "");
	}

	// Single thread that loads the thumbnails.
	private static ExecutorService threadPool = Executors
			.newSingleThreadExecutor();
	/**
	 * Weak keys let a discarded ImageView drop out. It is static and package-private so the task
	 * and handler classes can read it.
	 */
	static Map viewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * 互斥对象，用于控制UI交互显示的线程控制
	 */
	Object lock = new Object();
	/**
	 * Set by lock() and cleared by unlock(); queued tasks wait on lock while it is true.
	 */
	boolean locked = false;
	private boolean paused = false;

	/**
	 * 准备状态，调用lock()后为false
	 */
	public boolean ready = true;

	/**
	 * Used only for APK icons in decodeBitmap; the no-argument constructor leaves it null.
	 */
	private Context context;

	public BitmapManager() {
	}

	/**
	 * 
	 * @param context
	 *            application context
	 */
	public BitmapManager(Context context) {
		this.context = context;
	}

	/**
	 * Records url as the view's current request first, so older tasks for the same view see a
	 * different tag and drop their result. pos is only passed on to the task for logging.
	 */
	public void display(int pos, String url, ImageView imageView, boolean isFile) {
		// ImageView视图和URL的映射关系，用以确定调用是否过期。
		viewUrls.put(imageView, url);

		// 判断图片是否在内存缓存cache中,如果在cache中，直接显示
		Bitmap bitmap = null;
		if ((bitmap = getCachedBitmap(url)) != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// The disk copy is named after the url's last path segment, the same name
			// downloadBitmap saves under.
			String fileName = FileUtils.getFileName(url);
			// 判断文件是否存在
			File imgFile = new File(imageView.getContext().getFilesDir()
					+ File.separator + fileName);
			if (imgFile.exists()) {
				long startTime = System.currentTimeMillis();
				bitmap = BitmapFileCache.loadBitmap(imageView.getContext(),
						fileName);
				imageView.setImageBitmap(bitmap);
				Logger.logDebug("sdcard缓存中getBitmap->"
						+ (System.currentTimeMillis() - startTime));
				// Copies the disk result into memory so the next display call skips file I/O.
				cacheBitmap(url, bitmap);
			} else {// 如果文件不存在，则异步生成缩略图或显示默认图标

				// Non-file urls get the default head icon and no background work.
				if (isFile) {
					// 先显示一个默认的ICON，后面再显示正在真的文件缩略图(如果支持的话)
					bitmap = CommonUtils.getFileIconBitmap(
							imageView.getContext(), url);
					// The Handler binds to the looper of the thread calling display, so its image
					// update runs there.
					ImageLoadHandler handler = new ImageLoadHandler(this,
							imageView, url);// 创建Handler，获取到缓存后设置图片
					// The placeholder is passed on so decodeBitmap can fall back to it for types
					// it cannot thumbnail.
					threadPool.execute(new LoadBitmapTask(this, imageView, url,
							pos, isFile, bitmap, handler));
				} else {
					// default head icon drawable
					bitmap = ((BitmapDrawable) imageView.getResources()
							.getDrawable(R.drawable.default_head))
							.getBitmap();
				}

				// 显示默认图标
				imageView.setImageBitmap(bitmap);

			}
		}
	}

	// 从本地内存或软件引申中取得位图数据
	public Bitmap getCachedBitmap(String url) {
		// Returns null both for a missing key and for a reference the collector has already
		// cleared.
		if (softCache.containsKey(url)) {
			SoftReference<Bitmap> soft = (SoftReference<Bitmap>) softCache
					.get(url);
			return soft.get();
		}
		return null;
	}

	/**
	 * Forces Bitmap to Cache
	 */
	private void cacheBitmap(String url, Bitmap bitmap) {
		if (bitmap == null || url == null)
			return;
		softCache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * Only sets flags; a task already past its wait check keeps running.
	 */
	public void lock() {
		Logger.logDebug("bitmapManager lock");
		locked = true;
		ready = false;
	}

	/**
	 * Clears locked before notifying, because waiting tasks loop on locked and would otherwise
	 * wait again.
	 */
	public void unlock() {
		Logger.logDebug("bitmapManager unlock");
		locked = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Creates the bitmap for the url and puts it into the memory cache.
	 * Returns the given bitmap if that fails.
	 */
	private Bitmap decodeBitmap(String url, Bitmap bitmap, int width,
			int height) {
		// Example: a path ending in .JPG lowercases to jpg and gets an image thumbnail, while a
		// .txt path keeps the placeholder it was given.
		try {
			String extName = FileUtils.getExtension(url).toLowerCase();
			Bitmap result;
			if ("apk".equals(extName)) {
				result = BitmapUtils.getApkIcon(url, context);
			} else if (imageExtensions.containsKey(extName)) {
				// 如果是图片，创建缩略图
				result = BitmapUtils.createImageThumbnail(url);
			} else {
				result = bitmap;
			}
			// 重新取得缩放后的图片
			if (width > 0 && height > 0) {
				// LoadBitmapTask passes 0 and 0, so that path never scales.
				result = Bitmap.createScaledBitmap(result, width, height,
						true);
			}
			// The placeholder is cached under the url too, so the next display shows it without
			// queuing work.
			cacheBitmap(url, result);
			bitmap = result;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the bitmap passed in is returned and a garbage collection is
			// requested.
			e.printStackTrace();
			System.gc();
		}
		return bitmap;
	}

	// Download bitmap inside the separated thread
	final void downloadBitmap(String url, ImageView imageView, Bitmap bitmap,
			int width, int height, Handler handler) {
		// Runs on the worker thread; the Message carries the bitmap to the handler.
		Message message = Message.obtain();
		long startTime = System.currentTimeMillis();
		Bitmap cached;
		if ((cached = getCachedBitmap(url)) != null) {
			message.obj = cached;
			String tag = (String) viewUrls.get(imageView);

			// A result is delivered only while the view still maps to this url.
			if (tag != null && tag.equals(url) && message.obj != null) {
				Logger.logDebug("downloadbitmap-->cache.");
				handler.sendMessage(message);
			}
		} else {
			message.obj = decodeBitmap(url, bitmap, width, height);
			Logger.logDebug("downloadbitmap-->"
					+ (System.currentTimeMillis() - startTime) + "," + url);
			String tag = (String) viewUrls.get(imageView);
			if (tag != null && tag.equals(url) && message.obj != null) {
				// 将下载的文件保存到本地
				String extName = FileUtils.getExtension(url).toLowerCase();
				// Only image and APK results are written to disk; the placeholder for other types
				// stays in memory only.
				if (imageExtensions.containsKey(extName)
						|| extName.equals("apk")) {
					try {
						// A failed save is printed, and the image is still delivered.
						BitmapFileCache.saveBitmap(
								imageView.getContext(),
								FileUtils.getFileName(url),
								(Bitmap) message.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(message);
			}
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
