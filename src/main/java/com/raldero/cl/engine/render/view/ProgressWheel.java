/*
 * A circular progress view: a full rim ring, a bar arc whose sweep in degrees grows by one per
 * incrementProgress call up to 360, and the percentage in the centre. incrementProgress is
 * synchronized and uses postInvalidate, and the fields it writes are volatile, so it can run off
 * the UI thread while onDraw reads them.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度: progress以角度计(0..360), 中间显示百分比.
 * incrementProgress()可在工作线程调用.
 */
public class ProgressWheel extends View {
	private static final int RIM_COLOR = 0xffdddddd;
	private static final int BAR_COLOR = 0xff3399ff;

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();

	private volatile int progress = 0;
	private volatile String text = "0%";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(10 * density);
		mRimPaint.setColor(RIM_COLOR);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(10 * density);
		mBarPaint.setColor(BAR_COLOR);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(30 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public synchronized void incrementProgress() {
		if (progress < 360) {
			progress++;
		}
		// The percentage is rounded from degrees. For example, 180 gives 50%, and 1 gives 0%.
		text = Math.round(progress / 360f * 100) + "%";
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mRimPaint.getStrokeWidth() / 2;
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		float left = getPaddingLeft() + (w - size) / 2;
		float top = getPaddingTop() + (h - size) / 2;
		// The ring is inset by half the stroke width so the stroke stays inside the largest square
		// centred in the padded area.
		mBounds.set(left + half, top + half, left + size - half, top + size - half);

		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		// The sweep starts at -90 degrees, the top, and runs clockwise.
		canvas.drawArc(mBounds, -90, progress, false, mBarPaint);
		// Offsetting by half of ascent plus descent centres the text vertically on the ring.
		float y = mBounds.centerY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		canvas.drawText(text, mBounds.centerX(), y, mTextPaint);
	}
}
