/*
 * Builds AlertDialogs from an optional view, icon, title and message, filling in default OK/Cancel
 * labels and a dismissing Cancel listener. The convenience methods all funnel into createDialog.
 * createDialog ends by passing the dialog through installDialogHandler, which swaps the dialog's
 * internal handler for a DialogHandler by reflection. If the swap fails, the dialog is returned as
 * it is. None of these methods call show(), so the caller must.
 */
package com.tj.feige.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

import com.tj.feige.app.R;
import com.tj.feige.app.core.handler.DialogHandler;

import java.lang.reflect.Field;

/**
 * 创建Dialog
 *
 */
public class DialogHelper {

	/** 使用view创建对话框 */
	public static AlertDialog createDialog(Context context, View view,
			Integer icon, String title, String msg,
			String positiveButtonText, String negativeButtonText,
			String neutralButtonText, OnClickListener positiveButtonClickListener,
			OnClickListener negativeButtonClickListener,
			OnClickListener neutralButtonClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (view != null)
			builder.setView(view);
		if (StringUtils.isNotEmpty(title))
			builder.setTitle(title);
		// A null or non-positive icon id leaves the builder's default icon in place.
		if (icon != null && icon > 0)
			builder.setIcon(icon);
		if (StringUtils.isNotEmpty(msg))
			builder.setMessage(msg);

		// Because both the negative listener and its label are defaulted, callers that pass
		// neither still get a Cancel-labelled button that dismisses the dialog.
		if (negativeButtonClickListener == null) {
			negativeButtonClickListener = new DismissClickListener();
		}
		if (StringUtils.isEmpty(positiveButtonText))
			positiveButtonText = context.getString(R.string.ok);
		if (StringUtils.isEmpty(negativeButtonText))
			negativeButtonText = context.getString(R.string.cancel);

		// Buttons are set on the created dialog, not on the builder. The positive button only
		// appears when a listener is given, and the neutral button only when both its label and
		// its listener are given.
		AlertDialog alert = builder.create();
		if (StringUtils.isNotEmpty(positiveButtonText)
				&& positiveButtonClickListener != null)
			alert.setButton(positiveButtonText, positiveButtonClickListener);
		if (StringUtils.isNotEmpty(negativeButtonText)
				&& negativeButtonClickListener != null)
			alert.setButton2(negativeButtonText, negativeButtonClickListener);
		if (StringUtils.isNotEmpty(neutralButtonText)
				&& neutralButtonClickListener != null)
			alert.setButton3(neutralButtonText, neutralButtonClickListener);
		return installDialogHandler(alert);
	}


	/** 是否操作对话框 */
	public static AlertDialog showConfirmDialog(Context context, View view, String title, OnClickListener positiveButtonClickListener) {
		// Confirmation variant: alert icon and no message; OK runs the given listener and Cancel
		// dismisses.
		return createDialog(context, view, android.R.drawable.ic_dialog_alert,
				title, null, context.getString(R.string.ok), context.getString(R.string.cancel), null,
				positiveButtonClickListener, null, null);
	}

	/** 消息提示 */
	public static AlertDialog showMessageDialog(Context context, String title, Integer icon, String msg, OnClickListener positiveButtonClickListener) {
		// Message variant: the same OK/Cancel buttons as the confirmation dialog, but with a
		// message and the caller's icon, and no custom view.
		return createDialog(context, null, icon,
				title, msg, context.getString(R.string.ok), context.getString(R.string.cancel), null,
				positiveButtonClickListener, null, null);
	}
	
	/** 使用view和图标创建对话框(无消息内容) */
	public static AlertDialog createDialogWithIcon(Context context, View view,
			String title, Integer icon, String positiveButtonText,
			String negativeButtonText, String neutralButtonText,
			OnClickListener positiveButtonClickListener,
			OnClickListener negativeButtonClickListener,
			OnClickListener neutralButtonClickListener) {
		return createDialog(context, view, icon,
				title, null, positiveButtonText, negativeButtonText, neutralButtonText,
				positiveButtonClickListener, negativeButtonClickListener, neutralButtonClickListener);
	}

	
	/**
	 * Reaches the dialog's private mAlert field and then its mHandler field, replacing that
	 * handler with a DialogHandler bound to this dialog. Any reflection failure, such as a missing
	 * field, is swallowed and the dialog is still returned. A null dialog gives null.
	 */
	public static AlertDialog installDialogHandler(AlertDialog dialog){
		if (dialog == null){
			return null;
		}
		try {
			// 使用反射替换 mAlert 中的 mHandler
			Field alertField = dialog.getClass().getDeclaredField("mAlert");
			alertField.setAccessible(true);
			Object mAlert = alertField.get(dialog);
			Field handlerField = mAlert.getClass().getDeclaredField("mHandler");
			handlerField.setAccessible(true);
			handlerField.set(mAlert, new DialogHandler(dialog));
		} catch (Exception e) {
		}
		
		return dialog;
	}
	
}
