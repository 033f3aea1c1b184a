/*
 * Callback fired when the letter touched on a side index bar changes.
 */
package com.raldero.cl.engine.base;

/**
 * 侧边栏事件监听器
 */
public interface ILetterChangedListener 
{
	 public abstract void onTouchingLetterChanged(final String s) ;
}
