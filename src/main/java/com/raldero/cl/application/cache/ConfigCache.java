package com.raldero.cl.application.cache;

import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.util.DateUtils;
import com.raldero.cl.util.FileUtils;
import com.raldero.cl.util.StringUtils;

import java.io.File;

/**
 * One cache file per URL lives in IOManager.mCacheDataDir, named by
 * StringUtils.replaceUrlWithPlus(url); the file's last-modified time serves as the entry's age.
 */
public class ConfigCache {

	private static final int MAX_CACHE_DAY = 7;
	/**
	 * Get Configuration cache data
	 * 
	 * @param url
	 *            url
	 */
	public static String getUrlCache(String url,boolean isCurDayData) {
		if (url == null)
			return null;
		String cacheData = null;
		File tempF = new File(IOManager.mCacheDataDir + "/"
				+ StringUtils.replaceUrlWithPlus(url));
		if (tempF.exists() && tempF.isFile()) {
			// f is the age in days. With isCurDayData, any age above 0 is a miss. Otherwise only
			// ages above MAX_CACHE_DAY miss: 7 days still returns data, 8 returns null.
			int f = DateUtils.daysFromToday(tempF.lastModified());
			if (isCurDayData && f > 0) {//关联当天数据(链接）时，访问上天数据，不关联cache
		
			}else{
			// Read errors are swallowed and give null, the same as a miss.
			try {
				
					cacheData = f>MAX_CACHE_DAY?null:FileUtils.readTextFile(tempF);
				
			} catch (Exception e) {
			}} 
		}
		return cacheData;
	}
	
	/**
	 * Get Configuration cache data
	 * 
	 * @param url
	 *            url
	 */
	public static String getUrlCache(String url) {
		return getUrlCache(url,false);
	}

	/**
	 * set cache
	 * 
	 * @param data
	 * @param url
	 */
	public static void setUrlCache(String data, String url) {
		// Without a cache directory nothing is written; write errors are swallowed too.
		if (IOManager.mCacheDataDir != null) {
			File tempF = new File(IOManager.mCacheDataDir + "/"
					+ StringUtils.replaceUrlWithPlus(url));
			try {
				FileUtils.writeTextFile(tempF, data);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * del url cache
	 * 
	 * @param url
	 */
	public static File delUrlCache(String url) {
		if (url == null)
			return null;
		File tempF = new File(IOManager.mCacheDataDir + "/"
				+ StringUtils.replaceUrlWithPlus(url));
		if (tempF.exists() && tempF.isFile()) {
			tempF.delete();
		}
		// The file handle is returned whether or not a file existed or was deleted.
		return tempF;
	}

	/**
	 * Remove All Cache
	 */
	public static void removeAllCache() {
		File tempF = new File(IOManager.mCacheDataDir);
		if (tempF.exists() && tempF.isDirectory()) {
			for (File f : tempF.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * check task data,if has cache,set it as the task data and return true
	 * otherwise false
	 * 
	 * @param task
	 */
	public static boolean check(Task task,boolean isCurDayData) {
		// Task data must hold the URL string. On a hit it is replaced by the cached text; on a
		// miss the task is left as it was.
		String url = (String) task.getData();
		String cacheData = ConfigCache.getUrlCache(url,isCurDayData);
		if (cacheData == null) {
			return false;
		} else {
			task.setData(cacheData);
			return true;
		}
	}
	
	public static boolean check(Task task) {
		return check(task,false);
	}
}
