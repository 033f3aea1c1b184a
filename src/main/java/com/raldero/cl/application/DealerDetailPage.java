/*
 * Shows one dealer's name, address, sales phone and map location. initUI builds the views and the
 * map, then initData picks a source: a Dealer parcelled in the intent fills the page at once
 * through initDealerInfo. Otherwise a dealer id triggers a request whose JSON reply reaches
 * handleTask, is parsed by parserJsonData and shown by updateDealerInfo. Both fill paths set
 * salePhone, which the phone click listener reads, and add a marker overlay centred on the dealer.
 */
package com.raldero.cl.application;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.model.Dealer;
import com.raldero.cl.application.model.DealerDetail;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Implements OnCancelListener so that cancelling the loading dialog opened in handleTask dismisses
 * the progress state.
 */
public class DealerDetailPage extends BasePage implements DialogInterface.OnCancelListener{

	private TextView dealer_address;
	private TextView dealer_phone;
	private ImageView dealer_gold;
	
	private TextView dealer_name;
	
	private String salePhone;
	
	private MyOverlay mOverlay; 
	private MapController mMapController;

	private MapView mBMapView=null;
	
	private TextView titleView=null; 
	
	private Dealer dealer;
	
	@Override
	public void initTitleBar() {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.dealer_detail_page);
		
		MTitleBarView mTitleBar=(MTitleBarView)findViewById(R.id.mTitleBarView);
		// The title colour comes from the launching intent; the centre title starts empty and is
		// filled with the dealer's short or full name once data arrives.
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		titleView = mTitleBar.initCenterTitle("");
		
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		dealer_gold=(ImageView)findViewById(R.id.dealer_gold);
		
		dealer_name=(TextView)findViewById(R.id.dealer_name);
		dealer_address=(TextView)findViewById(R.id.dealer_address);
		
		dealer_address.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		dealer_phone=(TextView)findViewById(R.id.dealer_phone);
		
		/****baidu map****/ 
		mBMapView = (MapView)findViewById(R.id.baiduMap);  
		mMapController = mBMapView.getController(); 
        // Zoom level 16 is set once here; later fills only move the centre, so they keep this
        // zoom.
        mMapController.setZoom(16);
        mMapController.enableClick(true);
        mBMapView.setBuiltInZoomControls(true);
        
