/*
 * Gives one PluginFragment per page, passing the page index as its page number, with the page
 * count taken from PluginManager.getPageCount and every title empty. POSITION_NONE makes the pager
 * re-add its pages after notifyDataSetChanged, so changes to the plugin lists show up.
 */
package com.raldero.cl.application.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raldero.cl.application.manager.PluginManager;

public class PluginFragmentAdapter extends FragmentPagerAdapter {

	public PluginFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return PluginFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return PluginManager.getPageCount();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
