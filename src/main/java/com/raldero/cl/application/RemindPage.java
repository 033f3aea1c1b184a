/*
 * Signs the user up for SMS notice of a lottery result. First it requests a verification code for
 * a phone number. Then it submits the lottery number, phone, code and device details. Both
 * requests go through IOManager as Tasks owned by this page, and handleTask sends each success
 * reply to its parser by the Task's element. Broadcasts drive a countdown on the code button. The
 * number and phone are saved in onPause and filled back in by initUI.
 */
package com.raldero.cl.application;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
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

public class RemindPage extends BasePage {
	private EditText remindNumber;
	private EditText remindPhone;
	private Button verificationBtn;
	private EditText verificationCode;

	private static final String SUCCESS_TIP = "恭喜您，定制服务成功开通！";
	private static final String FAIL_TIP = "验证码异常或未与服务端取得联系，请稍候再次尝试！";

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("中签短信提醒");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.remind_page);
		verificationBtn = (Button) findViewById(R.id.verificationBtn);
		remindNumber = (EditText) findViewById(R.id.remind_number);
		// Values saved by onPause under the same keys are restored here, with the cursor placed at
		// the end of the text.
		String tempNumber = PreferencesUtils.getStringPreference(this, "user_config", "yao_hao", null);
		if (!StringUtils.isNull(tempNumber)) {
			remindNumber.setText(tempNumber);
			remindNumber.setSelection(remindNumber.length());
		}
		remindPhone = (EditText) findViewById(R.id.remind_phone);
		String tempPhone = PreferencesUtils.getStringPreference(this, "user_config", "log_user_phone", null);
		if (!StringUtils.isNull(tempPhone)) {
			remindPhone.setText(tempPhone);
			remindPhone.setSelection(remindPhone.length());
		}
		verificationCode = (EditText) findViewById(R.id.verification_code);
	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	public void getVerificationCode(View v) {
		String userPhone = remindPhone.getText().toString();
		if (!StringUtils.isNull(userPhone) && ValidateInput.isMobileNum(userPhone)) {
			// The button stays disabled until onReceive gets a "validcode_timer" broadcast whose
			// value ends the countdown.
			verificationBtn.setClickable(false);
			verificationBtn.setTextColor(getResources().getColor(R.color.gray_dark));
			((ClApplication) getApplication()).updateLastGetTime(System.currentTimeMillis());// 更新上次获取时间

			hideInputMethod(remindPhone);
			// The Key parameter is derived from the phone number plus a fixed suffix, so it
			// changes with every number.
			String url = "http://reg.autoinfo.example/api/GetValidCode.ashx?RegSource=6&phone=" + userPhone + "&Key="
					+ MD5.getMD532(userPhone + "@KEY_SALT");
			// The first argument is the Task's element, which handleTask compares to pick
			// parseVerificationCode.
			Task t = new Task("http://reg.autoinfo.example/api/GetValidCode.ashx", url);
			t.setOwner(this);
			IOManager.getInstance().addTask(t);
		} else {
			MToastDialog.showMsg(this, "请输入有效手机号码.");
		}
	}

	/**
	 * 解析验证码
	 * 
	 * @param jsonStr
	 */
	private void parseVerificationCode(String jsonStr) {
		try {
			JSONArray data = new JSONArray(jsonStr);
			// The reply is a JSON array whose first object has key "1" or "0" holding a message.
			// "1" is checked first. If neither key is present, nothing is shown.
			JSONObject resultInfo = data.getJSONObject(0);
			if (resultInfo.has("1")) {
				MToastDialog.showMsg(this, resultInfo.getString("1"));
			} else if (resultInfo.has("0")) {
				MToastDialog.showMsg(this, resultInfo.getString("0"));
			}
		} catch (Exception e) {
			// Any parse failure, such as a non-array reply or an empty array, shows the raw reply
			// text as the toast.
			MToastDialog.showMsg(this, jsonStr);
		}
	}

	@Override
	public void handleTask(Task task, int operation) {
		if (task != null) {
			Object element = task.getElement();
			// Only OP_SUCCESS is handled; any other operation is ignored and shows no message.
			switch (operation) {
			case IEvent.OP_SUCCESS: // 任务完成
				String data = task.getData().toString();
				if (element == "http://reg.autoinfo.example/api/GetValidCode.ashx") {
					parseVerificationCode(data);
				} else if (element == "http://3g.autoinfo.example/api/AddYaoHaoDingZhi.ashx") {
					parseRemindCode(data);
				}
				break;
			}
		}
	}

	/**
	 * 提交申请
	 * 
	 * @param v
	 */
	public void toSubmit(View v) {
		String number = remindNumber.getText().toString();
		// The number must be non-empty, not Chinese, and at least 13 characters long, so a
		// 12-character entry is rejected here.
		if (StringUtils.isNull(number) || ValidateInput.isChinese(number) || number.length() < 13) {
			MToastDialog.showMsg(this, "请输入正确的编号");
			return;
		}

		String userPhone = remindPhone.getText().toString();
		if (StringUtils.isNull(userPhone) || !ValidateInput.isMobileNum(userPhone)) {
			MToastDialog.showMsg(this, "请输入有效手机号码.");
			return;
		}

		String code = verificationCode.getText().toString();
		if (StringUtils.isNull(code)) {
			MToastDialog.showMsg(this, "验证码不得为空");
			return;
		}

		hideInputMethod(remindNumber);
		// The element and URL are the same string, so handleTask sends this reply to
		// parseRemindCode.
		Task t = new Task("http://3g.autoinfo.example/api/AddYaoHaoDingZhi.ashx", "http://3g.autoinfo.example/api/AddYaoHaoDingZhi.ashx");
		t.setOwner(this);
		RequestParams params = new RequestParams();
		params.put("bianhao", number);
		params.put("phone", userPhone);
		params.put("code", code);

		ClApplication mClApplication = (ClApplication) getApplication();
		// Device and app details from the application object go along with the user's three
		// inputs.
		params.put("ProdectName", mClApplication.getProductName());
		params.put("ProductOS", mClApplication.getProductOS());
		params.put("PhoneType", mClApplication.getPhoneType());
		params.put("PhoneID", mClApplication.getPhoneID());
		params.put("Version", mClApplication.getVersionID());

		t.setParameter(params);
		IOManager.getInstance().addTask(t);
	}

	/**
	 * 解析短信提醒验证码
	 * 
	 * @param jsonStr
	 */
	private void parseRemindCode(String jsonStr) {
		try {
			JSONArray data = new JSONArray(jsonStr);
			JSONObject resultInfo = data.getJSONObject(0);
			// Success needs "code" to equal the string "1". Otherwise the server's "msg" is shown
			// if present, and FAIL_TIP if not.
			if (resultInfo.has("code") && resultInfo.getString("code").equals("1")) {
				new MCustomDialog(this, new MAlertParameters(this, SUCCESS_TIP)).show();
			} else if (resultInfo.has("msg")) {
				new MCustomDialog(this, new MAlertParameters(this, resultInfo.getString("msg"))).show();
			} else {
				new MCustomDialog(this, new MAlertParameters(this, FAIL_TIP)).show();
			}
		} catch (Exception e) {
			new MCustomDialog(this, new MAlertParameters(this, FAIL_TIP)).show();
		}
	}

	/**
	 * Settings for a dialog that cannot be cancelled and has one confirm button. The tip text is
	 * kept so the button can tell the success case apart.
	 */
	private class MAlertParameters extends MDialogParameters {
		private String tip;

		public MAlertParameters(Context c, String tip) {
			super(tip);
			this.tip = tip;
			positiveButtonName = "知道了";
			isCancelable = false;
		}

		@Override
		public boolean onPositiveButton() {
			// Only the success dialog closes the page; error dialogs leave the inputs in place for
			// another try.
			if (tip == SUCCESS_TIP) {
				RemindPage.this.finish();
			}
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		String number = remindNumber.getText().toString();
		// An empty field is not saved, so clearing a field does not erase the value stored before.
		if (!StringUtils.isNull(number)) {
			PreferencesUtils.setStringPreferences(this, "user_config", "yao_hao", number);
		}
		String userPhone = remindPhone.getText().toString();
		if (!StringUtils.isNull(userPhone)) {
			PreferencesUtils.setStringPreferences(this, "user_config", "log_user_phone", userPhone);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("validcode_timer")) {
			int lastTime = intent.getIntExtra("validcode_timer", C.INVALID);
			// Any value other than INVALID, 0 or MAX_DELAY_TIME counts as a running countdown. For
			// example, 45 shows "获取验证码  45" and keeps the button disabled. Those three values
			// re-enable it.
			if (lastTime != C.INVALID && lastTime != 0 && lastTime != C.MAX_DELAY_TIME) {
				verificationBtn.setText("获取验证码  " + lastTime);
				verificationBtn.setClickable(false);
				verificationBtn.setTextColor(getResources().getColor(R.color.gray_dark));
			} else {
				verificationBtn.setClickable(true);
				verificationBtn.setTextColor(getResources().getColor(R.color.black));
				verificationBtn.setText("获取验证码");
			}
		}
	}
}
