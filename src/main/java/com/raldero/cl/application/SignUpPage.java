/*
 * Lets a customer join a group-buy offer. The page opens with a Buy in its intent, fills name,
 * phone and color from the "user_config" preferences, and saves them again in onPause. The user
 * picks a model through ModelsPage, whose result fills mModels, then asks for an SMS code and
 * submits. Both requests are queued on IOManager with this page as owner, and handleTask sends
 * each successful reply to its own parser by the task's element. A countdown broadcast re-enables
 * the code button, and the result dialog closes the page only after a successful sign-up.
 */
package com.raldero.cl.application;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.model.Buy;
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

/**
 * 客户报名
 */
public class SignUpPage extends BasePage {

    /**
     * This string is also the marker that MAlertParameters checks: the page closes on the positive
     * button only when the dialog message equals this exact text.
     */
    private static final String SUCCESS_TIP = " 恭喜您！团购成功，稍后您将收到我们的短信通知，请注意查收！";
    /**
     * 姓名
     */
    private EditText signUpName;
    /**
     * 手机号
     */
    private EditText signUpPhone;
    /**
     * 意向颜色
     */
    private EditText signUpColor;
    /**
     * 验证码
     */
    private EditText signUpVerificationCode;
    /**
     * 选择车型
     */
    private TextView signUpModel;
    /**
     * The group-buy offer read from the "Buys" extra in initUI. Its ID, service phone and series
     * ID feed the order request and the model picker, so the page needs the extra to be present.
     */
    private Buy mBuy;
    /**
     * Stays null until ModelsPage returns a selection. toSubmit reads its year, ID, model name and
     * series name for the order.
     */
    private Models mModels;

    private Button verificationBtn;

    private CheckBox agreementState;
    private TextView mAgreementView;

