/*
 * A view group whose two children, picked by attribute ids, form a drawer: the content slides down
 * from above the top edge and the handle is always laid out directly below it. Tapping the handle
 * or calling animateOpen/animateClose runs a ValueAnimator that moves both children by offsetting
 * them. onLayout reads the same shared state (expanded, animating, animated top), so a relayout
 * mid-animation keeps the current position. When an animation ends, the resting state is
 * committed, the content is hidden if closed, and a listener fires only on a real change.
 */
package com.raldero.cl.engine.render.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raldero.cl.R;

/**
 * 从上往下拉开的抽屉: 关闭时把手在顶部, 打开时内容从顶部滑下, 把手在内容下方.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	private static final int ANIMATION_DURATION = 300;

	/**
	 * Child ids are read once from the handle and content attributes; the constructor rejects 0
	 * and equal ids, and onFinishInflate resolves them to views.
	 */
	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;

	/**
	 * Resting state: only finishAnimation changes it, so it keeps the old value while an animation
	 * runs.
	 */
	private boolean mExpanded = false;
	private boolean mAnimating = false;
	/**
	 * Current content top while animating; onLayout uses it instead of the resting position.
	 */
	private int mAnimTop;
	private ValueAnimator mAnimator;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public static interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public static interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
		if (mHandleId == 0) {
			throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
		}
		if (mContentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
		}
		if (mHandleId == mContentId) {
			throw new IllegalArgumentException("The content and handle attributes must refer to different children.");
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		if (mHandle == null) {
			throw new IllegalArgumentException("The handle attribute must refer to an existing child.");
		}
		mContent = findViewById(mContentId);
		if (mContent == null) {
			throw new IllegalArgumentException("The content attribute must refer to an existing child.");
		}
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during an animation are ignored, so only the public methods can reverse a
				// running one.
				if (mAnimating) {
					return;
				}
				if (mExpanded) {
					animateClose();
				} else {
					animateOpen();
				}
			}
		});
		mContent.setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		int handleHeight = mHandle.getMeasuredHeight();

		// The content may only use the height left under the handle, floored at 0. For example, an
		// AT_MOST 800 spec with a 60px handle lets the content have at most 740.
		int rest = Math.max(0, heightSize - handleHeight);
		LayoutParams lp = mContent.getLayoutParams();
		mContent.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(rest, heightMode), 0, lp.height));

		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: resolveSize(handleHeight + mContent.getMeasuredHeight(), heightMeasureSpec);
		int width = Math.max(mHandle.getMeasuredWidth(), mContent.getMeasuredWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int contentHeight = mContent.getMeasuredHeight();
		int top;
		if (mAnimating) {
			top = mAnimTop;
		} else {
			// At rest the content sits at 0 when open, or fully above the top edge when closed, so
			// the handle then starts at y 0.
			top = mExpanded ? 0 : -contentHeight;
		}
		mContent.layout(0, top, mContent.getMeasuredWidth(), top + contentHeight);
		// The handle is centred horizontally while the content stays left-aligned. For example,
		// width 480 and handle 120 give a left of 180.
		int handleLeft = (r - l - mHandle.getMeasuredWidth()) / 2;
		mHandle.layout(handleLeft, top + contentHeight, handleLeft + mHandle.getMeasuredWidth(),
				top + contentHeight + mHandle.getMeasuredHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 打开的内容区域不把触摸透给下面的视图
		if (mContent.getVisibility() == VISIBLE && event.getY() < mContent.getBottom()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void animateOpen() {
		animateTo(true);
	}

	public void animateClose() {
		animateTo(false);
	}

	private void animateTo(final boolean open) {
		// At rest, a call for the current state does nothing. While animating, every call restarts
		// from the present top with the full duration, so a close continues from wherever an
		// unfinished open left the content.
		if (!mAnimating && mExpanded == open) {
			return;
		}
		if (mAnimator != null) {
			// Listeners are removed before cancel because cancel still delivers onAnimationEnd,
			// which would otherwise commit the abandoned direction.
			mAnimator.removeAllListeners();
			mAnimator.cancel();
		}
		mContent.setVisibility(VISIBLE);
		mAnimTop = mContent.getTop();
		mAnimating = true;
		int target = open ? 0 : -mContent.getHeight();
		mAnimator = ValueAnimator.ofInt(mAnimTop, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				finishAnimation(open);
			}
		});
		mAnimator.start();
	}

	private void moveTo(int top) {
		// Both children move by the same delta without a relayout. For example, a top going from
		// -200 to -150 shifts each child down 50.
		int delta = top - mContent.getTop();
		mAnimTop = top;
		mContent.offsetTopAndBottom(delta);
		mHandle.offsetTopAndBottom(delta);
		invalidate();
	}

	private void finishAnimation(boolean open) {
		mAnimator = null;
		mAnimating = false;
		// An open reversed before it ends finishes closed, so changed is false and no close
		// callback fires.
		boolean changed = mExpanded != open;
		mExpanded = open;
		if (!open) {
			mContent.setVisibility(GONE);
		}
		// Because mAnimating is now false, the relayout puts the children at their resting
		// positions.
		requestLayout();
		if (changed) {
			if (open && mOnDrawerOpenListener != null) {
				mOnDrawerOpenListener.onDrawerOpened();
			} else if (!open && mOnDrawerCloseListener != null) {
				mOnDrawerCloseListener.onDrawerClosed();
			}
		}
	}

	public boolean isOpened() {
		return mExpanded;
	}

	public View getHandle() {
		return mHandle;
	}

	public View getContent() {
		return mContent;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}
}