        initData();
	}

	/**
	 * init dealerDetail from list click data
	 */
	private void initDealerInfo(Dealer dealer){		
		
		// On null the page shows an error toast and closes; the else branch keeps any view from
		// being touched after finish.
		if(dealer == null){
			MToastDialog.showMsg(this, "数据异常,无法加载详情页");
			finish();
		}else{
			
			dealer_gold.setVisibility(dealer.isGoldDealer() ? View.VISIBLE : View.INVISIBLE);
			// The title bar prefers the short name and falls back to the full name when the short
			// one is null per StringUtils, while the name field always shows the full name.
			String title = dealer.dealerShortName;
			if(StringUtils.isNull(title)){
				title = dealer.dealerName;
			}
			dealer_name.setText(dealer.dealerName);
			dealer_address.setText(dealer.companyAddress);
			salePhone = dealer.salePhone;
			// The number is wrapped in underline tags so it looks tappable; a missing number shows
			// as "-", and a tap then gives a format error toast instead of dialling.
			dealer_phone.setText(Html.fromHtml("<u>" + (StringUtils.isNull(salePhone) ? "-" : salePhone)+ "</u>"));
			dealer_phone.setOnClickListener(onTelClickListener);
			
			//baidu map 
			if(!StringUtils.isNull(dealer.Latitude)&&!StringUtils.isNull(dealer.Longitude)){
				try{
					mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.location),mBMapView);
				// Degrees are scaled to the integer microdegrees GeoPoint takes, truncating:
				// latitude 39.5 becomes 39500000. Unparsable text throws here, the catch swallows
				// it, and no marker is added or centred.
				GeoPoint dealerGP = new GeoPoint((int)(Double.parseDouble(dealer.Latitude)  * 1e6), (int)(Double.parseDouble(dealer.Longitude) * 1e6));
				OverlayItem item1 = new OverlayItem(dealerGP, "",""); 
		        item1.setMarker(getResources().getDrawable(R.drawable.location));
		        mOverlay.addItem(item1); 
		        mBMapView.getOverlays().add(mOverlay);
				mBMapView.refresh();
				mMapController.setCenter(dealerGP);
				}catch(Exception e){
				}
			}
			// Set outside the map try, so the title appears even when coordinates are missing or
			// bad.
			titleView.setText(title);
		}
	}
	
	/**
	 * init dealerDetail from normal data
	 */
	private void updateDealerInfo(DealerDetail mDealerDetail){
		// Does the same view, phone and map work as initDealerInfo from the server reply, using
		// the company fields and getPhone(); a null detail shows the error toast and closes.
		if(mDealerDetail == null){
			MToastDialog.showMsg(this, "数据异常,无法加载详情页");
			finish();
		}else{
			
			dealer_gold.setVisibility(mDealerDetail.isGoldDealer() ? View.VISIBLE : View.INVISIBLE);
			String title = mDealerDetail.companyShortName;
			if(StringUtils.isNull(title)){
				title = mDealerDetail.companyName;
			}
			dealer_name.setText(mDealerDetail.companyName);
			dealer_address.setText(mDealerDetail.companyAddress);
			salePhone = mDealerDetail.getPhone();
			dealer_phone.setText(Html.fromHtml("<u>" + (StringUtils.isNull(salePhone) ? "-" : salePhone)+ "</u>"));
			dealer_phone.setOnClickListener(onTelClickListener);
			
			//baidu map 
			if(!StringUtils.isNull(mDealerDetail.Latitude)&&!StringUtils.isNull(mDealerDetail.Longitude) )
			{
				try{
				mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.location),mBMapView);
				GeoPoint dealerGP = new GeoPoint((int)(Double.parseDouble(mDealerDetail.Latitude) * 1e6), (int)(Double.parseDouble(mDealerDetail.Longitude) * 1e6)); 
				OverlayItem item1 = new OverlayItem(dealerGP, "",""); 
				item1.setMarker(getResources().getDrawable(R.drawable.location));
				mOverlay.addItem(item1); 
				mBMapView.getOverlays().add(mOverlay);
				mBMapView.refresh(); 
				mMapController.setCenter(dealerGP);
				}catch(Exception e){
				}

			}
			titleView.setText(title);
			
			
			// After filling, a "dealerdetail" record with the dealer id goes to handleClientInfo;
			// this runs only on the request path, not for a parcelled Dealer.
			RequestParams params = new RequestParams();
			params.put("api", "dealerdetail");
			params.put("pro", "dealerdetail");
			params.put("dealerid", mDealerDetail.dealersId);
			handleClientInfo(params);
		}
	}
	
	public void initData() {		
		// The parcelled Dealer wins over the id; the id is used only when no Dealer was passed.
		dealer = getIntent().getParcelableExtra("Dealers");
		String dealerId = getIntent().getStringExtra("DealerId");
		if(dealer != null){
			initDealerInfo(dealer);
		}else{
			if(StringUtils.isNull(dealerId)){
				MToastDialog.showMsg(this, "数据异常,无法加载详情页");
				finish();
			}else{
				requestDealerInfo(dealerId);
			}	
		}
		
	}
	
	private void requestDealerInfo(String dealerId) {
		// The task's owner is this page, whose handleTask handles its events; the id is sent as
		// "dealersId".
		Task t = new Task(this, "http://dealer.autoportal.example/api/GetDealersById.ashx");
		t.setOwner(this);
		RequestParams rParams = new RequestParams();
		rParams.put("dealersId", dealerId);
		t.setParameter(rParams);
		IOManager.getInstance().addTask(t);
	}
	
	@Override
	protected void onPause() {
		mBMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mBMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mBMapView.destroy();
		super.onDestroy();
	}
	
	/**
	 * dials the dealer's sale phone and reports the call
	 */
	private View.OnClickListener onTelClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(StringUtils.isNull(salePhone)){
				MToastDialog.showMsg(DealerDetailPage.this, "电话号码格式异常,无法拨打!");
			}else{
				// The ICallPhone callback sends a "dealerphone" record with the number and source
				// "2" to handleClientInfo; when it runs is decided by callPhone in the base page.
				callPhone(salePhone,new ICallPhone(){
					@Override
					public void callPhone() {
						RequestParams params = new RequestParams();
						params.put("pro", "dealerphone");
						params.put("api", "dealerphone");
						params.put("dealerphone", salePhone);
						params.put("source", "2");
						handleClientInfo(params);
					}
				});
			}
		}
	};
	
	private final Gson mGson = new Gson();

	/**
	 * Expects a JSON array of dealer details and keeps only the first element. An empty string, an
	 * empty array, or any exception inside the try returns null.
	 */
	private DealerDetail parserJsonData(String jsonStr) {
		DealerDetail mDealerDetail = null;
		if (!StringUtils.isNull(jsonStr)) {
			try {
				Type type = new TypeToken<List<DealerDetail>>() {
				}.getType();
				List<DealerDetail> mDealerDetails = mGson.fromJson(jsonStr, type);
				mDealerDetail = mDealerDetails.size() <= 0 ? null : mDealerDetails.get(0);
			} catch (Exception e) {
			}
		}
		return mDealerDetail;
	}

	@Override
	public void handleTask(Task task, int what) {
		if(task != null){
			switch (what) {
			// Start and progress events both show the loading dialog with this page as cancel
			// listener, so a cancelled dialog reaches onCancel.
			case IEvent.OP_START:
			case IEvent.OP_ING:
				showProgress(this, "", getResources().getString(R.string.loading_page_tip), this);
				break;
			case IEvent.OP_SUCCESS:
				// On success the page parses the reply, fills itself and only then dismisses the
				// dialog; a null parse result closes the page from inside updateDealerInfo.
				String data = task.getData().toString();
				DealerDetail mDealerDetail = parserJsonData(data);
				updateDealerInfo(mDealerDetail);
				dismissProgress();
				break;
			case IEvent.OP_FAIL:
			case IEvent.OP_EXCEPTION:
				dismissProgress();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		dismissProgress();
	}
	
	//覆盖item Layout 地址
	private final class MyOverlay extends ItemizedOverlay  {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		@Override  
	    public boolean onTap(int index) { 
			// Returning true marks a tap on the marker as handled.
			return true;
	    }  
	  
	    @Override  
	    public boolean onTap(GeoPoint pt, MapView mMapView) { 
	    	// Returning false leaves taps elsewhere on the map unhandled by this overlay.
	    	return false;
	    }  
	}
}
