/*
 * TextView that always reports being focused, so a marquee keeps scrolling even when the view is
 * not focused.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直处于焦点状态的TextView, 跑马灯不会停.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
