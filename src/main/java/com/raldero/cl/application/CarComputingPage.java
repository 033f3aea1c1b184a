/*
 * Works out what a car costs to buy outright or on credit from a bare price, and shows the results
 * on screen. The price comes either from typing in mBarePrice or from a picked model delivered
 * through onNewIntent, and every path ends in calculateSum. calculateSum reads insurance settings
 * from the "user_config" preferences and the C tables, then fills the fee, insurance, full-payment
 * and loan views. The radio groups change the shared fields mFirstProportion, mYearPeriod and
 * mYearPeriodRate and then recompute from mBarePriceValue. The two check boxes switch between the
 * full-payment panel and the credit panel.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.C;
import com.raldero.cl.util.PreferencesUtils;
import com.raldero.cl.util.StringUtils;

import java.math.BigDecimal;

public class CarComputingPage extends BasePage {

	private ScrollView        mScrollView;

	private LinearLayout      mModelsC;
	private TextView          mModelsName;
	private ImageView         mModelsButton;
	private CheckBox          mFullAmountCB,    mCreditCB;
	private EditText          mBarePrice;
	
	private LinearLayout      mPaymentProportionC, mPaymentPeriodC;
	private View              mPaymentProportionCLine, mPaymentPeriodCLine;                
	
	private LinearLayout      mNeedSpendC,      mInsuranceC;
	private TextView          mNeedSpend,       mInsurance;
	private ImageView         mNeedSpendButton, mInsuranceButton;
	private LinearLayout      mFullAmountC,     mCreditC;
	private TextView          mFullAmountSum,   mCreditSum,
	                          mFirstPayment,    mMonthPayment, mMorePayment, mSumPayment;
	private RadioGroup        mPaymentProportion,  mPaymentPeriod;
	
	/**
	 * Last price passed to calculateSum, in whole yuan. The radio listeners and onActivityResult
	 * recompute from it without reading the text field again.
	 */
	private int               mBarePriceValue;
	
	/**
	 * Down-payment share of the bare price. The default matches the proportion_30 case.
	 */
	private double            mFirstProportion       = 0.3;

	/**
	 * Loan length in years. Multiplied by 12 it gives the number of monthly payments.
	 */
	private int               mYearPeriod            = 1;
	
	/**
	 * Flat charge fraction added once to each monthly share of the principal; it does not
	 * compound. The default pairs with the one-year case in mPaymentPeriodBClickListener.
	 */
	private double            mYearPeriodRate        = 0.03297;
	

    @Override
    public void initTitleBar(){
        // The title colour and title text both come from extras on the launching intent.
        MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
        mTitleBar.init(getIntent().getStringExtra("page_title_color"));
        mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
        mTitleBar.initLeftButton("", R.drawable.btn_back,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	CarComputingPage.this.finish();
                    }

                });
    }

	@Override
	public void initUI() {
		setContentView(R.layout.car_computing_page);
		
		this.mScrollView        = (ScrollView)this.findViewById(R.id.scrollView);
		this.mScrollView.setVerticalScrollBarEnabled(false);
		
		this.mModelsC           = (LinearLayout)this.findViewById(R.id.modelsC);
		// Both the whole row and its arrow icon open the same model picker.
		this.mModelsC.setOnClickListener(mModelsButtonClickListener);
		this.mModelsName        = (TextView)this.findViewById(R.id.modelsName);
		this.mModelsButton      = (ImageView)this.findViewById(R.id.modelsButton);
		this.mModelsButton.setOnClickListener(mModelsButtonClickListener);
		this.mFullAmountCB      = (CheckBox)this.findViewById(R.id.fullAmount);
		this.mFullAmountCB.setOnCheckedChangeListener(mFullAmountCheckedChangeListener);
		// The boxes are made focusable so that mCheckBoxFocusListener can highlight whichever one
		// has focus.
		this.mFullAmountCB.setFocusable(true);
		this.mFullAmountCB.setOnFocusChangeListener(mCheckBoxFocusListener);
		
		this.mCreditCB          = (CheckBox)this.findViewById(R.id.credit);
		this.mCreditCB.setOnCheckedChangeListener(mCreditCheckedChangeListener);
		this.mCreditCB.setFocusable(true);
		this.mCreditCB.setOnFocusChangeListener(mCheckBoxFocusListener);
		this.mBarePrice         = (EditText)this.findViewById(R.id.barePrice);
		// Every edit to the price text recomputes all figures through afterTextChanged.
		this.mBarePrice.addTextChangedListener(mBarePriceTextWatcher);
		
		this.mPaymentProportionC= (LinearLayout)this.findViewById(R.id.paymentProportionC);
		this.mPaymentProportionCLine= this.findViewById(R.id.paymentProportionc_line);
		this.mPaymentPeriodC    = (LinearLayout)this.findViewById(R.id.paymentPeriodC);
		this.mPaymentPeriodCLine= this.findViewById(R.id.paymentPeriodc_line);

		this.mNeedSpendC        = (LinearLayout)this.findViewById(R.id.needSpendC);
		this.mNeedSpendC.setOnClickListener(mNeedSpendClickListener);
		this.mInsuranceC        = (LinearLayout)this.findViewById(R.id.insuranceC);
		this.mInsuranceC.setOnClickListener(mInsuranceClickListener);
		this.mNeedSpend         = (TextView)this.findViewById(R.id.needSpend);
		this.mInsurance         = (TextView)this.findViewById(R.id.insurance);
		this.mNeedSpendButton   = (ImageView)this.findViewById(R.id.needSpendButton);
		this.mNeedSpendButton.setOnClickListener(mNeedSpendClickListener);
		
		this.mInsuranceButton   = (ImageView)this.findViewById(R.id.insuranceButton);
		this.mInsuranceButton.setOnClickListener(mInsuranceClickListener);
		
		this.mFullAmountC       = (LinearLayout)this.findViewById(R.id.fullAmountC);
		this.mCreditC           = (LinearLayout)this.findViewById(R.id.creditC);
		this.mFullAmountSum     = (TextView)this.findViewById(R.id.fullAmountSum);
		this.mCreditSum         = (TextView)this.findViewById(R.id.creditSum);
		
		this.mFirstPayment      = (TextView)this.findViewById(R.id.firstPayment);
		this.mSumPayment        = (TextView)this.findViewById(R.id.sumPayment);
		this.mMonthPayment      = (TextView)this.findViewById(R.id.monthPayment);
		this.mMorePayment       = (TextView)this.findViewById(R.id.morePayment);
		this.mPaymentProportion = (RadioGroup)this.findViewById(R.id.payment_proportion);
		this.mPaymentProportion.setOnCheckedChangeListener(mPaymentProportionBClickListener);
		
		this.mPaymentPeriod     = (RadioGroup)this.findViewById(R.id.payment_period);
		this.mPaymentPeriod.setOnCheckedChangeListener(mPaymentPeriodBClickListener);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		final String action = intent.getAction();
		
		// Only intents with this action are handled; any other action is ignored without calling
		// super.
		if(action.equals("car_computing_select_car")){
		    String modelName = intent.getStringExtra("Model_Name");
	        String modelPrice = intent.getStringExtra("bare_price");
	        // A model with no price is treated as "0", so updateModelsInfo fills the zeroed views.
	        if(StringUtils.isNull(modelPrice)){
	        	modelPrice = "0";
	        }
	        updateModelsInfo(modelName,modelPrice);
			super.onNewIntent(intent);
		}
	}
	
	private void updateModelsInfo(String modelName,String basePrice){
		this.mModelsName.setText(modelName);
		
		String mModelsPrice;
        // The price may carry a "万" suffix; only the text before it is parsed, and that number is
        // multiplied by 10000, so "12.5万" becomes 125000.
        int index = basePrice.indexOf("万");
        
        if(index != -1){
            mModelsPrice = basePrice.substring(0, index);
        }else{
            mModelsPrice = basePrice;
        }
        
        if(!StringUtils.isNull(mModelsPrice)){
        	try{
                // Rounds to the nearest yuan; text that does not parse falls back to 0.
                mBarePriceValue = (int) Math.round(Double.parseDouble(mModelsPrice) * 10000);
            }catch (Exception e) {
                mBarePriceValue = 0;
            }
        	// Setting the text also fires mBarePriceTextWatcher, which runs calculateSum by
        	// itself. The cursor is then moved to the end of the new text.
        	mBarePrice.setText(String.valueOf(mBarePriceValue));
        	mBarePrice.setSelection(String.valueOf(mBarePriceValue).length());
        	
        	// A zero price skips the calculation and writes zeros into the fee, insurance and
        	// full-amount views.
        	if(mBarePriceValue != 0){
        		calculateSum(mBarePriceValue);
        	}else{
        		mBarePrice.setText("0");
            	mBarePrice.setSelection(1);
            	mNeedSpend.setText("0"+"元");
        		mInsurance.setText("0"+"元");
        		mFullAmountSum.setText("0");
        	}
        }
	}

	private void calculateSum(int barePriceValue){
		// Keeps the stored price in step with values arriving from the text watcher, so a later
		// radio change recomputes from the same price.
		if(mBarePriceValue != barePriceValue){
			mBarePriceValue = barePriceValue;
		}
		// Example: 100000 / 1.17 * 0.1 = 8547.0085, which rounds half-up to "8547". A zero price
		// gives "0".
		String purchaseTax = new BigDecimal((double)barePriceValue/1.17*0.1)
        .setScale(0, BigDecimal.ROUND_HALF_UP).toString();
		
		int needSpendValue;
		// A zero price yields 0 here instead of the bare fixed 1930. For 100000 the result is 8547
		// + 1930 = 10477.
		if(barePriceValue == 0){
			needSpendValue = 0;
		}else{
			needSpendValue = Integer.parseInt(purchaseTax)+1930;
		} 
	    mNeedSpend.setText(String.valueOf(needSpendValue)+" "+"元");
	    
	    // Row index into C.THRIDINSURANCEVALUE, default 1. Column 0 of that row is parsed as the
	    // fixed amount.
	    int position = PreferencesUtils.getIntPreference(this,
	            "user_config", "thridInsurance", 1);
	    
	    int thridInsuranceValue;
	    if(barePriceValue == 0){
	    	thridInsuranceValue = 0;
	    }else{
	    	thridInsuranceValue = Integer.parseInt(C.THRIDINSURANCEVALUE[position][0]);
	    }
	    boolean isVehicleInsurance = PreferencesUtils.getBooleanPreference(this,
				"user_config", "vehicleInsurance", true);
	    // A percentage of the price, rounded to whole yuan: 100000 * 0.012 = 1200. Any item whose
	    // flag is false becomes 0. The car-theft item works the same way at 0.01 (1000), and
	    // natural damage at 0.0015 (150).
	    int vehicleInsuranceValue = Integer.parseInt(new BigDecimal(barePriceValue*0.012)
			.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
	    if(!isVehicleInsurance){
	    	vehicleInsuranceValue = 0;
	    }
	    boolean isCarsPilfer = PreferencesUtils.getBooleanPreference(this,
				"user_config", "carsPilferValue", true);
	    int carsPilferValue = Integer.parseInt(new BigDecimal(barePriceValue*0.01)
			.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
	    if(!isCarsPilfer){
	    	carsPilferValue = 0;
	    }
	    
	    // The glass rate is stored as a string and has no on/off flag. With the default "0.0015",
	    // a price of 100000 gives 150.
	    String baseGlassBreakage = PreferencesUtils.getStringPreference(this,
	            "user_config", "glassBreakageValue", "0.0015");
	    int glassBreakageValue = Integer.parseInt(new BigDecimal(barePriceValue*Double.parseDouble(baseGlassBreakage))
			.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
	    
	    boolean isNaturalDamage = PreferencesUtils.getBooleanPreference(this,
				"user_config", "naturalDamageValue", true);
	    int naturalDamageValue = Integer.parseInt(new BigDecimal(barePriceValue*0.0015)
			.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
	    if(!isNaturalDamage){
	    	naturalDamageValue = 0;
	    }
	
	    boolean isDeductibleInsurance = PreferencesUtils.getBooleanPreference(this,
				"user_config", "deductibleInsuranceValue", true);
	    // Computed from the two items above after their flags are applied, so turning either one
	    // off lowers this item too: 20% of their sum.
	    int deductibleInsuranceValue = Integer.parseInt(new BigDecimal((thridInsuranceValue+vehicleInsuranceValue)*0.2)
			.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
	    if(!isDeductibleInsurance){
	    	deductibleInsuranceValue = 0;
	    }
	    
	    boolean isLiabilityInsurance = PreferencesUtils.getBooleanPreference(this,
				"user_config", "liabilityInsuranceValue", true);
	    int liabilityInsuranceValue = Integer.parseInt(new BigDecimal(thridInsuranceValue*0.2)
			.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
	    if(!isLiabilityInsurance){
	    	liabilityInsuranceValue = 0;
	    }
	
	    
	    // A flat amount from preferences, default 50. It is charged only when the price is
	    // nonzero, as are the two table-based items.
	    int basevehicleLiabilityInsuranceValue = PreferencesUtils.getIntPreference(this,
	            "user_config", "vehicleLiabilityInsuranceValue", 50);
	    int vehicleLiabilityInsuranceValue;
	    if(barePriceValue == 0){
	    	vehicleLiabilityInsuranceValue = 0;
	    }else{
	    	vehicleLiabilityInsuranceValue = basevehicleLiabilityInsuranceValue;
	    }
	  
	    int position2 = PreferencesUtils.getIntPreference(this,
	            "user_config", "bodyScratchesValue", 1);
	    
	    int bodyScratchesValue;
	    if(barePriceValue == 0){
	    	bodyScratchesValue = 0;
	    }else{
	    	bodyScratchesValue = Integer.parseInt(C.BODYSCRATCHESVALUE[position2][0]);
	    }
	    
	    // Sum of all nine items after their flags are applied. Each has already been rounded to
	    // whole yuan.
	    int insuranceValue = thridInsuranceValue+vehicleInsuranceValue+carsPilferValue+
	    glassBreakageValue+naturalDamageValue+deductibleInsuranceValue
	    +liabilityInsuranceValue+vehicleLiabilityInsuranceValue+bodyScratchesValue;
	
	    mInsurance.setText(String.valueOf(insuranceValue)+" "+"元");

	    // Full-payment total: price plus fees plus insurance, in yuan.
	    int fullAmountSumValue = barePriceValue + needSpendValue + insuranceValue;
		// Shown in units of 10000 with two decimals, rounded half-up: 123456 becomes "12.35".
		mFullAmountSum.setText(new BigDecimal((double)fullAmountSumValue*0.0001)
				.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		
		// Down payment on the bare price only, e.g. 100000 * 0.3 = 30000. The fees and insurance
		// are added on the next line.
		int firstPaymentValue = Integer.parseInt(
				new BigDecimal((double)barePriceValue*mFirstProportion)
						.setScale(0, BigDecimal.ROUND_HALF_UP).toString()
						); //首付
		int firstPayment = firstPaymentValue + needSpendValue + insuranceValue;
		this.mFirstPayment.setText(String.valueOf(firstPayment));
		
		// Monthly share of the financed amount, times (1 + rate). Example: 70000 / 12 = 5833.33,
		// times 1.03297 is 6025.66, which rounds to 6026.
		double monthPaymentValue = ((double)(barePriceValue-firstPaymentValue)/(mYearPeriod * 12))+
		((double)(barePriceValue-firstPaymentValue)/(mYearPeriod * 12))*(mYearPeriodRate); //月供
		
		String monthPayment = new BigDecimal(monthPaymentValue)
				.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
		
		// A zero monthly amount, such as at price 0, is shown as "-".
		this.mMonthPayment.setText(monthPayment.equals("0") ? "-" : monthPayment);
		
		// The rounded monthly figure is used, so the total matches what is displayed. In the
		// example this adds 6026 * 12 = 72312.
		int sumPaymentValue = firstPayment + Integer.parseInt(monthPayment)*(mYearPeriod * 12);
		this.mSumPayment.setText(String.valueOf(sumPaymentValue));
		
		String sumPayment = new BigDecimal(sumPaymentValue*0.0001)
	    .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		this.mCreditSum.setText(sumPayment);
		
		// Fees and insurance appear in both totals and cancel out. In the example the extra is
		// 30000 + 72312 - 100000 = 2312. A value of zero or below is shown as "-".
		int morePayPrice = sumPaymentValue-fullAmountSumValue;
		this.mMorePayment.setText(morePayPrice > 0 ? String.valueOf(morePayPrice) : "-"); //超出
		
	}
	
	private View.OnClickListener mModelsButtonClickListener=new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			Intent toIntent = new Intent(CarComputingPage.this, BrandPage.class);
			// Tells the model list that it was opened for this calculator. The title colour is
			// passed along so the next page matches.
			toIntent.putExtra("select_model", C.IS_CARCOMPUTING);
			toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
			startActivity(toIntent);
		}
	};

	private View.OnClickListener mNeedSpendClickListener=new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			Intent toIntent = new Intent(CarComputingPage.this, NeedSpendPage.class);
			// An empty field is sent as 0. Otherwise the text is parsed as a whole-yuan integer.
			String barePrice = CarComputingPage.this.mBarePrice.getText().toString();
			if(StringUtils.isNull(barePrice)){
				barePrice="0";
			}
			toIntent.putExtra("bare_price", Integer.parseInt(barePrice));
			toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
			startActivity(toIntent);
			overridePendingTransition(R.anim.activity_open, 0);
		}
	};
	
	private View.OnClickListener mInsuranceClickListener=new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CarComputingPage.this, InsurancePage.class);
            String barePrice = CarComputingPage.this.mBarePrice.getText().toString();
            if(StringUtils.isNull(barePrice)){
                // This page receives the price as a string in units of 10000: 100000 becomes
                // "10.0", and an empty field becomes "0.0".
                barePrice = String.valueOf(0.00);
            }else{
                int barePriceInt = Integer.parseInt(barePrice);

                barePrice = String.valueOf((barePriceInt * 0.0001));
            }
            
            intent.putExtra("bare_price", barePrice);
            // Started for a result, so that returning here can trigger the recompute in
            // onActivityResult.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.activity_open, 0);
		}
	};
	
	private TextWatcher  mBarePriceTextWatcher = new TextWatcher () {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text is parsed as whole yuan and fully recomputed. Clearing the field
			// instead sets every result view to zero without touching mBarePriceValue.
			String barePrice = String.valueOf(s);
            if (!StringUtils.isNull(barePrice)) {
                calculateSum(Integer.parseInt(barePrice));
            }else{
            	CarComputingPage.this.mNeedSpend.setText("0"+"元");
        		CarComputingPage.this.mInsurance.setText("0"+"元");
        		
        		CarComputingPage.this.mFullAmountSum.setText("0");
        		CarComputingPage.this.mFirstPayment.setText("0");
        		CarComputingPage.this.mMonthPayment.setText("0");
        		CarComputingPage.this.mMorePayment.setText("0");
        		CarComputingPage.this.mCreditSum.setText("0"); 
        		CarComputingPage.this.mSumPayment.setText("0");
            }
		}
		
	};

	private final View.OnFocusChangeListener mCheckBoxFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Tints the focused box and returns it to a transparent background when focus leaves.
			if (hasFocus)
				v.setBackgroundColor(0xffd0dde6);
			else
				v.setBackgroundResource(android.R.color.transparent);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mFullAmountCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton checbox, boolean isChecked) {
			if (isChecked) {
				
				// The checked box disables itself so it cannot be unticked by tapping again. It
				// re-enables and unticks the other box, whose listener then receives false and
				// does nothing. After either box is ticked, exactly one mode stays selected.
				CarComputingPage.this.mFullAmountCB.setEnabled(false);
				CarComputingPage.this.mCreditCB.setEnabled(true);
				CarComputingPage.this.mCreditCB.setChecked(false);
				CarComputingPage.this.mCreditC.setVisibility(View.GONE);
				
				CarComputingPage.this.mFullAmountC.setVisibility(View.VISIBLE);
				// The full-payment mode hides the down-payment and period rows along with their
				// divider lines.
				CarComputingPage.this.mPaymentProportionC.setVisibility(View.GONE);
				CarComputingPage.this.mPaymentPeriodC.setVisibility(View.GONE);
				CarComputingPage.this.mPaymentProportionCLine.setVisibility(View.GONE);
				CarComputingPage.this.mPaymentPeriodCLine.setVisibility(View.GONE);
			}
			
		}
	};

	private CompoundButton.OnCheckedChangeListener mCreditCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton checbox, boolean isChecked) {
			if (isChecked) {
				CarComputingPage.this.mFullAmountCB.setEnabled(true);
				// Mirrors the full-payment listener and shows the credit panel with its proportion
				// and period choices.
				CarComputingPage.this.mFullAmountCB.setChecked(false);
				CarComputingPage.this.mCreditCB.setEnabled(false);
				
				CarComputingPage.this.mFullAmountC.setVisibility(View.GONE);
				CarComputingPage.this.mCreditC.setVisibility(View.VISIBLE);

				CarComputingPage.this.mPaymentProportionC.setVisibility(View.VISIBLE);
				CarComputingPage.this.mPaymentPeriodC.setVisibility(View.VISIBLE);
		        CarComputingPage.this.mPaymentProportionCLine.setVisibility(View.VISIBLE);
		        CarComputingPage.this.mPaymentPeriodCLine.setVisibility(View.VISIBLE);
			} 
		}
	};

	private RadioGroup.OnCheckedChangeListener mPaymentProportionBClickListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// Each choice sets the down-payment share and recomputes from the stored price.
			// Unknown ids change nothing.
			switch (checkedId) {
			case R.id.proportion_30:
				mFirstProportion = 0.3;
				calculateSum(mBarePriceValue);
				break;
			case R.id.proportion_40:
				mFirstProportion = 0.4;
				calculateSum(mBarePriceValue);
				break;
			case R.id.proportion_50:
				mFirstProportion = 0.5;
				calculateSum(mBarePriceValue);
				break;
			case R.id.proportion_60:
				mFirstProportion = 0.6;
				calculateSum(mBarePriceValue);
				break;
			default:
				break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mPaymentPeriodBClickListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// Each period comes with its own flat rate; both are set before recomputing. Unknown
			// ids change nothing.
			switch (checkedId) {
			case R.id.period_1:
				mYearPeriod = 1;
				mYearPeriodRate = 0.03297;
				calculateSum(mBarePriceValue);
				break;
			case R.id.period_2:
				mYearPeriod = 2;
				mYearPeriodRate = 0.06403;
				calculateSum(mBarePriceValue);
				break;
			case R.id.period_3:
				mYearPeriod = 3;
				mYearPeriodRate = 0.09569;
				calculateSum(mBarePriceValue);
				break;
			case R.id.period_5:
				mYearPeriod = 5;
				mYearPeriodRate = 0.16322;
				calculateSum(mBarePriceValue);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A cancelled return recomputes with the stored price, so the insurance total picks up any
		// preference values read fresh in calculateSum.
		if(resultCode == RESULT_CANCELED){
			calculateSum(mBarePriceValue);
		}
	}


}
