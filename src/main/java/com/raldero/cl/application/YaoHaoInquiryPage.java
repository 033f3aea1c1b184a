/*
 * Looks up whether an application number was drawn in the Beijing vehicle lottery. loadData checks
 * the number, saves it to preferences and queues a request on IOManager. handleTask shows the
 * loading layer when the request starts and parses successful replies with Gson into a list of
 * YaoHao, keeping only the first; failures, empty lists and parse errors become a null result.
 * Every outcome is posted to mUIHandler with what 999, and its handler shows the win panel, the
 * loss panel or a toast. Other actions open the reminder and tips pages or share a message, with
 * share results reported through onResp.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.model.YaoHao;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.DateUtils;
import com.raldero.cl.util.PreferencesUtils;
import com.raldero.cl.util.StringUtils;
import com.raldero.cl.util.ValidateInput;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.controller.UMSsoHandler;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 摇号查询
 */
public class YaoHaoInquiryPage extends BasePage implements IWXAPIEventHandler {

    /**
     * The share text sent by toShare, which adds a date in parentheses after it.
     */
    private static final String SHARE_SUCCESS = "人品爆发啦！摇号中签了哦~ (消息来自：CarBox)http://m.autoportal.example/carbox-android/index.html";
    /**
     * JSON解析
     */
    private final Gson mGson;

    /**
     * 查询月份
     */
    private TextView inquiryMonth;
    /**
     * 申请编号
     */
    private EditText applicationNumber;
    /**
     * 摇号失败判定
     */
    private View inquiryFail;
    /**
     * 摇号失败时内容
     */
    private TextView inquiryFailResult;
    /**
     * 摇号成功判定
     */
    private View inquirySuccess;
    /**
     * 摇号成功时内容
     */
    private TextView inquirySuccessResult;
    /**
     * 页面信息提示层
     */
    private MPageInfoView mPageInfoView;

    public YaoHaoInquiryPage() {
        mGson = new Gson();
    }

    @Override
    public void initTitleBar() {
        MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
        mTitleBar.init(getIntent().getStringExtra("page_title_color"));
        mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
        mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initUI() {
        setContentView(R.layout.yaohao_inquiry_page);

        inquiryMonth = (TextView) findViewById(R.id.inquiry_month);
        inquiryMonth.setText("查询北京市机动车摇号中签情况：");
        applicationNumber = (EditText) findViewById(R.id.applicationNumber);
        // The last queried number, saved by loadData, is restored so a repeat query needs only the
        // button.
        String tempNumber = PreferencesUtils.getStringPreference(this, "user_config", "yao_hao", null);
        if (!StringUtils.isNull(tempNumber)) {
            applicationNumber.setText(tempNumber);
            applicationNumber.setSelection(applicationNumber.length());
        }

        inquiryFailResult = (TextView) findViewById(R.id.inquiry_fail_result);
        inquiryFail = findViewById(R.id.inquiry_fail);
        inquirySuccessResult = (TextView) findViewById(R.id.inquiry_success_result);
        inquirySuccess = findViewById(R.id.inquiry_success);

        initPageInfo();
    }

    private void initPageInfo() {
        mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
        // The retry action runs the same loadData, so it re-reads the current field and repeats
        // the checks. The layer stays hidden until a request starts.
        mPageInfoView.setRetryListner(doRetry);
        mPageInfoView.setVisibility(View.GONE);
    }

    private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
        @Override
        public void doRetry() {
            loadData();
        }
    };

    public void toInquiry(View v) {
        loadData();
    }

    private void loadData() {
        String number = applicationNumber.getText().toString();
        // Rejects empty input, input with Chinese characters, and anything shorter than 13
        // characters. A 12-character number, for example, gets a toast and no request is sent.
        if (StringUtils.isNull(number) || ValidateInput.isChinese(number) || number.length() < 13) {
            MToastDialog.showMsg(this, "请输入正确的编号");
            return;
        }
        hideInputMethod(applicationNumber);
        // The number is saved before sending, so it is kept even when the request fails.
        PreferencesUtils.setStringPreferences(this, "user_config", "yao_hao", number);
        Task t = new Task(this, "http://3g.autoportal.example/api/getyaohao.ashx");
        RequestParams params = new RequestParams();
        params.put("name", number);
        t.setOwner(this);
        t.setParameter(params);
        IOManager.getInstance().addTask(t);
    }

