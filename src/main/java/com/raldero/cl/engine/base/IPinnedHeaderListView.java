/*
 * Lets a list pick which section its pinned header shows and reconfigure that header for a given
 * section.
 */
package com.raldero.cl.engine.base;

/**
 * 带PinnedHeaderListView的AdapterView,需要实现该接口来显示PinnedHeaderListView的Header.
 * 
 * PinnedHeaderListView.java
 *
 */
public interface IPinnedHeaderListView
{

  /**
   * 指定要显示的section
   * 
   * @param section 指定的section
   */
  public void setSpecifiedSection(int section);

  public void configureHeaderView(int section);
}
