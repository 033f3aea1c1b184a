/*
 * Collects a feedback message and a contact from two text fields and submits them through the
 * Umeng feedback agent. toSumbit validates the input, stores the contact in the agent's user info,
 * adds the message to the default conversation and syncs it. The sync listener then reports the
 * result and closes the page on success.
 */
package com.raldero.cl.application;

import android.view.View;
import android.widget.EditText;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.StringUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackPage extends BasePage {

	private Conversation defaultConversation;
	
	private FeedbackAgent agent;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
        mTitleBar.initCenterTitle("反馈评价");
        mTitleBar.initLeftButton("", R.drawable.btn_back,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}
	
	
	@Override
	public void initUI() {
		setContentView(R.layout.feed_back_page);
	}
	
	public void toSumbit(View v){
		// The agent is created on the first submit and reused; the conversation is fetched again
		// on each submit.
		if(agent == null){
			agent = new FeedbackAgent(this);
		}
		defaultConversation = agent.getDefaultConversation();
		String feedBackContent = ((EditText)findViewById(R.id.feed_back_content)).getText().toString().trim();
		String feedBackContact = ((EditText)findViewById(R.id.feed_back_contact)).getText().toString().trim();
		// Both fields are trimmed first; content is checked before contact, so only one prompt
		// shows at a time.
		if (StringUtils.isNull(feedBackContent)) {
    		MToastDialog.showMsg(this, "请输入反馈内容");
		}else if (StringUtils.isNull(feedBackContact)) {
    		MToastDialog.showMsg(this, "请输入联系方式");
		}else{
        	try {
				UserInfo info = agent.getUserInfo();
				if(info == null){
					info = new UserInfo();
				}
				Map<String,String> contact = info.getContact();
				if(contact == null){
					contact = new HashMap<String,String>();
				}
				// The contact is merged into any existing map under the "plain" key; if storing it
				// throws, the feedback is still sent.
				contact.put("plain", feedBackContact);
				info.setContact(contact);
				agent.setUserInfo(info);
			} catch (Exception e) {
			}
			defaultConversation.addUserReply(feedBackContent);
			defaultConversation.sync(listener);
			hideInputMethod(v);
		}		
	}
	
	private final Conversation.SyncListener listener = new Conversation.SyncListener() {

		@Override
		public void onReceiveDevReply(List<DevReply> arg0) {
			MToastDialog.showMsg(FeedBackPage.this, "正在提交您的反馈信息...");
		}

		@Override
		public void onSendUserReply(List<Reply> arg0) {
			// A null or empty list of sent replies counts as failure and keeps the page open for
			// another try; otherwise the page thanks the user and closes.
			if(StringUtils.isEmpty(arg0)){
				MToastDialog.showMsg(FeedBackPage.this, "提交失败,请稍候再试");
			}else{
				MToastDialog.showMsg(FeedBackPage.this, "感谢您的宝贵意见和建议");
				finish();
			}
		}
	};
}
