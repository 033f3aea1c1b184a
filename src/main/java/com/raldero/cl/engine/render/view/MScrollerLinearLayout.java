/*
 * A horizontal drawer that rests beyond the right screen edge and slides in to cover TEMP_W
 * pixels. A sideways drag is claimed by onInterceptTouchEvent, then onTouchEvent moves the layout
 * with the finger. On release it snaps open or closed by fling speed or by position. changeTo
 * plays a 300 ms translation, then lays the view out at its target bounds and tells the
 * MScrollerListener whether it opened or closed. The left and right fields hold the bounds that
 * onLayout reapplies.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.raldero.cl.R;
import com.raldero.cl.application.base.ClApplication;

public class MScrollerLinearLayout extends LinearLayout {
	// 每当滑动速度达到该值时即触发屏幕滚动
	private static final int SNAP_VELOCITY = 1200;
	private VelocityTracker velocityTracker;
	int left = 0;
	int right = 0;
	private int scrollStatues = 0;
	private int screenWidth;
	private int screenHeight;
	public static final int HIDE = 0;
	public static final int DISPLAY = 2;
	/**
	 * The drawer width is 33/40 of the screen with integer division first, so a 1080 px screen
	 * gives 1080/40 = 27, times 33 = 891 px.
	 */
	public static final int TEMP_W = ClApplication.mScreenWidth/40*33;
	private float touchX = 0;
	private float touchY = 0;
	private float mLeftDistance;
	private Animation animation = null;

	public MScrollerLinearLayout(Context context) {
		super(context);
		init(context);
	}
	public MScrollerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);//横排
		View myView = LayoutInflater.from(context).inflate(R.layout.scrollhandle, null);
		this.addView(myView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		screenWidth = ClApplication.mScreenWidth;
		screenHeight = ClApplication.mScreenHeight;

		left = screenWidth;
		right = screenWidth+TEMP_W;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// After a layout change, the stored drawer bounds are reapplied so the parent's pass
			// does not pull the drawer back to its normal slot.
			if (left!=0 || right!=0) {
				this.layout(left, 0, right, screenHeight);
			}
		}

	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float mCurrentX = event.getX();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				mLeftDistance = mCurrentX;
				break;
			case MotionEvent.ACTION_MOVE:
				// Keeps the pressed point under the finger. getX is relative to this view, which
				// moves with each layout, so x minus the press x is the shift since the last
				// layout.
				left = (int)(mCurrentX - mLeftDistance + this.getLeft())  ;
				right = left + TEMP_W;
				// Moves only while the left edge lies strictly between the open position and the
				// screen edge. A step past either limit is not laid out.
				if (isCanMove(left)) {
					if (velocityTracker != null){
						velocityTracker.addMovement(event);
					}
					this.layout(left, 0, right, screenHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
				int xVelocity = 0;
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
					// Units of 1000 give pixels per second, and a negative value means a leftward
					// fling.
					velocityTracker.computeCurrentVelocity(1000);
					xVelocity = (int) velocityTracker.getXVelocity();
				}
				// A leftward fling faster than 1200 px/s, or a left edge at or left of the screen
				// centre, opens the drawer. Otherwise the edge is right of centre and the drawer
				// closes. For example, on a 1080 px screen an edge at 500 with no fling opens it.
				if (xVelocity < -SNAP_VELOCITY || left <= screenWidth / 2) {
					changeTo(DISPLAY);
				} else if (xVelocity > SNAP_VELOCITY || left > screenWidth / 2) {
					changeTo(HIDE);
				}
				touchX = 0;
				touchY = 0;
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}

				invalidate();
				break;
			default:
				break;
		}
		return true;
	}
	/**
	 * 完成切换
	 */
	public void change() {
		int status = this.HIDE;
		if (scrollStatues == this.HIDE) {
			status = this.DISPLAY;
		}else if(scrollStatues == this.DISPLAY){
			status = this.HIDE;
		}
		changeTo(status);
	}

	/**
	 * 切换到那个状态状态
	 * @param type
	 */
	private void changeTo(int type) {
		int desX = 0;
		if (type == HIDE) {
			// desX is the shift from the current left edge to the target. left and right are set
			// to the target now so that onAnimationEnd and onLayout use it.
			desX = screenWidth - this.getLeft();
			left = screenWidth;
			right = TEMP_W + screenWidth;
			scrollStatues = HIDE;
		} else if (type == DISPLAY) {
			desX = screenWidth - TEMP_W - this.getLeft();
			left = screenWidth - TEMP_W;
			right = screenWidth;
			scrollStatues = DISPLAY;
		}
		// The animation is skipped only when the left edge is exactly at screenWidth. In that case
		// a layout request applies the stored bounds and the listener is told at once.
		if (this.getLeft() != screenWidth) {
			animation = new TranslateAnimation(0, desX, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The animation is cleared before the layout call so its translation is not
					// added on top of the new bounds.
					clearAnimation();
					//动画结束后固定到最终位置
					MScrollerLinearLayout.this.layout(left, 0, right, screenHeight);
					if(mListener!=null){
						if (scrollStatues == HIDE) {
							mListener.onClosed();
						}else {
							mListener.onOpened();
						}
					}
				}
			});
			this.startAnimation(animation);
		} else {
			requestLayout();
			if(mListener!=null){
				if (scrollStatues == HIDE) {
					mListener.onClosed();
				}else {
					mListener.onOpened();
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		boolean backValue = false;
		float mCurrentX = ev.getX();
		float mCurrentY = ev.getY();
		float xDistance = 0;
		float yDistance = 0;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(ev);
				}
				mLeftDistance = mCurrentX;
				touchX=mCurrentX;
				touchY=mCurrentY;
				break;
			case MotionEvent.ACTION_MOVE:
				xDistance = (mCurrentX - touchX);
				yDistance = (mCurrentY - touchY);
				// While the drawer is open, a leftward move is never intercepted, so children keep
				// such gestures.
				if(scrollStatues ==DISPLAY && xDistance <0){
					backValue = false;
				}else if(Math.abs(xDistance) - Math.abs(yDistance) >0 && Math.abs(xDistance) > 15){
					backValue = true;
				}else {
					backValue = false;
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				touchX=0;
				touchY=0;
				break;
		}
		return backValue;
	}

	/**
	 * 判断是否可以移动
	 * @param leftX
	 * @return
	 */
	private boolean isCanMove(int leftX) {
		// Both ends are exclusive, so with a 1080 px screen and an 891 px drawer the left edge
		// must lie between 189 and 1080.
		return leftX < screenWidth && leftX > screenWidth-TEMP_W;
	}
	
	/**
	 * 返回是否展开
	 * @return
	 */
	public boolean isOpened(){
		if(scrollStatues == DISPLAY){
			return true;
		}
		return false;
	}
	
	public interface MScrollerListener {
		public void onOpened();

		public void onClosed();
	}
	
	MScrollerListener mListener;
	/**
	 * 有些时候需要外部处理一些事情
	 * @param mScrollerListener
	 */
	public void setScrollerListener(MScrollerListener mScrollerListener) {
		this.mListener = mScrollerListener;
	}
}
