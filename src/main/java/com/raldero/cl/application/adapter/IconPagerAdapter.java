/*
 * Gives an icon resource id for each index, plus the number of entries.
 */
package com.raldero.cl.application.adapter;

public interface IconPagerAdapter {

	public int getIconResId(int index);

	public int getCount();
}
