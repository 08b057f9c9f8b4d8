/*
 * Takes a dialog's button messages and calls the listener carried in msg.obj with the dialog and
 * the button code; any other message is ignored.
 */
package com.tj.feige.app.core.handler;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Button handler of an AlertDialog that runs the button listeners but never dismisses the dialog
 * itself, so a listener can keep it open after refusing the input.
 */
public class DialogHandler extends Handler {
	/**
	 * Held weakly so the handler does not keep a closed dialog alive; if the dialog was collected,
	 * the listener receives null.
	 */
	private final WeakReference<DialogInterface> dialog;

	public DialogHandler(DialogInterface dialog) {
		super(Looper.getMainLooper());
		this.dialog = new WeakReference<DialogInterface>(dialog);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DialogInterface.BUTTON_POSITIVE:
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			((DialogInterface.OnClickListener) msg.obj).onClick(dialog.get(), msg.what);
			break;
		}
	}
}
