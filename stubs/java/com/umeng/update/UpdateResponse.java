// Stand-in for Umeng update's version info (opaque: the app only passes it on).
package com.umeng.update;

public class UpdateResponse {
}
