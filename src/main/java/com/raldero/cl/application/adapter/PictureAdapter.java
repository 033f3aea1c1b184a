/*
 * Shows a grid of numbered pictures loaded from URLs, with an optional trailing "more" tile.
 * Pictures are only appended, through addData. setHideStatus decides whether getCount reserves one
 * extra position after the last picture. getView draws that position as the more tile and every
 * other position as a picture numbered from 1.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.model.Picture;
import com.raldero.cl.engine.render.image.SmartImageView;
import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	/**
	 * Cell width is half the screen width minus 30 and height is three quarters of that; a
	 * 720-wide screen gives 330 by 247.
	 */
	private static final int VIEWW = (ClApplication.mScreenWidth >> 1) - 30;
	private static final int VIEWH = VIEWW * 3 / 4;
	
	private LayoutInflater mLayoutInflater;
	private ArrayList<Picture> mPictureList = new ArrayList<Picture>();
	private boolean mHideStatus = false;
	
	public PictureAdapter(Context context) {
		
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// An empty list gives 0 even with the more tile enabled; otherwise 5 pictures give 6
		// positions, or 5 when hidden.
		return StringUtils.isEmpty(mPictureList) ? 0 : (mHideStatus ? mPictureList.size() : mPictureList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return StringUtils.isEmpty(mPictureList) ? null : mPictureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.picture_list_item_page, null);
		}
		// The view is tagged with its position.
		convertView.setTag(position);
		View numberParent = convertView.findViewById(R.id.numberC);
		numberParent.setVisibility(View.VISIBLE);
		
		// A position equal to the list size exists only while the more tile is not hidden.
		if (!mHideStatus && position == mPictureList.size()) {
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			imageView.setTag("more_pics_selector");
			// Clears any picture left in a recycled cell so only the tile background shows.
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			((View) imageView.getParent()).setLayoutParams(new FrameLayout.LayoutParams(VIEWW, VIEWH));
			imageView.setBackgroundResource(R.drawable.image_collection_show_more);	
			((TextView) numberParent.findViewById(R.id.number)).setText("更多"); // its picture is a plain shape
		} else {
			Picture picture = mPictureList.get(position);
			SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.image);
			((View) imageView.getParent()).setLayoutParams(new FrameLayout.LayoutParams(VIEWW, VIEWH));
			// Clears drawables left by a reused cell, possibly the more tile, before the URL load
			// starts.
			imageView.setBackgroundDrawable(null);
			imageView.setImageDrawable(null);
			imageView.setImageUrl(picture.bigImagePath);
			TextView numberView = (TextView)convertView.findViewById(R.id.number);
			numberView.setText(String.valueOf(position + 1));
		}
		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the count changes on the next refresh.
	 */
	public void setHideStatus(boolean hideStatus) {
		this.mHideStatus = hideStatus;
	}
	
	public void addData(List<Picture> pictureList) {
		mPictureList.addAll(pictureList);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own list, so changes made through it alter what is shown.
	 */
	public ArrayList<Picture> getData() {
		return mPictureList;
	}
}
