package com.raldero.cl.engine.render.dialog;

import android.content.DialogInterface;

/**
 * A plain holder of dialog settings and their defaults, read by MCustomDialog. Subclasses can
 * override onPositiveButton and onNegativeButton to react to the buttons.
 */
public class MDialogParameters {
		// 共同属性
		public String title = "提示:"; // 标题
		public String message = "提示信息"; // 消息内容
		public boolean showPositiveButton = true; // 是否显示确定按钮
		public boolean showNegativeButton = false; // 是否显示取消按钮
		public boolean isCancelable = false; // 是否可以取消
		public boolean isCustomDialog = true; // 是否自定义Dialog

		// 自定义属性
		public boolean isShowProgress = false;
		public boolean isShowEdit = false;
		
		// Alert属性
		public String[] items; // 列表内容
		public DialogInterface.OnClickListener itemClickListener; // 列表点击事件

		public String positiveButtonName = "确定"; // 确定
		public String negativeButtonName = "取消"; // 取消

		public MDialogParameters() {
		}

		public MDialogParameters(String title,String message) {
			if (title!=null){
				this.title = title;
			}
			// A null title keeps the default, and a null message is also set to the default text.
			if(message!=null){
				this.message = message;
			}else{
				this.message = "提示信息";
			}
		}
		public MDialogParameters(String message) {
			this(null,message);
		}
		/**
		 * MCustomDialog calls this after dismissing the dialog and ignores the returned value.
		 */
		public boolean onPositiveButton() {
			return true;
		}

		public boolean onNegativeButton() {
			return true;
		}		
	}
