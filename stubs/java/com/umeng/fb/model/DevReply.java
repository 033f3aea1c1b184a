// Stand-in for Umeng feedback's developer reply (type only: no developer ever replies).
package com.umeng.fb.model;

public class DevReply {
}
