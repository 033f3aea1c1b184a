/*
 * An overlay that shows one of three inflated panels (loading, result message or error) or hides
 * itself entirely. Each show method first makes the frame visible, then sets its own panel visible
 * and the other two gone. The variants that take text set the message before switching. A click on
 * the error panel asks the registered RetryListener to retry.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.R;

public class MPageInfoView extends FrameLayout implements View.OnClickListener{
	private LinearLayout mLoadingPage;
	private LinearLayout mLoadingError;
	private LinearLayout mLoadingResult;
	private TextView mLoading ;
	private TextView mResult;
	private Context mContext;
	
	private RetryListener mRetryListener;
	public MPageInfoView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public MPageInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init(){
		// Inflating with this frame as root attaches the layout here and returns this frame, so
		// the lookups below search the inflated content.
		View mView = LayoutInflater.from(mContext).inflate(R.layout.loading_page_info, this);

		mLoadingPage = (LinearLayout) mView.findViewById(R.id.loadingPage);
		mLoading = (TextView)mLoadingPage.findViewById(R.id.loading_page_ing);
		
		mLoadingResult = (LinearLayout) mView.findViewById(R.id.loadingResult);
		mResult = (TextView)mLoadingResult.findViewById(R.id.loading_page_result);
		
		
		mLoadingError = (LinearLayout) mView.findViewById(R.id.loadingError);
		// Only the error panel gets this click listener, and onClick also filters on it.
		mLoadingError.setOnClickListener(this);
	}
	
	public void hideLoadingInfo(){
		this.setVisibility(GONE);
		mLoadingPage.setVisibility(GONE);
		mLoadingResult.setVisibility(GONE);
		mLoadingError.setVisibility(GONE);
	}
	
	public void showLoadingPage(){
		if(this.getVisibility()!=VISIBLE){
			this.setVisibility(VISIBLE);
		}
		mLoadingPage.setVisibility(VISIBLE);
		mLoadingResult.setVisibility(GONE);
		mLoadingError.setVisibility(GONE);
	}
	
	public void showLoadingPage(String loadingstr){
		mLoading.setText(loadingstr);
		showLoadingPage();
	}
	
	public void showLoadingError(){
		if(this.getVisibility()!=VISIBLE){
			this.setVisibility(VISIBLE);
		}
		mLoadingError.setVisibility(VISIBLE);
		mLoadingPage.setVisibility(GONE);
		mLoadingResult.setVisibility(GONE);
	}
	
	public void showLoadingResult(){
		if(this.getVisibility()!=VISIBLE){
			this.setVisibility(VISIBLE);
		}
		mLoadingResult.setVisibility(VISIBLE);
		mLoadingPage.setVisibility(GONE);
		mLoadingError.setVisibility(GONE);
	}
	
	public void showLoadingResult(String loadingstr){
		mResult.setText(loadingstr);
		showLoadingResult();
	}
	
	public interface RetryListener {
		public void doRetry();
	}
	
	/**
	 * Set this before the error panel can be shown, since onClick invokes the stored listener
	 * directly.
	 */
	public void setRetryListner(RetryListener retry){
		this.mRetryListener = retry;
	}
	
	@Override
	public void onClick(View v) {
		if(v == mLoadingError){
			mRetryListener.doRetry();
		}
	}
}
