package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.raldero.cl.engine.render.image.SmartImageView;

/**
 * Picture of the big album gallery: fitted to the viewport, zoomable by steps
 * around the centre (1x to MAX_ZOOM x the fit scale), panned by MGallery.
 */
public class MAlbumView extends SmartImageView {
	private static final float ZOOM_STEP = 1.25f;
	private static final float MAX_ZOOM = 3f;

	private final Matrix mMatrix = new Matrix();
	private int mScreenW, mScreenH;
	private float mZoom = 1f;
	// offset of the picture's centre from the viewport's centre
	private float mPanX, mPanY;
	private String mShownUrl;

	public MAlbumView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setScreenWH(int w, int h) {
		mScreenW = w;
		mScreenH = h;
		applyMatrix();
	}

	@Override
	public void setImageUrl(String url) {
		if (url != null && !url.equals(mShownUrl)) {
			// reused for another picture: drop the old one and its zoom
			mShownUrl = url;
			setImageDrawable(null);
		}
		super.setImageUrl(url);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mZoom = 1f;
		mPanX = mPanY = 0;
		applyMatrix();
	}

	public void zoomIn() {
		zoomTo(mZoom * ZOOM_STEP);
	}

	public void zoomOut() {
		zoomTo(mZoom / ZOOM_STEP);
	}

	/** Zoom relative to the fit-to-viewport scale: 1 when fitted, more when zoomed in. */
	public float getScale() {
		return mZoom;
	}

	void panBy(float dx, float dy) {
		mPanX += dx;
		mPanY += dy;
		applyMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyMatrix();
	}

	private void zoomTo(float zoom) {
		if (getDrawable() == null) {
			return;
		}
		zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
		mPanX *= zoom / mZoom;
		mPanY *= zoom / mZoom;
		mZoom = zoom;
		applyMatrix();
	}

	private void applyMatrix() {
		Drawable d = getDrawable();
		// the laid-out size once known, the viewport given by setScreenWH before that
		int w = getWidth() > 0 ? getWidth() : mScreenW;
		int h = getHeight() > 0 ? getHeight() : mScreenH;
		if (mMatrix == null || d == null || w <= 0 || h <= 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		float scale = Math.min(w / dw, h / dh) * mZoom;
		// no gap on a side where the picture is larger than the viewport
		float maxX = Math.max(0, (dw * scale - w) / 2);
		float maxY = Math.max(0, (dh * scale - h) / 2);
		mPanX = Math.max(-maxX, Math.min(maxX, mPanX));
		mPanY = Math.max(-maxY, Math.min(maxY, mPanY));
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((w - dw * scale) / 2 + mPanX, (h - dh * scale) / 2 + mPanY);
		setImageMatrix(mMatrix);
	}
}