    @Override
    public void initTitleBar() {
        MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
        mTitleBar.init(getIntent().getStringExtra("page_title_color"));
        mTitleBar.initCenterTitle("我要报名");
        mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initUI() {
        setContentView(R.layout.sign_up_page);
        verificationBtn = (Button) findViewById(R.id.verificationBtn);
        signUpName = (EditText) findViewById(R.id.sign_up_username);
        // Each cached value is restored only when it is non-empty, and the cursor is placed after
        // the text so typing continues at the end.
        String tempName = PreferencesUtils.getStringPreference(this, "user_config", "log_user_name", null);
        if (!StringUtils.isNull(tempName)) {
            signUpName.setText(tempName);
            signUpName.setSelection(signUpName.length());
        }
        signUpPhone = (EditText) findViewById(R.id.sign_up_phone);
        String tempPhone = PreferencesUtils.getStringPreference(this, "user_config", "log_user_phone", null);
        if (!StringUtils.isNull(tempPhone)) {
            signUpPhone.setText(tempPhone);
            signUpPhone.setSelection(signUpPhone.length());
        }
        signUpColor = (EditText) findViewById(R.id.sign_up_color);
        String tempColor = PreferencesUtils.getStringPreference(this, "user_config", "log_user_color", null);
        if (!StringUtils.isNull(tempColor)) {
            signUpColor.setText(tempColor);
            signUpColor.setSelection(signUpColor.length());
        }
        signUpVerificationCode = (EditText) findViewById(R.id.sign_up_verification_code);
        signUpModel = (TextView) findViewById(R.id.sign_up_model);
        agreementState = (CheckBox) findViewById(R.id.agreementState);
        mAgreementView = (TextView) findViewById(R.id.the_agreement);
        mAgreementView.setText(Html.fromHtml("<u>使用协议</u>"));

        mBuy = getIntent().getParcelableExtra("Buys");
    }

    /**
     * 查看协议
     */
    public void viewAgreement(View v) {
        startActivity(new Intent(this, AgreementPage.class));
    }

    @Override
    protected void onPause() {
        // Only non-empty fields are written, so clearing a field and leaving the page keeps the
        // older cached value instead of erasing it.
        super.onPause();
        // 缓存名字
        String userName = signUpName.getText().toString();
        if (!StringUtils.isNull(userName)) {
            PreferencesUtils.setStringPreferences(this, "user_config", "log_user_name", userName);
        }
        // 缓存手机号码
        String userPhone = signUpPhone.getText().toString();
        if (!StringUtils.isNull(userPhone)) {
            PreferencesUtils.setStringPreferences(this, "user_config", "log_user_phone", userPhone);
        }
        // 缓存意向颜色
        String userColor = signUpColor.getText().toString();
        if (!StringUtils.isNull(userColor)) {
            PreferencesUtils.setStringPreferences(this, "user_config", "log_user_color", userColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with RESULT_OK is read as a model selection, whatever the request code. The
        // chosen name goes into signUpModel, which toSubmit later checks for emptiness.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            mModels = data.getParcelableExtra("Models");
            signUpModel.setText(mModels.modelName);
        }
    }

    /**
     * 获取手机验证码
     */
    public void getVerificationCode(View v) {
        String userPhone = signUpPhone.getText().toString();
        // The same phone check runs again in toSubmit. A rejected number only shows a toast and
        // leaves the button enabled.
        if (StringUtils.isNull(userPhone) || !ValidateInput.isMobileNum(userPhone)) {
            MToastDialog.showMsg(this, "请输入有效手机号码.");
        } else {
            // The button is disabled and grayed before the request is queued. It becomes clickable
            // again only when onReceive gets a countdown value that ends the wait.
            verificationBtn.setClickable(false);
            verificationBtn.setTextColor(getResources().getColor(R.color.gray_dark));
            ClApplication clApplication = (ClApplication) getApplication();
            // Records on the application object the time at which the code was requested.
            clApplication.updateLastGetTime(System.currentTimeMillis());
            hideInputMethod(signUpPhone);
            // The Key parameter is the 32-character MD5 of the phone number followed by a fixed
            // suffix, so it differs for each phone number.
            String requestUrl = "http://reg.autoportal.example/api/GetValidCode.ashx?RegSource=6&phone=" + userPhone + "&Key="
                    + MD5.getMD532(userPhone + "VALIDCODE_SALT_PLACEHOLDER");
            Task t = new Task("http://reg.autoportal.example/api/GetValidCode.ashx", requestUrl);
            t.setOwner(this);
            IOManager.getInstance().addTask(t);
        }
    }

    /**
     * Expects a JSON array whose first object holds its message under the key "1" or "0". "1" is
     * checked first, and when neither key exists nothing is shown.
     */
    private void parseVerificationCode(String jsonStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            JSONObject resultInfo = jsonArray.getJSONObject(0);
            // 返回验证码
            if (resultInfo.has("1")) {
                MToastDialog.showMsg(this, resultInfo.getString("1"));
            } else if (resultInfo.has("0")) {
                MToastDialog.showMsg(this, resultInfo.getString("0"));
            }
        } catch (Exception e) {
            // Any parse failure, including an empty array, shows the raw reply text as the toast
            // instead.
            MToastDialog.showMsg(this, jsonStr);
        }
    }

    @Override
    public void handleTask(Task task, int operation) {
        if (task == null) {
            return;
        }
        // Replies are told apart by comparing the task's element with the same literals used when
        // each Task was built. Operations other than OP_SUCCESS do nothing here.
        Object srcElement = task.getElement();
        switch (operation) {
            case IEvent.OP_SUCCESS:
                String data = task.getData().toString();
                if (srcElement == "http://reg.autoportal.example/api/GetValidCode.ashx") {
                    parseVerificationCode(data);
                } else if (srcElement == "http://tuan.autoportal.example/default/order") {
                    parseSignUpCode(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The reply is plain text split on a literal '|'; the pipe is escaped because split takes a
     * regex. For example, "1|..." shows SUCCESS_TIP, while "0|号码已报名" shows "号码已报名".
     */
    private void parseSignUpCode(String jsonStr) {
        try {
            String[] result = jsonStr.split("\\" + "|");
            if ("1".equals(result[0])) {
                new MCustomDialog(this, new MAlertParameters(this, SUCCESS_TIP)).show();
            } else {
                new MCustomDialog(this, new MAlertParameters(this, result[1])).show();
            }
        } catch (Exception e) {
            // A reply that has no '|' and whose first part is not "1" has no result[1]. The index
            // error then lands here and the generic contact-failure message is shown.
            new MCustomDialog(this, new MAlertParameters(this, "未与服务端取得联系，请稍候再次尝试！")).show();
        }
    }

    // 提交报名
    public void toSubmit(View v) {
        // 姓名
        String userName = signUpName.getText().toString();
        // Checks run in form order and stop at the first failure, so the user sees one toast at a
        // time. The order request is built only after every check passes, including the agreement
        // box.
        if (StringUtils.isNull(userName)) {
            MToastDialog.showMsg(this, "请输入您的姓名");
            return;
        }
        // 手机号码
        String userPhone = signUpPhone.getText().toString();
        if (StringUtils.isNull(userPhone) || !ValidateInput.isMobileNum(userPhone)) {
            MToastDialog.showMsg(this, "请输入有效手机号码");
            return;
        }
        // 验证码
        String verificationCode = signUpVerificationCode.getText().toString();
        if (StringUtils.isNull(verificationCode)) {
            MToastDialog.showMsg(this, "验证码不得为空");
            return;
        }
        // 是否点选车型
        String selectModel = signUpModel.getText().toString();
        // The model is checked through the label text, which onActivityResult fills together with
        // mModels.
        if (StringUtils.isNull(selectModel)) {
            MToastDialog.showMsg(this, "请选择正确车型");
            return;
        }
        // 意向颜色
        String modelColor = signUpColor.getText().toString();
        if (StringUtils.isNull(modelColor)) {
            MToastDialog.showMsg(this, "请输入意向颜色");
            return;
        }
        // 是否同意协议
        if (!agreementState.isChecked()) {
            MToastDialog.showMsg(this, "请查看并同意安驰团购使用协议");
            return;
        }

        hideInputMethod(signUpPhone);
        ClApplication mClApplication = (ClApplication) getApplication();
        Task t = new Task("http://tuan.autoportal.example/default/order", "http://tuan.autoportal.example/default/order");
        t.setOwner(this);
        // Parameters come from three sources: the form fields, the Buy and Models objects passed
        // between pages, and device, location and app details from LocationManager and
        // ClApplication. "Whence" is a fixed value.
        RequestParams params = new RequestParams();
        // 团购ID
        params.put("groupbuy_id", mBuy.ID);
        // 客户名称
        params.put("name", userName);
        // 电话号码
        params.put("tel", userPhone);
        // 车型年款
        params.put("carYear", mModels.yearName);
        // 车型ID
        params.put("carModel", mModels.modelId);
        // 车型名称
        params.put("carModelName", mModels.modelName);
        // 车系名称
        params.put("carSeries", mModels.seriesName);
        // 意向颜色
        params.put("carColor", modelColor);
        // 城市ID
        params.put("city", LocationManager.getInstance(this).getCityID());
        // 城市
        params.put("cityName", LocationManager.getInstance(this).getCityName());
        // 客服电话
        params.put("ServiceTel", mBuy.ServicePhone);
        // 验证码
        params.put("CodeVal", verificationCode);
        // 报名来源
        params.put("Whence", "201");
        // 软件名称
        params.put("ProdectName", mClApplication.getProductName());
        // 软件操作系统
        params.put("ProductOS", mClApplication.getProductOS());
        // 手机平台
        params.put("PhoneType", mClApplication.getPhoneType());
        // 手机唯一ID
        params.put("PhoneID", mClApplication.getPhoneID());
        // 软件版本
        params.put("Version", mClApplication.getVersionID());

        // The reply comes back through handleTask and is read by parseSignUpCode.
        t.setParameter(params);
        IOManager.getInstance().addTask(t);

    }

    /**
     * 选择车型，回传结果
     */
    public void toSelectModel(View v) {
        // Passes the offer's series ID to the picker. The request code 999 is not checked when the
        // result returns.
        Intent toIntent = new Intent(this, ModelsPage.class);
        toIntent.putExtra("Series_Id", mBuy.SeriesId);
        toIntent.putExtra("select_model", C.IS_SIGNUP);
        startActivityForResult(toIntent, 999);
    }

    /**
     * 接收验证码倒计时广播，更新获取验证码按钮的状态
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra holds the count left; C.INVALID is the default when the extra is absent.
        if (intent.getAction().equals("validcode_timer")) {
            int lastTime = intent.getIntExtra("validcode_timer", C.INVALID);
            // A value that is not invalid, not zero and not C.MAX_DELAY_TIME counts as a running
            // countdown and is shown after the label; for example, 45 gives "获取验证码  45". Any of
            // those three values makes the button clickable and black again.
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

    /**
     * Alert settings for the sign-up result dialog. It has one positive button labeled "知道了" and
     * the cancelable flag turned off, and it keeps the message so the button handler can tell
     * success from failure.
     */
    private class MAlertParameters extends MDialogParameters {

        private String tip;

        public MAlertParameters(Context context, String message) {
            super(message);
            this.tip = message;
            this.positiveButtonName = "知道了";
            this.isCancelable = false;
        }

        @Override
        public boolean onPositiveButton() {
            // Compares by content with SUCCESS_TIP. Any other message leaves the user on the form
            // so the input can be corrected.
            if (tip.equals(SUCCESS_TIP)) {
                SignUpPage.this.finish();
            }
            return false;
        }

    }

}