    @Override
    public void handleTask(Task task, int operation) {
        // Views are not touched here: each outcome is wrapped in a Message, and the Handler draws
        // the result.
        switch (operation) {
            case IEvent.OP_START:
                mPageInfoView.showLoadingPage();
                break;
            case IEvent.OP_FAIL: {
                // A null obj makes the handler show the network-error toast.
                Message msgFail = new Message();
                msgFail.obj = null;
                msgFail.what = 999;
                mUIHandler.sendMessage(msgFail);
                break;
            }
            case IEvent.OP_SUCCESS: {
                String result = ((String) task.getData());
                Message msgSuccess = new Message();
                try {
                    Type type = new TypeToken<List<YaoHao>>() {
                    }.getType();
                    // The reply must be a JSON array of YaoHao objects. An empty or null list and
                    // any parse exception all give null, which the handler treats the same as a
                    // network failure.
                    List<YaoHao> mLists = mGson.fromJson(result, type);
                    if (StringUtils.isEmpty(mLists)) {
                        msgSuccess.obj = null;
                    } else {
                        msgSuccess.obj = mLists.get(0);
                    }
                } catch (Exception e) {
                    msgSuccess.obj = null;
                }
                msgSuccess.what = 999;
                mUIHandler.sendMessage(msgSuccess);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Built with the no-argument constructor while the activity object is created, so its messages
     * run on the main thread's looper.
     */
    private final Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            YaoHao mYaoHao = (YaoHao) msg.obj;
            switch (what) {
                case 999:
                    if (mPageInfoView != null) {
                        mPageInfoView.hideLoadingInfo();
                    }
                    // The loading layer is hidden first, so it never stays over the error toast.
                    if (mYaoHao == null) {
                        MToastDialog.showMsg(YaoHaoInquiryPage.this, "网络不通或数据出现异常,请稍候再试吧");
                        return;
                    } else if ("1".equals(mYaoHao.Code)) {
                        inquiryFail.setVisibility(View.GONE);
                        inquirySuccess.setVisibility(View.VISIBLE);
                        inquiryFailResult.setVisibility(View.GONE);
                        inquirySuccessResult.setVisibility(View.VISIBLE);
                        inquirySuccessResult.setText(" 恭喜您, 编号: " + mYaoHao.BianHao + " 姓名：" + mYaoHao.UName + " 在" + mYaoHao.Issue
                                + "期 已中签！");
                    } else {
                        inquirySuccess.setVisibility(View.GONE);
                        inquiryFail.setVisibility(View.VISIBLE);
                        inquirySuccessResult.setVisibility(View.GONE);
                        inquiryFailResult.setVisibility(View.VISIBLE);
                        inquiryFailResult.setText("SORRY！ 您" + mYaoHao.Issue + "期未中签！ 求人品？");
                    }
                    break;
            }
        }
    };

    /**
     * 短信提醒
     */
    public void toSMSAlert(View v) {
        Intent toIntent = new Intent(this, RemindPage.class);
        toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
        startActivity(toIntent);
    }

    /**
     * 求人品攻略
     */
    public void begCharacter(View v) {
        Intent toIntent = new Intent(this, CharacterPage.class);
        toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
        startActivity(toIntent);
    }

    public void toShare(View v) {
        ClApplication clApplication = ((ClApplication) getApplication());
        // The shared text is SHARE_SUCCESS followed by the value of DateUtils.getCurDate(true) in
        // parentheses.
        clApplication.toShare(this, SHARE_SUCCESS + " (" + DateUtils.getCurDate(true) + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result to the single sign-on handler registered for this request code, if
        // there is one, so a sign-in finished in another app can complete the share.
        UMSsoHandler eSsoHandler = ClApplication.instance.getUMSocialService().getConfig().getSsoHandler(requestCode);
        if (eSsoHandler != null) {
            eSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Maps the share response code to a toast. 0, -2 and -4 each have their own message, and
        // every other code shows the unknown-error text.
        String result = "";
        switch (resp.errCode) {
            case 0:
                result = "分享成功";
                break;
            case -2:
                result = "分享失败";
                break;
            case -4:
                result = "未经过验证";
                break;
            default:
                result = "未知异常";
                break;
        }
        MToastDialog.showMsg(this, result);
    }

}
