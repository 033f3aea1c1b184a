/*
 * Page indicator attached to a ViewPager and itself a page-change listener; implementations bind a
 * pager, refresh when data changes and jump to a given page.
 */
package com.raldero.cl.engine.base;

import android.support.v4.view.ViewPager;

public interface IPageIndicator extends ViewPager.OnPageChangeListener
{

  void setViewPager(ViewPager pagerView);

  void setViewPager(ViewPager pagerView, int currentPageIndex);

  void notifyDataSetChanged();

  void setCurrentItem(int currentPageIndex);

  /**
   * 设置ViewPager Page改变的Listener
   * 
   * @param onPageChangeListener
   */
  void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);
}
