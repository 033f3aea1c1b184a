// Stand-in for Umeng update's download listener (type only: the stand-in never downloads).
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int status, String file);
}
