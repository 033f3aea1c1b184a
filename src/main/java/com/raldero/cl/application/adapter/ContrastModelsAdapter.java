/*
 * Lists the models held in ContrastManager's contrast queue, each labelled "series/model", with
 * either a selection box or a delete button depending on showDelState. Tapping a row or its box
 * toggles the model in mComparisonModels, up to two models, which the caller reads through
 * getComparisonModels. Deleting removes the model through ContrastManager and refreshes. Every
 * notifyDataSetChanged re-reads the queue and clears the selection.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.manager.ContrastManager;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格对比.
 */
public class ContrastModelsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Models> mContrastModels;
	/**
	 * Chosen by updateDelState: true shows delete buttons and hides the selection boxes.
	 */
	private boolean showDelState;
	/**
	 * Null until the first selection click; membership is tested with indexOf, so it follows
	 * Models.equals.
	 */
	private ArrayList<Models> mComparisonModels;
	
	public ContrastModelsAdapter(Context context){
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mContrastModels == null ? 0 : mContrastModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mContrastModels == null ? null : mContrastModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = mLayoutInflater.inflate(R.layout.contrast_list_item_page, null);
		}
		Models mModelBean =  (Models) getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.contrast_model);
		title.setText(new StringBuilder().append(mModelBean.seriesName).append("/").append(mModelBean.modelName).toString());
		// set onclick
		convertView.setTag(mModelBean);
		convertView.setOnClickListener(mSelectListener);
		
		View selectBtn = convertView.findViewById(R.id.contrast_select);
		selectBtn.setBackgroundResource((mComparisonModels == null || (mComparisonModels != null && mComparisonModels.indexOf(mModelBean) == -1)) ? R.drawable.box :
					R.drawable.box_selected);
		selectBtn.setTag(mModelBean);
		selectBtn.setOnClickListener(mSelectListener);
		
		View delBtn = convertView.findViewById(R.id.contrast_del);
		delBtn.setTag(mModelBean);
		delBtn.setOnClickListener(mDelListener);
		
		if(showDelState){
			delBtn.setVisibility(View.VISIBLE);
			selectBtn.setVisibility(View.GONE);
		}else{
			delBtn.setVisibility(View.GONE);
			selectBtn.setVisibility(View.VISIBLE);
			}
		
	
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Reloads the queue and drops the current selection, so any refresh starts with no models
		// chosen.
		mContrastModels = ContrastManager.getContrastQueue();
		if( !StringUtils.isEmpty(mComparisonModels) ){
			mComparisonModels.clear();
		}
		super.notifyDataSetChanged();
	}

	private final View.OnClickListener mSelectListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Models mModelBean = (Models) v.getTag();
			if( mComparisonModels == null ){
				mComparisonModels = new ArrayList<Models>();
			}
			boolean isSelect = mComparisonModels.indexOf(mModelBean) != -1;
			
			// The view clicked may be the row or the box itself; findViewById also matches the
			// view's own id, so both cases reach the box.
			View selectBtn = v.findViewById(R.id.contrast_select);			
			if( isSelect ){
				mComparisonModels.remove(mModelBean);
				selectBtn.setBackgroundResource(R.drawable.box);
			}else{
				// Selection is capped at two models; a third tap shows a toast and changes
				// nothing.
				if (mComparisonModels.size() >= 2){
					MToastDialog.showSameToast(mContext, "每次只能对比两款车型");
				} else {
					if ( mComparisonModels.indexOf(mModelBean) == -1){
						mComparisonModels.add(mModelBean);
						selectBtn.setBackgroundResource(R.drawable.box_selected);
					}
				}
			}
		}
	};
	
	private final View.OnClickListener mDelListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Models mModelBean = (Models) v.getTag();
			ContrastManager.getInstance(mContext).removeContrastFromQueue(mModelBean);
			notifyDataSetChanged();

		}
	};
	
	public ArrayList<Models> getComparisonModels(){
		return mComparisonModels;
	}
	
	public void updateDelState(boolean showDelState){
		this.showDelState = showDelState;
		// notifyDataSetInvalidated bypasses the overridden notifyDataSetChanged, so switching
		// modes keeps the queue and the selection as they are.
		notifyDataSetInvalidated();
	}
}
