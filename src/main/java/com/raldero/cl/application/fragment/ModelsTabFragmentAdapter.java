/*
 * A two-page pager adapter for one Models value. Page i gets a new ModelsTabFragment with show
 * type i, so page 0 is the dealer tab and page 1 the parameters tab. Titles come from CONTENT by
 * the same index.
 */
package com.raldero.cl.application.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raldero.cl.application.model.Models;

public class ModelsTabFragmentAdapter extends FragmentPagerAdapter {

	private static final String[] CONTENT = new String[] { "车价", "参数" };

	private Models mModels;

	public ModelsTabFragmentAdapter(FragmentManager fm, Models mModels) {
		super(fm);
		this.mModels = mModels;
	}

	@Override
	public Fragment getItem(int position) {
		return ModelsTabFragment.newInstance(position, mModels);
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
