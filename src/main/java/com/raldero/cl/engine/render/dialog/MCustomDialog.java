/*
 * Wraps either a custom MDialog or a stock AlertDialog, built from an MDialogParameters passed in
 * as an Object, and routes the positive and negative buttons back to that parameters object. The
 * constructor picks the builder by isCustomDialog, fills it through initBuilder, creates the
 * dialog and applies isCancelable. show and dismiss then act on that dialog.
 */
package com.raldero.cl.engine.render.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class MCustomDialog implements DialogInterface.OnClickListener {

	private Dialog alert = null;
	private EditText inputMessage;
	private MDialogParameters mParams;

	public MCustomDialog(Context parent, Object obj) {
		// With null input nothing is built, and alert stays null.
		if (obj == null) return;

		mParams = (MDialogParameters) obj;
		if (mParams.isCustomDialog) {
			MDialog.Builder builder = new MDialog.Builder(parent);
			initBuilder(builder, null);
			alert = builder.create();
			// The edit box exists only on the custom path with isShowEdit set, so getInputMessage
			// returns null in every other case.
			if (mParams.isShowEdit)
				inputMessage = builder.getInputMessage();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			initBuilder(null, builder);
			alert = builder.create();
		}
		alert.setCancelable(mParams.isCancelable);

	}

	// ////////////////////////////////////////////////////////////////////////
	// Method for DialogInterface
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		// The dialog closes before the parameter callback runs, and the callback's boolean result
		// is ignored.
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			mParams.onPositiveButton();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			mParams.onNegativeButton();
			break;
		}
	}

	public EditText getInputMessage() {
		return inputMessage;
	}

	// ////////////////////////////////////////////////////////////////////////
	// inside method
	// ////////////////////////////////////////////////////////////////////////
	private void initBuilder(MDialog.Builder customBuilder, AlertDialog.Builder alertBuilder) {
		// Exactly one builder is expected to be non-null; if both are given, the custom one wins.
		if (customBuilder != null) {
			if (mParams.title != null) {
				customBuilder.setTitle(mParams.title);
			}
			customBuilder.setShowProgress(mParams.isShowProgress);
			customBuilder.setShowEdit(mParams.isShowEdit);
			customBuilder.setMessage(mParams.message);
			if (mParams.showPositiveButton)
				customBuilder.setPositiveButton(mParams.positiveButtonName, this);
			if (mParams.showNegativeButton)
				customBuilder.setNegativeButton(mParams.negativeButtonName, this);
		} else if (alertBuilder != null) {
			if (mParams.title != null) {
				alertBuilder.setTitle(mParams.title);
			}
			// A list replaces both the message and the buttons, and item taps go to
			// itemClickListener rather than to onClick.
			if (mParams.items != null) {
				alertBuilder.setItems(mParams.items, mParams.itemClickListener);
			} else {
				alertBuilder.setMessage(mParams.message);
				if (mParams.showPositiveButton)
					alertBuilder.setPositiveButton(mParams.positiveButtonName, this);
				if (mParams.showNegativeButton)
					alertBuilder.setNegativeButton(mParams.negativeButtonName, this);
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// UI interface
	// ////////////////////////////////////////////////////////////////////////
	public void show(int x, int y) {
		Window window = alert.getWindow();
		// The offsets are written into the window's attributes before the dialog is shown.
		WindowManager.LayoutParams wmlp = window.getAttributes();
		wmlp.x = x;
		wmlp.y = y;
		this.show();
	}

	public void show() {
		alert.show();
	}

	public void dismiss() {
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
	}
}
