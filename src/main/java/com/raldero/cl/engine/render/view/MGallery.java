package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery that pans a zoomed-in MAlbumView instead of flipping, and flings one item at a time.
 */
public class MGallery extends Gallery {
	private int mDownPosition;

	public MGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// The pictures get the viewport themselves (MAlbumView.setScreenWH in the adapter).
	public void setScreenWH(int w, int h) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		mDownPosition = getSelectedItemPosition();
		return super.onDown(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		MAlbumView zoomed = getZoomedView();
		if (zoomed != null) {
			zoomed.panBy(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// if the drag already changed the selection, onUp snaps to it
		if (getZoomedView() == null && getSelectedItemPosition() == mDownPosition) {
			onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}

	private MAlbumView getZoomedView() {
		View v = getSelectedView();
		if (v instanceof MAlbumView && ((MAlbumView) v).getScale() > 1f) {
			return (MAlbumView) v;
		}
		return null;
	}
}
