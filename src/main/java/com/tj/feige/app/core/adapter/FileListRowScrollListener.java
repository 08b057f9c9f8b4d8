/*
 * Keeps FileNodeAdapter's image loader locked while the list is dragged or flung and unlocks it
 * once scrolling stops; FileNodeAdapter's constructor installs one on its ListView.
 */
package com.tj.feige.app.core.adapter;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.tj.feige.app.utils.Logger;

class FileListRowScrollListener implements OnScrollListener {
	
	final FileNodeAdapter adapter;

	FileListRowScrollListener(FileNodeAdapter initFileNodeAdapter) {
		adapter = initFileNodeAdapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scroll and fling both lock, and only the idle state unlocks, so a fling that
		// follows a drag keeps the loader locked until the list settles.
		switch (scrollState) {

		case OnScrollListener.SCROLL_STATE_IDLE:// 0
			Logger.logDebug("停止了。");
			adapter.imageLoader.unlock();
			break;

		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 1
			Logger.logDebug("正在滚动..");
			adapter.imageLoader.lock();
			break;

		case OnScrollListener.SCROLL_STATE_FLING:// 2
			Logger.logDebug("用力滚了一下..");
			adapter.imageLoader.lock();
			break;
		default:
			Logger.logDebug("未知..");
			break;
		}
	}
}
