/*
 * Shows either a dealer view or a parameters view for one Models value. The tab type and the
 * Models both come from newInstance, and both are saved under "position" and "Models" so they can
 * be rebuilt after recreation. onCreateView picks the view and stores it as mFragmentView, and
 * onActivityCreated then tells it to load its data.
 */
package com.raldero.cl.application.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldero.cl.application.model.Models;
import com.raldero.cl.application.part.DealerView;
import com.raldero.cl.application.part.FragmentView;
import com.raldero.cl.application.part.ParamtersView;
import com.raldero.cl.util.C;

public class ModelsTabFragment extends Fragment {

	private FragmentView mFragmentView;
	private int showType = C.INVALID;
	private Models mModels;
	public static final int TAB_DEALER = 0;
	public static final int TAB_PARAMS = 1;

	/**
	 * Both values are set as fields, not as arguments; after recreation they are restored only
	 * from onSaveInstanceState's bundle.
	 */
	public static ModelsTabFragment newInstance(int showType, Models mModels) {
		ModelsTabFragment fragment = new ModelsTabFragment();
		fragment.showType = showType;
		fragment.mModels = mModels;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", showType);
		// mModels must be Parcelable to go into the bundle; this stores the whole object, not only
		// its id.
		outState.putParcelable("Models", mModels);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFragmentView.loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The Models is restored together with the type and under the same condition, so a
		// fragment from newInstance keeps the values it was given.
		if (savedInstanceState != null && showType == C.INVALID) {
			showType = savedInstanceState.getInt("position");
			mModels = savedInstanceState.getParcelable("Models");
		}
		LinearLayout layout = null;
		// Only types 0 and 1 build a view; the dealer view gets the whole Models and the
		// parameters view gets only modelId.
		if (showType == TAB_DEALER) {
			DealerView mDealerView = new DealerView(getActivity(), mModels);
			mDealerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mFragmentView = mDealerView;
			layout = mDealerView;
		} else if (showType == TAB_PARAMS) {
			ParamtersView mParamtersView = new ParamtersView(getActivity(),
					mModels.modelId);
			mParamtersView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mFragmentView = mParamtersView;
			layout = mParamtersView;
		}
		return layout;
	}
}
