// Stand-in for the WeChat SDK's response (type only): 0 ok, -2 failed, -4 denied.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
}
