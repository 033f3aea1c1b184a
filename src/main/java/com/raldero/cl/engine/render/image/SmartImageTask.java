/*
 * Runnable that loads a SmartImage's bitmap on whichever thread runs it and then delivers the
 * bitmap as a message to an OnCompleteHandler. cancel marks the task and cancels the image; after
 * that no message is sent. Callers subclass OnCompleteHandler and override onComplete, which runs
 * on the thread whose looper the handler was created with.
 */
package com.raldero.cl.engine.render.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class SmartImageTask implements Runnable {
	private static final int BITMAP_READY = 0;

	private boolean cancelled = false;
	private OnCompleteHandler onCompleteHandler;
	private SmartImage image;
	private Context context;

	public static class OnCompleteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			onComplete((Bitmap) msg.obj);
		}

		public void onComplete(Bitmap bitmap) {
		}
	}

	public SmartImageTask(Context context, SmartImage image) {
		this.image = image;
		this.context = context;
	}

	@Override
	public void run() {
		// A null image or an already cancelled task sends nothing.
		if (image != null && !isCancelled()) {
			complete(image.getBitmap(context));
		}
	}

	public void setOnCompleteHandler(OnCompleteHandler handler) {
		this.onCompleteHandler = handler;
	}

	public synchronized void cancel() {
		cancelled = true;
		if (image != null) {
			image.cancel();
		}
	}

	private synchronized boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Shares a lock with cancel, so a cancel that wins the lock stops the message. A message
	 * already sent is not retracted.
	 */
	private synchronized void complete(Bitmap bitmap) {
		if (onCompleteHandler != null && !cancelled) {
			onCompleteHandler.sendMessage(onCompleteHandler.obtainMessage(BITMAP_READY, bitmap));
		}
	}

	public String saveImageToSDCard(String url) {
		return image.saveToSDCard(url);
	}
}
