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
		if (obj == null) return;

		mParams = (MDialogParameters) obj;
		if (mParams.isCustomDialog) {
			MDialog.Builder builder = new MDialog.Builder(parent);
			initBuilder(builder, null);
			alert = builder.create();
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
	private void initBuilder(MDialog.Builder MBuilder, AlertDialog.Builder MAuilder) {
		if (MBuilder != null) {
			if (mParams.title != null) {
				MBuilder.setTitle(mParams.title);
			}
			MBuilder.setShowProgress(mParams.isShowProgress);
			MBuilder.setShowEdit(mParams.isShowEdit);
			MBuilder.setMessage(mParams.message);
			if (mParams.showPositiveButton)
				MBuilder.setPositiveButton(mParams.positiveButtonName, this);
			if (mParams.showNegativeButton)
				MBuilder.setNegativeButton(mParams.negativeButtonName, this);
		} else if (MAuilder != null) {
			if (mParams.title != null) {
				MAuilder.setTitle(mParams.title);
			}
			if (mParams.items != null) {
				MAuilder.setItems(mParams.items, mParams.itemClickListener);
			} else {
				MAuilder.setMessage(mParams.message);
				if (mParams.showPositiveButton)
					MAuilder.setPositiveButton(mParams.positiveButtonName, this);
				if (mParams.showNegativeButton)
					MAuilder.setNegativeButton(mParams.negativeButtonName, this);
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// UI interface
	// ////////////////////////////////////////////////////////////////////////
	public void show(int x, int y) {
		Window window = alert.getWindow();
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
