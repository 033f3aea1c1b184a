// Stand-in for Umeng feedback (a remote service, not rebuilt): keeps the user's feedback in SharedPreferences "umeng_fb".
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.Map;

public class FeedbackAgent {
	private final Context context;
	private Conversation conversation;
	private UserInfo userInfo;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		if (conversation == null) {
			conversation = new Conversation(context);
		}
		return conversation;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	// stored as "contact_<key>" = value, e.g. "contact_plain"
	public void setUserInfo(UserInfo info) {
		userInfo = info;
		if (info == null || info.getContact() == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(Conversation.STORE, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : info.getContact().entrySet()) {
			editor.putString("contact_" + entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
}
