/*
 * App-wide alert dialog built through its Builder. The Builder only stores the title, message,
 * flags and button settings, and create puts them on a new MDialog. A progress bar and an input
 * field can be added in a padded row. Each button is added only when its text was given, and
 * getInputMessage returns the input field of the latest create, or null before create or when
 * showEdit is off.
 */
package com.raldero.cl.engine.render.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 应用统一的提示框
 */
public class MDialog extends AlertDialog {

	private MDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private boolean mShowProgress;
		private boolean mShowEdit;
		private EditText mInputMessage;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setMessage(String message) {
			mMessage = message;
		}

		public void setShowProgress(boolean showProgress) {
			mShowProgress = showProgress;
		}

		public void setShowEdit(boolean showEdit) {
			mShowEdit = showEdit;
		}

		public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
		}

		public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
		}

		public EditText getInputMessage() {
			return mInputMessage;
		}

		/**
		 * Each call builds a new dialog, and with showEdit a new EditText that replaces the one
		 * getInputMessage returned before.
		 */
		public MDialog create() {
			MDialog dialog = new MDialog(mContext);
			dialog.setTitle(mTitle);
			dialog.setMessage(mMessage);
			if (mShowProgress || mShowEdit) {
				LinearLayout layout = new LinearLayout(mContext);
				// The padding is in raw pixels, not dp.
				layout.setPadding(20, 10, 20, 10);
				if (mShowProgress) {
					layout.addView(new ProgressBar(mContext));
				}
				if (mShowEdit) {
					mInputMessage = new EditText(mContext);
					layout.addView(mInputMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				dialog.setView(layout);
			}
			// A button added with a null listener only closes the dialog when tapped.
			if (mPositiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			}
			if (mNegativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			}
			return dialog;
		}
	}
}
