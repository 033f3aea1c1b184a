// Stand-in for Umeng social's SSO login handler (type only: none is ever registered).
package com.umeng.socialize.controller;

import android.content.Intent;

public interface UMSsoHandler {
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
