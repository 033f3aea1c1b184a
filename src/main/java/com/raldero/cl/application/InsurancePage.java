/*
 * Estimates a yearly car insurance premium from a vehicle price passed in the launching intent,
 * and shows one amount per cover plus their total. initUI binds the views and listeners and
 * converts the price, then updateUI restores the user's earlier choices from the "user_config"
 * preferences and runs calculateInsurance. The checkboxes, the seat-liability text field and the
 * three choice dialogs change a field or a checkbox, store the choice back in "user_config"
 * (except when the text field is emptied), and call calculateInsurance again. calculateInsurance
 * reads only fields and checkbox states, so each of those must be set before it runs. Leaving by
 * the title-bar button or the back key returns RESULT_CANCELED.
 */
package com.raldero.cl.application;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.C;
import com.raldero.cl.util.PreferencesUtils;
import com.raldero.cl.util.StringUtils;

import java.math.BigDecimal;

public class InsurancePage extends BasePage {
	
	private ScrollView mScrollView;
	
	/**
	 * 保险费
	 */
	private TextView mSum;
	
	/**
	 * 第三者责任保险
	 */
	private TextView mThridInsurance;
	
	/**
	 * 第三者责任保险按钮
	 */
	private LinearLayout mThridInsuranceB;
	
	/**
	 * 第三者责任保险Tip
	 */
	private TextView mThridInsuranceTip;
	
	/**
	 * 车辆损失险
	 */
	private TextView mVehicleInsurance;
	
	/**
	 * 车辆损失险Checkbox
	 */
	private CheckBox mVehicleInsuranceC;
	
	/**
	 * 全车盗抢险
	 */
	private TextView mCarsPilfer;
	
	/**
	 * 全车盗抢险Checkbox
	 */
	private CheckBox mCarsPilferC;
	
	/**
	 * 玻璃单独破碎
	 */
	private TextView mGlassBreakage;
	
	/**
	 * 玻璃单独破碎按钮
	 */
	private LinearLayout mGlassBreakageB;
	
	/**
	 * 玻璃单独破碎Tip
	 */
	private TextView mGlassBreakageTip;
	
	/**
	 * 自燃险
	 */
	private TextView mNaturalDamage;
	
	/**
	 * 自燃险Checkbox
	 */
	private CheckBox mNaturalDamageC;
	
	/**
	 * 不计免赔险
	 */
	private TextView mDeductibleInsurance;
	
	/**
	 * 不计免赔险Checkbox
	 */
	private CheckBox mDeductibleInsuranceC;
	
	/**
	 * 车上人员责任险
	 */
	private TextView mLiabilityInsurance;
	
	/**
	 * 车上人员责任险Checkbox
	 */
	private CheckBox mLiabilityInsuranceC;
	
	/**
	 * 车上人员责任险
	 */
	private EditText mVehicleLiabilityInsurance;
	
	/**
	 * 车上人员责任险Checkbox
	 */
	private CheckBox mVehicleLiabilityInsuranceC;
	
	/**
	 * 车身划痕损失险
	 */
	private TextView mBodyScratches;
	
	/**
	 * 车身划痕损失险B
	 */
	private LinearLayout mBodyScratchesB;
	
	/**
	 * 车身划痕损失险Tip
	 */
	private TextView mBodyScratchesTip;
	
	/**
	 * 裸车价
	 */
	private int mBarePriceValue;
	
	/**
	 * 第三者责任保险
	 */
	private int mThridInsuranceValue;
	
	/**
	 * 车上人员责任险值
	 */
	private int mVehicleLiabilityInsuranceValue;
	
	/**
	 * 玻璃单独破碎险类型
	 */
	private double mGlassType;
	
