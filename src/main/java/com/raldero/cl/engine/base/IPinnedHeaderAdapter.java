package com.raldero.cl.engine.base;

import android.view.View;

/**
 * 带PinnedHeaderListView的AdapterView,需要实现该接口来显示PinnedHeaderListView的Header.
 * 
 * PinnedHeaderListView.java
 *
 */
public interface IPinnedHeaderAdapter
{
  /**
   * 该接口设定了PinnedHeader可能的状态
   */
  int PINNED_HEADER_GONE = 0;
  /**
   * getPinnedHeaderState returns one of these three values; other ints have no defined meaning
   * here.
   */
  int PINNED_HEADER_VISIBLE = 1;
  int PINNED_HEADER_PUSHED_UP = 2;

  /**
   * 为Header设置数据
   * 
   * @param header Pinned Header view.
   * @param position 指定Item的position
   * @param alpha header的透明度
   */
  public void configurePinnedHeader(View header, int position, int alpha);

  /**
   * 获取指定position的Header状态
   * 
   * @param position 指定的section position
   * @return Pinned Header的状态
   */
  public int getPinnedHeaderState(int position);
}
