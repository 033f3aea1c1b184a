// Stand-in for Umeng feedback's user reply: holds its text.
package com.umeng.fb.model;

public class Reply {
	final String content;

	Reply(String content) {
		this.content = content;
	}
}
