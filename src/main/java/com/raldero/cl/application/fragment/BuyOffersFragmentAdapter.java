/*
 * Two-page pager adapter whose titles come from CONTENT and whose pages come from
 * BuyOffersFragment.newInstance with the page index.
 */
package com.raldero.cl.application.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class BuyOffersFragmentAdapter extends FragmentPagerAdapter {

	// 0: 经销商优惠(PreferentialView), 1: 团购(BuyView)
	private static final String[] CONTENT = new String[] { "优惠", "团购" };

	public BuyOffersFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return BuyOffersFragment.newInstance(position);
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
		// Every page is reported as changed, so notifyDataSetChanged makes the pager instantiate
		// its pages again.
		return POSITION_NONE;
	}

}
