/*
 * Handles the positive button of the cancel-confirmation dialog that FileNodeAdapter.confirmCancel
 * builds, removing one transfer record from both the adapter and the message service.
 */
package com.tj.feige.app.core.adapter;

import android.content.DialogInterface;

import com.tj.feige.app.core.model.FileRecord;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
	
	final FileNodeAdapter adapter;
	private final FileRecord node;
	private final int position;

	ConfirmCancelListener(FileNodeAdapter a, FileRecord n, int pos) {
		adapter= a;
		node= n;
		position= pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Recording the serial first makes later addOrUpdate calls for this record return early,
		// so a late progress update cannot bring the row back.
		adapter.removedIds.put(node.serial, true);
		adapter.messageService.removeFileNode(node.serial);
		adapter.removeAt(position); 
		dialog.dismiss();

		adapter.messageService.sendAction("com.tj.feige.file_send_list_ui_remove_empty_head");
	}
}
