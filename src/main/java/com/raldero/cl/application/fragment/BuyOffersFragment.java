/*
 * Shows one of two tab views, picked by the show type given to newInstance: 0 builds a
 * PreferentialView and any other value builds a BuyView. The type is saved under "position" so a
 * recreated fragment builds the same view, and the built view is kept as the FragmentView that
 * onActivityCreated asks to load its data.
 */
package com.raldero.cl.application.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldero.cl.application.part.BuyView;
import com.raldero.cl.application.part.FragmentView;
import com.raldero.cl.application.part.PreferentialView;
import com.raldero.cl.util.C;

public class BuyOffersFragment extends Fragment {

	public static final int TAB_BUY = 1;
	public static final int TAB_OFFERS = 0;
	private FragmentView mFragmentView;
	private int showType = C.INVALID;
	/**
	 * The type goes into a field, not into arguments, so a fragment that the system recreates
	 * starts with C.INVALID and must get the type from the saved bundle.
	 */
	public static  BuyOffersFragment newInstance(int showType){
		BuyOffersFragment mBuyOffersFragment = new BuyOffersFragment();
		mBuyOffersFragment.showType = showType;
		return mBuyOffersFragment;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", showType);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This relies on onCreateView having run first, because every branch there assigns
		// mFragmentView.
		mFragmentView.loadData();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The bundle is read only while the field still holds its initial value, so a type set by
		// newInstance wins.
		if (savedInstanceState != null && showType == C.INVALID) {
			showType = savedInstanceState.getInt("position");
		}
		LinearLayout layout;
		switch (showType) {
	
		case TAB_OFFERS:
			PreferentialView mPreferentialView = new PreferentialView(getActivity());
			mPreferentialView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mFragmentView = mPreferentialView;
			layout = mPreferentialView;
			break;
		// This covers TAB_BUY and every other value, including C.INVALID when no state was saved.
		default:
			BuyView mBuyFragmentView = new BuyView(
					getActivity());
			mBuyFragmentView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mFragmentView = mBuyFragmentView;
			layout = mBuyFragmentView;
			break;
		}
		return layout;
	}
}