	/**
	 * 车身划痕损失险值
	 */
	private int mBodyScratchesValue;
	
	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView)findViewById(R.id.mTitleBarView);
		// The title colour is whatever the caller put in the "page_title_color" extra, passed on
		// unchanged.
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(getString(R.string.calculator_insurance_title_text));
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels with no data, the same result the back key gives in onKeyDown.
				setResult(RESULT_CANCELED,null);
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		// The layout must be inflated before any findViewById call below.
		setContentView(R.layout.insurance_page);
		mScrollView = (ScrollView)findViewById(R.id.scrollView);
		mScrollView.setVerticalScrollBarEnabled(false);
		mSum = (TextView)findViewById(R.id.sum);
		mThridInsurance = (TextView)findViewById(R.id.thridInsurance);
		mThridInsuranceB = (LinearLayout)findViewById(R.id.thridInsuranceB);
		// Listeners are attached before updateUI runs, so the setChecked and setText calls it
		// makes go through these handlers.
		mThridInsuranceB.setOnClickListener(mThridInsuranceBClickListener);
		mThridInsuranceTip = (TextView)findViewById(R.id.thridInsuranceTip);
		mVehicleInsurance = (TextView)findViewById(R.id.vehicleInsurance);
		mVehicleInsuranceC = (CheckBox)findViewById(R.id.vehicleInsuranceC);
		// One shared listener serves all six checkboxes and tells them apart by view id.
		mVehicleInsuranceC.setOnCheckedChangeListener(CChangeListener);
		mCarsPilfer = (TextView)findViewById(R.id.carsPilfer);
		mCarsPilferC = (CheckBox)findViewById(R.id.carsPilferC);
		mCarsPilferC.setOnCheckedChangeListener(CChangeListener);
		mGlassBreakage = (TextView)findViewById(R.id.glassBreakage);
		mGlassBreakageB = (LinearLayout)findViewById(R.id.glassBreakageB);
		mGlassBreakageB.setOnClickListener(mGlassBreakageBClickListener);
		mGlassBreakageTip = (TextView)findViewById(R.id.glassBreakageTip);
		mNaturalDamage = (TextView)findViewById(R.id.naturalDamage);
		mNaturalDamageC = (CheckBox)findViewById(R.id.naturalDamageC);
		mNaturalDamageC.setOnCheckedChangeListener(CChangeListener);
		mDeductibleInsurance = (TextView)findViewById(R.id.deductibleInsurance);
		mDeductibleInsuranceC = (CheckBox)findViewById(R.id.deductibleInsuranceC);
		mDeductibleInsuranceC.setOnCheckedChangeListener(CChangeListener);
		mLiabilityInsurance = (TextView)findViewById(R.id.liabilityInsurance);
		mLiabilityInsuranceC = (CheckBox)findViewById(R.id.liabilityInsuranceC);
		mLiabilityInsuranceC.setOnCheckedChangeListener(CChangeListener);
		mVehicleLiabilityInsurance = (EditText)findViewById(R.id.vehicleLiabilityInsurance);
		// The watcher fires on every setText too, including those in updateUI and CChangeListener,
		// not only when the user types.
		mVehicleLiabilityInsurance.addTextChangedListener(mVehicleLiabilityInsuranceTextWatcher);
		mVehicleLiabilityInsuranceC = (CheckBox)findViewById(R.id.vehicleLiabilityInsuranceC);
		mVehicleLiabilityInsuranceC.setOnCheckedChangeListener(CChangeListener);
		mBodyScratches = (TextView)findViewById(R.id.bodyScratches);
		mBodyScratchesB =  (LinearLayout)findViewById(R.id.bodyScratchesB);
		mBodyScratchesB.setOnClickListener(mBodyScratchesBClickListener);
		mBodyScratchesTip = (TextView)findViewById(R.id.bodyScratchesTip);
		// 裸车价以万元传入
		String barePrice = getIntent().getStringExtra("bare_price");
		if(StringUtils.isNull(barePrice)){
			mBarePriceValue = 0;
		}else{
			try{
				// For example, "12.5" becomes 125000. Text that is not a number, such as "abc",
				// falls into the catch and gives 0, the same as a missing extra.
				mBarePriceValue = (int)Math.round(Double.parseDouble(barePrice) * 10000);
			}catch(Exception e){
				mBarePriceValue = 0;
			}
		}
		// Runs only after every view, listener and mBarePriceValue is in place, because it both
		// reads them and triggers the listeners.
		updateUI();
	}
	
	private void updateUI(){
		// The stored value is a row index into C.THRIDINSURANCEVALUE, defaulting to row 1; column
		// 0 is parsed as the amount and column 1 is the label.
		int position = PreferencesUtils.getIntPreference(this, "user_config", "thridInsurance", 1);
		// With no price, the third-party amount is forced to 0 and the tip shows the generic title
		// text instead of the row label.
		mThridInsuranceValue = mBarePriceValue == 0 ? 0 :Integer.parseInt(C.THRIDINSURANCEVALUE[position][0]);
		if(mThridInsuranceValue == 0){
			mThridInsuranceTip.setText(getString(R.string.calculator_thrid_insurance_text));
		}else {
			mThridInsuranceTip.setText(C.THRIDINSURANCEVALUE[position][1]);
		}
		// setChecked calls CChangeListener only when the state actually changes, and that handler
		// recalculates. This is why the third-party amount is assigned above first. On these early
		// recalculations mGlassType may still hold its initial 0.0, and the call at the end
		// corrects it.
		mVehicleInsuranceC.setChecked(PreferencesUtils.getBooleanPreference(this, "user_config", "vehicleInsurance", true));
		mCarsPilferC.setChecked(PreferencesUtils.getBooleanPreference(this, "user_config", "carsPilferValue", true));
		// The rate is kept as text. Only the exact text "0.0015" shows the domestic label; any
		// other value shows imported. The dialogs store String.valueOf(0.0015) or
		// String.valueOf(0.0025), which turn back into the same text.
		String baseGlassBreakage = PreferencesUtils.getStringPreference(this, "user_config", "glassBreakageValue", "0.0015");
		mGlassType = Double.parseDouble(baseGlassBreakage);
		mGlassBreakageTip.setText(baseGlassBreakage.equals("0.0015") ? "国产":"进口");
		mNaturalDamageC.setChecked(PreferencesUtils.getBooleanPreference(this, "user_config", "naturalDamageValue", true));
		mDeductibleInsuranceC.setChecked(PreferencesUtils.getBooleanPreference(this, "user_config", "deductibleInsuranceValue", true));
		mLiabilityInsuranceC.setChecked(PreferencesUtils.getBooleanPreference(this, "user_config", "liabilityInsuranceValue", true));
		// Defaults to 50 when nothing is stored. A stored 0 means this cover is off and unchecks
		// its box.
		int baseVehicleLiabilityInsuranceValue = PreferencesUtils.getIntPreference(this,"user_config", "vehicleLiabilityInsuranceValue", 50);
		mVehicleLiabilityInsuranceC.setChecked(baseVehicleLiabilityInsuranceValue > 0);
		mVehicleLiabilityInsuranceValue = mBarePriceValue == 0?0:baseVehicleLiabilityInsuranceValue;
		// This setText fires the watcher, which parses the number, stores it (or 50 when it is 0)
		// and recalculates.
		mVehicleLiabilityInsurance.setText(String.valueOf(mVehicleLiabilityInsuranceValue));
		position = PreferencesUtils.getIntPreference(this, "user_config", "bodyScratchesValue", 1);
		// Same lookup scheme as the third-party row, using C.BODYSCRATCHESVALUE and the key
		// "bodyScratchesValue".
		mBodyScratchesValue = mBarePriceValue == 0? 0:Integer.parseInt(C.BODYSCRATCHESVALUE[position][0]);
		if(mBodyScratchesValue == 0){
			mBodyScratchesTip.setText(getString(R.string.calculator_thrid_insurance_text));
		}else{
			mBodyScratchesTip.setText(C.BODYSCRATCHESVALUE[position][1]);
		}
		// Skipped when the price is 0, so the amount views keep whatever an earlier
		// listener-driven calculation wrote, or the layout text.
		if(mBarePriceValue != 0)calculateInsurance(mBarePriceValue);
	}
	
	private View.OnClickListener mThridInsuranceBClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new dialog is built on each tap; the dialog's own click handler applies the
			// choice.
			new ThridInsuranceDialog(InsurancePage.this).show();
		}
	};
	
	/**
	 * Each case stores its checkbox under its own key, and the call after the switch always
	 * recalculates.
	 */
	private final CompoundButton.OnCheckedChangeListener CChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
			int vId = checkbox.getId();
			switch (vId) {
			case R.id.vehicleInsuranceC: //车辆损失险
				calculateInsurance(mBarePriceValue);
				PreferencesUtils.setBooleanPreferences(InsurancePage.this, "user_config", "vehicleInsurance", mVehicleInsuranceC.isChecked());
				break;
			case R.id.carsPilferC: //全车盗抢险
				PreferencesUtils.setBooleanPreferences(InsurancePage.this, "user_config", "carsPilferValue", mCarsPilferC.isChecked());
				break;
			case R.id.naturalDamageC: //自燃险
				PreferencesUtils.setBooleanPreferences(InsurancePage.this, "user_config", "naturalDamageValue", mNaturalDamageC.isChecked());
				break;
			case R.id.deductibleInsuranceC: //不计免赔险
				PreferencesUtils.setBooleanPreferences(InsurancePage.this, "user_config", "deductibleInsuranceValue", mDeductibleInsuranceC.isChecked());
				break;
			case R.id.liabilityInsuranceC: //车上人员责任险
				PreferencesUtils.setBooleanPreferences(InsurancePage.this, "user_config", "liabilityInsuranceValue", mLiabilityInsuranceC.isChecked());
				break;
			case R.id.vehicleLiabilityInsuranceC: //车上人员责任险
				// Checking resets the amount to 50 and enables the field; unchecking sets it to 0
				// and locks it. Each setText fires the watcher, which stores its own value (50 for
				// an entry of 0) and recalculates.
				if(isChecked){
					mVehicleLiabilityInsuranceValue = 50;
					mVehicleLiabilityInsurance.setText(String.valueOf(mVehicleLiabilityInsuranceValue));
					mVehicleLiabilityInsurance.setEnabled(true);
				}else{
					mVehicleLiabilityInsuranceValue = 0;
					mVehicleLiabilityInsurance.setText(String.valueOf(mVehicleLiabilityInsuranceValue));
					mVehicleLiabilityInsurance.setEnabled(false);
				}
				// Runs after the watcher, so this write decides what is stored: 50 when checked, 0
				// when unchecked.
				PreferencesUtils.setIntPreferences(InsurancePage.this,"user_config", "vehicleLiabilityInsuranceValue", mVehicleLiabilityInsuranceValue);
				break;
			}
			// Also runs when the price is 0. The percentage covers then come out as 0, while the
			// tiered and seat amounts are still added to the total.
			calculateInsurance(mBarePriceValue);
		}
	};
	
	/**
	 * Offers five third-party tiers; the tapped row selects the row of C.THRIDINSURANCEVALUE with
	 * the same position.
	 */
	private class ThridInsuranceDialog extends Dialog{
		public ThridInsuranceDialog(Context context) {
			super(context);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.third_insurance_page);
			setTitle(R.string.calculator_thrid_insurance_text);
			findViewById(R.id.firstPayment).setOnClickListener(thirdInsuranceClickListener);
			findViewById(R.id.secondPayment).setOnClickListener(thirdInsuranceClickListener);
			findViewById(R.id.thirdPayment).setOnClickListener(thirdInsuranceClickListener);
			findViewById(R.id.fourthPayment).setOnClickListener(thirdInsuranceClickListener);
			findViewById(R.id.fifthPayment).setOnClickListener(thirdInsuranceClickListener);
		}
		private final View.OnClickListener thirdInsuranceClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id that no case matches keeps row 0.
				int position = 0;
				int vId = v.getId();
				switch (vId) {
				case R.id.firstPayment: position = 0; break;
				case R.id.secondPayment: position = 1; break;
				case R.id.thirdPayment: position = 2; break;
				case R.id.fourthPayment: position = 3; break;
				case R.id.fifthPayment: position = 4; break;
				}
				// Unlike updateUI, this sets the amount even when the price is 0.
				mThridInsuranceValue = Integer.parseInt(C.THRIDINSURANCEVALUE[position][0]);
				mThridInsuranceTip.setText(C.THRIDINSURANCEVALUE[position][1]);
				// Stores the row index, not the amount, so updateUI looks the row up again on the
				// next launch.
				PreferencesUtils.setIntPreferences(InsurancePage.this, "user_config", "thridInsurance", position);
				calculateInsurance(mBarePriceValue);
				dismiss();
			}
		};
	}
	
	private View.OnClickListener mGlassBreakageBClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new GlassTypeDialog(InsurancePage.this).show();
		}
	};
	
	/**
	 * Offers two fixed glass rates that are multiplied by the price. At a price of 100000, the
	 * domestic rate gives 150 and the imported rate gives 250.
	 */
	private class GlassTypeDialog extends Dialog{
		public GlassTypeDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.glass_type_page);
			setTitle(R.string.calculator_glass_type_text);
			TextView firstGlassType = (TextView)findViewById(R.id.firstGlassType);
			firstGlassType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGlassType = 0.0015;
					mGlassBreakageTip.setText("国产");
					calculateInsurance(mBarePriceValue);
					// Stored as a string because updateUI reads it back with getStringPreference
					// and compares it to "0.0015".
					PreferencesUtils.setStringPreferences(InsurancePage.this,"user_config", "glassBreakageValue", String.valueOf(mGlassType));
					dismiss();
				}
			});
			TextView secondGlassType = (TextView)findViewById(R.id.secondGlassType);
			secondGlassType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGlassType = 0.0025;
					mGlassBreakageTip.setText("进口");
					calculateInsurance(mBarePriceValue);
					PreferencesUtils.setStringPreferences(InsurancePage.this,"user_config", "glassBreakageValue", String.valueOf(mGlassType));
					dismiss();
				}
			});
		}
	}
	
	/**
	 * Offers four scratch-cover tiers taken from C.BODYSCRATCHESVALUE; like the third-party
	 * dialog, it stores the row index and uses the row's flat amount.
	 */
	private class BodyScratchesDialog extends Dialog{

		public BodyScratchesDialog(Context context) {
			super(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.body_scratches_page);
			setTitle(R.string.calculator_thrid_insurance_text);
			findViewById(R.id.firstScratches).setOnClickListener(bodyClickListener);
			findViewById(R.id.secondScratches).setOnClickListener(bodyClickListener);
			findViewById(R.id.thirdScratches).setOnClickListener(bodyClickListener);
			findViewById(R.id.fourthScratches).setOnClickListener(bodyClickListener);
		}
		
		private final View.OnClickListener bodyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id that no case matches keeps row 0.
				int position = 0;
				int vId = v.getId();
				switch (vId) {
				case R.id.firstScratches: position = 0; break;
				case R.id.secondScratches: position = 1; break;
				case R.id.thirdScratches: position = 2; break;
				case R.id.fourthScratches: position = 3; break;
				}
				mBodyScratchesValue = Integer.parseInt(C.BODYSCRATCHESVALUE[position][0]);
				mBodyScratchesTip.setText(C.BODYSCRATCHESVALUE[position][1]);
				PreferencesUtils.setIntPreferences(InsurancePage.this, "user_config","bodyScratchesValue",position);
				calculateInsurance(mBarePriceValue);
				dismiss();
			}
		};
	}
	
	private View.OnClickListener mBodyScratchesBClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new BodyScratchesDialog(InsurancePage.this).show();
		}
	};
	
	/**
	 * Percentage covers are taken from the price: vehicle loss 1.2%, theft 1%, glass at
	 * mGlassType, spontaneous combustion 0.15%. Deductible waiver is 20% of (third-party + rounded
	 * vehicle loss), and passenger liability is 20% of third-party. Third-party, seat and scratch
	 * amounts are added as they are. An unchecked box contributes 0.
	 */
	private void calculateInsurance(int barePriceValue){
		//1:第三者责任保险
		mThridInsurance.setText(String.valueOf(mThridInsuranceValue));
		//2:车辆损失险
		int vehicleInsuranceValue = 0;
		if(mVehicleInsuranceC.isChecked()){
			// new BigDecimal(double) keeps the exact binary value of the product, so HALF_UP
			// rounds that value. With scale 0, toString yields plain digits that parseInt accepts.
			BigDecimal vehicleInsurance = new BigDecimal(barePriceValue * 0.012);
			vehicleInsuranceValue = Integer.parseInt(vehicleInsurance.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
		}
		mVehicleInsurance.setText(String.valueOf(vehicleInsuranceValue));
		//3:全车盗抢险
		int carsPilferValue = 0;
		if(mCarsPilferC.isChecked()){
			BigDecimal carsPilfer = new BigDecimal(barePriceValue * 0.01);
			carsPilferValue = Integer.parseInt(carsPilfer.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
		}
		mCarsPilfer.setText(String.valueOf(carsPilferValue));
		//4:玻璃单独破碎
		BigDecimal glassBreakage = new BigDecimal(barePriceValue * mGlassType);
		int glassBreakageValue = Integer.parseInt(glassBreakage.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
		mGlassBreakage.setText(String.valueOf(glassBreakageValue));
		//5:自燃险
		int naturalDamageValue = 0;
		if(mNaturalDamageC.isChecked()){
			BigDecimal naturalDamage = new BigDecimal(barePriceValue * 0.0015);
			naturalDamageValue = Integer.parseInt(naturalDamage.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
		}
		mNaturalDamage.setText(String.valueOf(naturalDamageValue));
		//6:不计免赔险
		int deductibleInsuranceValue = 0;
		if(mDeductibleInsuranceC.isChecked()){
			// For example, third-party 500 plus vehicle loss 1200 gives 1700 × 0.2 = 340.
			BigDecimal deductibleInsurance = new BigDecimal((mThridInsuranceValue + vehicleInsuranceValue) * 0.2);
			deductibleInsuranceValue = Integer.parseInt(deductibleInsurance.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
		}
		mDeductibleInsurance.setText(String.valueOf(deductibleInsuranceValue));
		//7:车上人员责任险
		int liabilityInsuranceValue = 0;
		if(mLiabilityInsuranceC.isChecked()){
			BigDecimal liabilityInsurance = new BigDecimal(mThridInsuranceValue * 0.2);
			liabilityInsuranceValue = Integer.parseInt(liabilityInsurance.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
		}
		mLiabilityInsurance.setText(String.valueOf(liabilityInsuranceValue));
		//8:车身划痕损失险
		mBodyScratches.setText(String.valueOf(mBodyScratchesValue));
		// All nine parts are summed as int. With price 100000, every box checked, domestic glass
		// and third-party 500, the percentage parts are 1200 + 1000 + 150 + 150 + 340 + 100.
		int sumValue = (mThridInsuranceValue + vehicleInsuranceValue + carsPilferValue + glassBreakageValue + naturalDamageValue + 
						deductibleInsuranceValue + liabilityInsuranceValue + mVehicleLiabilityInsuranceValue + mBodyScratchesValue);
		mSum.setText(String.valueOf(sumValue));
	}
	
	private TextWatcher mVehicleLiabilityInsuranceTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// String.valueOf on the Editable gives the field's current text.
			String vehicleLiabilityInsuranceValue = String.valueOf(s);
			if(StringUtils.isNull(vehicleLiabilityInsuranceValue)){
				// An emptied field counts as 0 and stores nothing, but still triggers the
				// recalculation below.
				mVehicleLiabilityInsuranceValue = 0;
			}else{
				// The raw field text is parsed directly, and the result is added to the total as a
				// flat amount.
				mVehicleLiabilityInsuranceValue = Integer.parseInt(vehicleLiabilityInsuranceValue);
				// 输入0时仍保存默认值50
				if(mVehicleLiabilityInsuranceValue == 0){
					PreferencesUtils.setIntPreferences(InsurancePage.this,"user_config", "vehicleLiabilityInsuranceValue", 50);
				}else{
					PreferencesUtils.setIntPreferences(InsurancePage.this,"user_config", "vehicleLiabilityInsuranceValue", mVehicleLiabilityInsuranceValue);
				}
			}
			calculateInsurance(mBarePriceValue);
		}
	};
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish, so the close animation R.anim.activity_close plays on exit
		// and no enter animation is set.
		InsurancePage.this.overridePendingTransition(0, R.anim.activity_close);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event (repeat count 0) cancels and finishes, and then false is
		// returned. Auto-repeated back events and every other key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			setResult(RESULT_CANCELED,null);
			finish();
		}else 
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
}
