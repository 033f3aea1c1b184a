/*
 * Limits a Button's touchable region to an irregular shape. With a TouchChecker set, a press
 * outside the area it accepts is refused, so this view handles nothing more of that gesture. With
 * no checker set, touches behave as for a plain Button.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class MImageButton extends Button{
	
	public void setTouchChecker(TouchChecker touchChecker) {
		this.touchChecker = touchChecker;
	}

	private TouchChecker touchChecker;

	public MImageButton(Context context) {
		super(context);
		init(context);
	}

	public MImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean backValue = true;
		if(touchChecker==null){
			backValue = super.onTouchEvent(event);
		}else{
			// Only the press is tested. Once it is accepted, moves and the release go to the
			// Button logic, so sliding out of the area still completes the gesture.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(touchChecker.isInTouchArea((int)event.getX(), (int)event.getY(),getWidth(),getHeight())){
					backValue = super.onTouchEvent(event);
				}else{
					backValue = false;
				}
				break;
			case MotionEvent.ACTION_UP:
			default:
				backValue = super.onTouchEvent(event);
			}
		}
		return backValue;
	}

	/**
	 * 
	 * 判断是否是有效的点击区域,通常是针对不规则效果图的有效的点击
	 * 
	 */
	public interface TouchChecker {
		/**
		 * x and y are the touch point in this view's coordinates, truncated to int; width and
		 * height are the view's current size.
		 */
		boolean isInTouchArea(int x, int y, int width, int height);
	}
}
