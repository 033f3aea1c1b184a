// Stand-in for Umeng feedback's conversation: sync() stores the queued replies in SharedPreferences "umeng_fb"
// ("reply_count", "reply_0", "reply_1", ...) and reports them sent, on the main looper.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	public static final String STORE = "umeng_fb";

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> devReplies);

		void onSendUserReply(List<Reply> replies);
	}

	private final SharedPreferences store;
	private final List<Reply> queue = new ArrayList<Reply>();

	public Conversation(Context context) {
		store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	public void addUserReply(String text) {
		queue.add(new Reply(text));
	}

	/**
	 * Unlike Umeng's own sync, which exchanges replies with its server, this sync only appends
	 * queued replies to local preferences and always reports no developer replies.
	 */
	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>(queue);
		queue.clear();
		int count = store.getInt("reply_count", 0);
		SharedPreferences.Editor editor = store.edit();
		for (Reply reply : sent) {
			editor.putString("reply_" + count++, reply.content);
		}
		editor.putInt("reply_count", count).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onReceiveDevReply(new ArrayList<DevReply>());
				listener.onSendUserReply(sent);
			}
		});
	}
}
