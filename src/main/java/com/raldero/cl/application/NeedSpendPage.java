/*
 * Displays an estimated car purchase-cost breakdown worked out from the integer "bare_price" extra
 * of the launching intent. initUI binds the five text views and then fills them through initData.
 * Closing the page plays the activity_close exit animation.
 */
package com.raldero.cl.application;

import android.view.View;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.engine.render.view.MTitleBarView;

import java.math.BigDecimal;

public class NeedSpendPage extends BasePage {
	private TextView mSum; // 总计
	private TextView mPurchaseTax; // 购置税
	private TextView licenseFee; // 牌照费
	private TextView travelFee; // 车船税
	private TextView trafficInsurance; // 交强险
	
	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView)findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(getString(R.string.calculator_need_spend_title_text));
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.need_spend_page);
		mSum = (TextView) findViewById(R.id.sum);
		mPurchaseTax = (TextView) findViewById(R.id.purchaseTax);
		licenseFee = (TextView) findViewById(R.id.licenseFee);
		travelFee = (TextView) findViewById(R.id.travelFee);
		trafficInsurance = (TextView) findViewById(R.id.trafficInsurance);
		initData();
	}
	
	private void initData() {
		int barePrice = getIntent().getIntExtra("bare_price", 0);
		if(barePrice > 0) {
			// The tax is the price divided by 1.17 and then multiplied by 0.1, rounded half-up to
			// a whole number. Because the scale is 0, the string has no decimal part and can be
			// parsed as an int below. For example, 117000 gives 10000.
			String purchaseTax = new BigDecimal(barePrice/1.17*0.1).setScale(0,
					BigDecimal.ROUND_HALF_UP).toString();
			mPurchaseTax.setText(purchaseTax + "元");
			// The total is the tax plus a fixed 1930, so a tax of 10000 shows 11930. The other
			// three fee views are not set in this branch and keep their layout text.
			mSum.setText(String.valueOf(Integer.parseInt(purchaseTax) + 1930));
		}else {
			// A missing extra defaults to 0, so it lands here along with negative prices, and
			// every field shows zero.
			mPurchaseTax.setText("0元");
			mSum.setText("0");
			licenseFee.setText("0元");
			travelFee.setText("0元");
			trafficInsurance.setText("0元");
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close);
	}
}
