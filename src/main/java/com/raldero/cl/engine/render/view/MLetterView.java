/*
 * Draws a vertical letter index strip and reports which entry a finger is over. onLayout caches
 * the size and the height of one slot, and onDraw paints each entry centred in its slot.
 * dispatchTouchEvent maps the touch y to a slot index, calls the listener when that index changes,
 * and redraws. While the strip is touched, a translucent backdrop appears, entries turn white and
 * the chosen one is drawn bold in blue; releasing clears both.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.engine.base.ILetterChangedListener;

public class MLetterView extends View {
	private static final String BGCOLOR = "#40000000"; // 触摸产生的背景颜色
	private static final String BFCOLOR = "#ff3399ff";
	private static final float FONTSIZE = ClApplication.getSize(15);

	private String[] INDEXINDICATOR = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	private ILetterChangedListener onTouchingLetterChangedListener;

	private int choosePosition = -1;
	private boolean showBkg = false;
	private int mWidth = -1;
	private int mHeight = -1;
	private int mSingleHeight = -1;
	private Paint paint = null;

	public String[] getINDEXINDICATOR() {
		return INDEXINDICATOR;
	}

	public void setINDEXINDICATOR(String[] iNDEXINDICATOR) {
		INDEXINDICATOR = iNDEXINDICATOR;
		// Reset so that the next onLayout recomputes the slot height for the new entry count even
		// if the bounds did not change.
		mSingleHeight = -1;
		requestLayout();
	}

	public MLetterView(Context context) {
		super(context);
	}

	public MLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || this.mWidth == -1) {
			this.mWidth = getWidth();
		}
		if (changed || this.mHeight == -1) {
			this.mHeight = getHeight();
		}
		if (changed || this.mSingleHeight == -1) {
			// Integer division, for example 520 px over 26 entries gives 20 px slots; any
			// remainder is left unused at the bottom.
			this.mSingleHeight = this.mHeight / this.INDEXINDICATOR.length;
		}
		if (this.paint == null) {
			this.paint = new Paint();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor(BGCOLOR));
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
		for (int i = 0; i < INDEXINDICATOR.length; i++) {
			if (showBkg) {
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.GRAY);
			}
			paint.setTextSize(FONTSIZE);
			paint.setAntiAlias(true);
			if (i == choosePosition) {
				paint.setColor(Color.parseColor(BFCOLOR));
				paint.setFakeBoldText(true);
			}
			float xPos = (this.mWidth - paint.measureText(this.INDEXINDICATOR[i])) / 2;
			// The baseline sits at the bottom of slot i, so entry 0 is drawn at one slot height
			// and entry i at (i+1) slot heights.
			float yPos = this.mSingleHeight * i + this.mSingleHeight;
			canvas.drawText(this.INDEXINDICATOR[i], xPos, yPos, paint);
			// Reset so the bold text and highlight colour of the chosen entry do not carry over to
			// the next one.
			paint.reset();

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoosePosition = choosePosition;
		final ILetterChangedListener listener = onTouchingLetterChangedListener;
		// Maps y proportionally to an index, for example with 520 px and 26 entries, y = 130 gives
		// 6. Results outside 0 to length-1 are ignored by the checks below.
		final int curChoosePosition = (int) (y / this.mHeight * this.INDEXINDICATOR.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// The listener is called and the strip redrawn only when the slot differs from the
			// last reported one, so holding still reports nothing new.
			if (oldChoosePosition != curChoosePosition && listener != null
					&& curChoosePosition >= 0
					&& curChoosePosition < INDEXINDICATOR.length) {
				listener.onTouchingLetterChanged(INDEXINDICATOR[curChoosePosition]);
				choosePosition = curChoosePosition;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldChoosePosition != curChoosePosition && listener != null
					&& curChoosePosition >= 0
					&& curChoosePosition < INDEXINDICATOR.length) {
				listener.onTouchingLetterChanged(INDEXINDICATOR[curChoosePosition]);
				choosePosition = curChoosePosition;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			showBkg = false;
			choosePosition = -1;
			invalidate();
			break;
		}
		// Consumes every event without calling super, so onTouchEvent is never reached and the
		// strip keeps the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			ILetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

}
