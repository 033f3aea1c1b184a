/*
 * Collects a user's name, phone, city and a verification code to request a lowest-price quote for
 * the car model passed in the starting intent. The code request and the quote submission each go
 * to IOManager as a Task whose element is the endpoint URL, and handleTask uses that element to
 * route the response to the matching parser. A broadcast carrying the remaining wait time
 * re-enables or counts down the verification button. Name and phone are saved to preferences in
 * onPause and read back in initUI to prefill the form.
 */
package com.raldero.cl.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MCustomDialog;
import com.raldero.cl.engine.render.dialog.MDialogParameters;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.C;
import com.raldero.cl.util.MD5;
import com.raldero.cl.util.PreferencesUtils;
import com.raldero.cl.util.StringUtils;
import com.raldero.cl.util.ValidateInput;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskPricePage extends BasePage {

	private TextView askModels;
	private TextView askCity;
	private EditText askUserName;
	private EditText askUserPhone;
	private EditText askVerificationCode;
	private Button verificationBtn;

	/**
	 * Default city id, sent as is if the user never picks a city.
	 */
	private String mCityId = "1";
	private Models mModels;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("询最低价");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.ask_price_page);
		verificationBtn = (Button) findViewById(R.id.verificationBtn);
		// The starting intent must carry a Models parcelable under "Models"; it supplies the label
		// here and the brand, series and model ids sent in toSubmit.
		mModels = getIntent().getParcelableExtra("Models");
		askModels = (TextView) findViewById(R.id.ask_model);
		// The label joins year, series and model, for example 2015/X5/xDrive35i.
		askModels.setText(new StringBuilder().append(mModels.yearName).append("/").append(mModels.seriesName).append("/").append(mModels.modelName).toString());

		askCity = (TextView) findViewById(R.id.ask_city);

		askUserName = (EditText) findViewById(R.id.ask_username);
		// Reads back the values saved in onPause; the cursor is moved to the end so typing
		// appends.
		String tempName = PreferencesUtils.getStringPreference(this, "user_config", "log_user_name", null);
		if (!StringUtils.isNull(tempName)) {
			askUserName.setText(tempName);
			askUserName.setSelection(askUserName.length());
		}

		askUserPhone = (EditText) findViewById(R.id.ask_phone);
		String tempPhone = PreferencesUtils.getStringPreference(this, "user_config", "log_user_phone", null);
		if (!StringUtils.isNull(tempPhone)) {
			askUserPhone.setText(tempPhone);
			askUserPhone.setSelection(askUserPhone.length());
		}

		askVerificationCode = (EditText) findViewById(R.id.ask_verification_code);
	}


	/**
	 * 获取城市
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result replaces both the shown city name and
		// the city id sent later.
		if (resultCode == Activity.RESULT_OK) {
			String cityName = data.getStringExtra("city_name");
			mCityId = data.getStringExtra("city_id");
			askCity.setText(cityName);
		}
	}

	/**
	 * 选择城市
	 * 
	 * @param v
	 */
	public void selectCity(View v) {
		Intent toIntent = new Intent(this, CityPage.class);
		// The chosen city comes back through onActivityResult.
		startActivityForResult(toIntent, 999);
	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	public void getVerificationCode(View v) {
		String userPhone = askUserPhone.getText().toString();
		// A blank or invalid mobile number stops here, and the button stays enabled.
		if (StringUtils.isNull(userPhone) || !ValidateInput.isMobileNum(userPhone)) {
			MToastDialog.showMsg(this, "请输入有效手机号码.");
			return;
		} else {

			// 禁用获取验证码的按钮
			verificationBtn.setClickable(false);
			verificationBtn.setTextColor(getResources().getColor(R.color.gray_dark));

			ClApplication clApplication = (ClApplication) getApplication();
			// Records the request time in the application object.
			clApplication.updateLastGetTime(System.currentTimeMillis());

			hideInputMethod(askUserPhone);

			// The Key parameter is the 32-character MD5 of the phone number joined with a fixed
			// suffix; the phone number itself is also sent in the query.
			String url = "http://reg.carnews.example/api/GetValidCode.ashx?RegSource=6&phone=" + userPhone + "&Key=" + MD5.getMD532(userPhone + "@KEY_SALT");
			// The base URL is the task element, and handleTask matches against it to pick
			// parseVerificationCode.
			Task t = new Task("http://reg.carnews.example/api/GetValidCode.ashx", url);
			t.setOwner(this);
			IOManager.getInstance().addTask(t);
		}
	}

	private void parseVerificationCode(String result) {
		try {
			// Expects a JSON array whose first object holds a message under key "1" or "0"; either
			// message is shown as is, and an object with neither key shows nothing.
			JSONObject json = new JSONArray(result).getJSONObject(0);
			if (json.has("1")) {
				MToastDialog.showMsg(this, json.getString("1"));
			} else if (json.has("0")) {
				MToastDialog.showMsg(this, json.getString("0"));
			}
		} catch (Exception e) {
			// Any response that does not parse this way is shown raw as the toast text.
			MToastDialog.showMsg(this, result);
		}
	}

	/**
	 * 处理请求数据的接收
	 */
	@Override
	public void handleTask(Task task, int state) {
		if (null != task) {
			Object srcElement = task.getElement();
			switch (state) {
			case IEvent.OP_START:
				break;
			case IEvent.OP_ING:
				break;
			case IEvent.OP_SUCCESS:
				String data = task.getData().toString();
				// The reference comparison holds because each Task is created with the same string
				// constant, and equal string literals are one interned object.
				if (srcElement == "http://reg.carnews.example/api/GetValidCode.ashx") {
					parseVerificationCode(data);
				} else if (srcElement == "http://dealer.carnews.example/API/FenFaXunJiaHandler.ashx") {
					parseXunJiaCode(data);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提交
	 * 
	 * @param v
	 */
	public void toSubmit(View v) {
		// Checks run in order name, phone, code; the first one that fails shows its tip and no
		// request is sent.
		String userName = askUserName.getText().toString();
		if (StringUtils.isNull(userName)) {
			MToastDialog.showMsg(this, "请输入本人姓氏.");
			return;
		}
		String userPhone = askUserPhone.getText().toString();
		if (StringUtils.isNull(userPhone) || !ValidateInput.isMobileNum(userPhone)) {
			MToastDialog.showMsg(this, "请输入有效手机号码.");
			return;
		}
		String verificationCode = askVerificationCode.getText().toString();
		if (StringUtils.isNull(verificationCode)) {
			MToastDialog.showMsg(this, "验证码不得为空");
		} else {
			hideInputMethod(askUserName);
			ClApplication mClApplication = (ClApplication) getApplication();
			// Element and URL are the same endpoint; the form fields travel as parameters instead
			// of in the query string.
			Task t = new Task("http://dealer.carnews.example/API/FenFaXunJiaHandler.ashx",
					"http://dealer.carnews.example/API/FenFaXunJiaHandler.ashx");
			t.setOwner(this);
			RequestParams params = new RequestParams();
			params.put("userName", userName);
			params.put("phone", userPhone);
			params.put("brandId", mModels.brandId);
			params.put("seriesId", mModels.seriesId);
			params.put("modelId", mModels.modelId);
			params.put("cityId", mCityId);
			params.put("Source", "1"); // 询价来源
			params.put("ProdectName", mClApplication.getProductName()); // 软件名称
			params.put("ProductOS", mClApplication.getProductOS()); // 操作系统
			params.put("PhoneType", mClApplication.getPhoneType()); // 手机型号
			params.put("PhoneID", mClApplication.getPhoneID());
			params.put("Version", mClApplication.getVersionID()); // 软件版本号
			params.put("code", verificationCode);
			t.setParameter(params);
			IOManager.getInstance().addTask(t);
		}

	}

	private void parseXunJiaCode(String result) {
		// Only a response body of exactly "1" counts as success; any other text, including an
		// empty one, shows the failure dialog.
		if ("1".equals(result)) {
			new MCustomDialog(this, new MAlertParameters(this, true)).show();
		} else {
			new MCustomDialog(this, new MAlertParameters(this, false)).show();
		}
	}

	/**
	 * Dialog settings for the submit result: success or failure text, one "知道了" button, and no
	 * cancel by back or outside touch.
	 */
	private class MAlertParameters extends MDialogParameters {

		private static final String SUCCESS_TIP = "恭喜您！您的问优惠价意向已经提交，稍后将有经销商与您取得了联系，请耐心等待！";
		private static final String FAIL_TIP = "验证码异常或未与服务端取得联系，请稍候再次尝试！";
		private boolean isSuccess;

		public MAlertParameters(Context context, boolean isSuccess) {
			super(isSuccess ? SUCCESS_TIP : FAIL_TIP);
			this.isSuccess = isSuccess;
			positiveButtonName = "知道了";
			isCancelable = false;
		}

		@Override
		public boolean onPositiveButton() {
			// Only a successful submission closes the page; after a failure the form stays open so
			// the user can try again.
			if (isSuccess) {
				finish();
			}
			return false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Empty fields are not saved, so clearing a field does not erase the stored value.
		String userName = askUserName.getText().toString();
		if (!StringUtils.isNull(userName)) {
			PreferencesUtils.setStringPreferences(this, "user_config", "log_user_name", userName);
		}
		String userPhone = askUserPhone.getText().toString();
		if (!StringUtils.isNull(userPhone)) {
			PreferencesUtils.setStringPreferences(this, "user_config", "log_user_phone", userPhone);
		}
	}

	/**
	 * 接收时间广播，并根据时间进行获取验证码切换状态
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("validcode_timer")) {
			int lastTime = intent.getIntExtra("validcode_timer", C.INVALID);// 剩余时间
			// INVALID, 0 or MAX_DELAY_TIME all reset the button to its clickable state; any other
			// value, for example 45, shows "获取验证码  45" and keeps it disabled.
			if (lastTime == C.INVALID || lastTime == 0 || lastTime == C.MAX_DELAY_TIME) {
				verificationBtn.setClickable(true);
				verificationBtn.setTextColor(getResources().getColor(R.color.black));
				verificationBtn.setText("获取验证码");
			} else {
				verificationBtn.setText("获取验证码" + "  " + lastTime);
				verificationBtn.setClickable(false);
				verificationBtn.setTextColor(getResources().getColor(R.color.gray_dark));
			}
		}
	}

}
