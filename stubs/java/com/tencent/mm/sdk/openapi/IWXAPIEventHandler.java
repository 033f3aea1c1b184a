// Stand-in for the WeChat SDK's event handler (type only: nothing here talks to WeChat).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
