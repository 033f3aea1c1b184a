/*
 * Shows dealers with a gold-dealer mark, name, address, and either a distance in metres or a
 * minimum price in 万, chosen by showType. addData appends each new page. When the type changes,
 * the old rows are discarded first. addData does not notify the list view, so the caller must do
 * so.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.model.Dealer;
import com.raldero.cl.util.C;

import java.util.List;

public class DealerPriceAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<Dealer> mDealerList;
	private int showType;
	
	public DealerPriceAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDealerList==null ? 0 : mDealerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDealerList==null? null : mDealerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.dealer_price_list_item_page, null);
		}
		
		Dealer dealer = mDealerList.get(position);
		
		View goldDealer = convertView.findViewById(R.id.dealer_gold);
		// INVISIBLE rather than GONE keeps the mark's space, so rows stay aligned.
		goldDealer.setVisibility(dealer.isGoldDealer()? View.VISIBLE : View.INVISIBLE);
		
		TextView name = (TextView) convertView.findViewById(R.id.dealer_name);
		name.setText(dealer.dealerName);
		
		TextView address = (TextView) convertView.findViewById(R.id.dealer_address);
		address.setText(dealer.companyAddress);
		
		TextView minPriceView = (TextView) convertView.findViewById(R.id.dealer_min_price);
		if (showType == C.SEQUENCE_TYPE_DISTANCE){
			minPriceView.setText(dealer.Distance+"米");
		} else {
			minPriceView.setText(dealer.MinPRICE + "万");
		}
		return convertView;
	}
	
	public void addData(List<Dealer> dealerLists,int showType){
		
		if (this.showType != showType){
			clearData();
		}
		
		this.showType = showType;
		
		if(mDealerList == null){
			// The first page's list is adopted by reference, and later pages are appended into
			// that same list object.
			mDealerList = dealerLists;
		}else {
			for(Dealer temp : dealerLists){
				mDealerList.add(temp);
			}
		}
		
	}
	private void clearData(){
		if(mDealerList != null){
			// clear() empties the list object itself, which may be the caller's first-page list.
			mDealerList.clear();
			mDealerList = null;
		}
	}

}
