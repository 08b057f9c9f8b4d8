/*
 * Applies the same lock-while-scrolling rule to a DirectoryAdapter's image loader: drag and fling
 * lock it, and the idle state unlocks it.
 */
package com.tj.feige.app.core.adapter;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.tj.feige.app.utils.Logger;

class FileListScrollListener implements OnScrollListener {
	
	final DirectoryAdapter owner;

	FileListScrollListener(DirectoryAdapter scrollList) {
		owner = scrollList;
	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than the three listed constants is only logged and leaves the loader's
		// lock as it was.
		switch (scrollState) {

		case OnScrollListener.SCROLL_STATE_IDLE:// 0
			Logger.logDebug("停止了。");
			owner.imageLoader.unlock();
			break;

		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 1
			Logger.logDebug("正在滚动..");
			owner.imageLoader.lock();
			break;

		case OnScrollListener.SCROLL_STATE_FLING:// 2
			Logger.logDebug("用力滚了一下..");
			owner.imageLoader.lock();
			break;
		default:
			Logger.logDebug("未知 ..");
			break;
		}
	}
}
