/*
 * Displays Buy records one per row, with image, short title, guide price, discount text, sign-up
 * count and remaining time, and grows as further batches are appended through addData.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.model.Buy;
import com.raldero.cl.engine.render.image.SmartImageView;

import java.util.List;

public class BuyAdapter extends BaseAdapter {

	private View.OnClickListener mListClickListener;
	private LayoutInflater mLayoutInflater;
	private List<Buy> mBuys;
	
	/**
	 * Every row gets this listener, and each row's tag is its Buy object.
	 */
	public BuyAdapter(Context context,View.OnClickListener mClickListener) {
		this.mListClickListener = mClickListener;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mBuys == null ? 0 : mBuys.size();
	}

	@Override
	public Object getItem(int position) {
		return mBuys == null ? null : mBuys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.buy_list_item_page, null);
		}
		Buy temp = (Buy) getItem(position);
		
		SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.image);
		// img_border is passed for both drawable arguments of setImageUrl.
		imageView.setImageUrl(temp.ImgSrc,R.drawable.img_border,R.drawable.img_border);
		
		TextView mTitleView = (TextView) convertView.findViewById(R.id.modelName);
		mTitleView.setText(temp.TitleShort);
		
		TextView mGuidePrice = (TextView) convertView.findViewById(R.id.guide_price);
		mGuidePrice.setText(temp.GuidePrice);
		
		TextView mDiscount = (TextView) convertView.findViewById(R.id.discount);
		// Discount text containing neither "折" nor "现场" is prefixed with DiscountType; otherwise
		// it is shown alone.
		if (temp.Discount.indexOf("折") == -1 && temp.Discount.indexOf("现场") == -1) {
			mDiscount.setText(temp.DiscountType + temp.Discount);
		} else {
			mDiscount.setText(temp.Discount);
		}
		
		TextView mOrderNum = (TextView) convertView.findViewById(R.id.orderNum);
		mOrderNum.setText(temp.OrderNum + "人报名");
		
		TextView mLastTime = (TextView) convertView.findViewById(R.id.last_time);
		mLastTime.setText(temp.getOverTime());
		
		// The row tag carries the Buy, so the click listener can read it directly from the clicked
		// view.
		convertView.setTag(temp);
		convertView.setOnClickListener(mListClickListener);
		
		return convertView;
	}

	/**
	 * The first batch is kept by reference, so later batches are appended into the caller's first
	 * list itself.
	 */
	public void addData(List<Buy> temp) {
		if (mBuys != null) {
			mBuys.addAll(temp);
		} else {
			mBuys = temp;
		}
		notifyDataSetChanged();
	}
}
