// Stand-in for the WeChat SDK's request (type only).
package com.tencent.mm.sdk.openapi;

public class BaseReq {
}
