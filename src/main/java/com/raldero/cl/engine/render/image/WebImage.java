package com.raldero.cl.engine.render.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.raldero.cl.application.cache.WebImageCache;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.util.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches the bitmap for one URL, first from the shared WebImageCache and otherwise by downloading
 * it with fixed timeouts, then caches the result. An out-of-memory error at either step clears the
 * cache and retries that step once. The context from the last getBitmap call is kept so that
 * saveToSDCard can reload the bitmap and insert it into the device's image store.
 */
public class WebImage implements SmartImage{
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	
	private static WebImageCache webImageCache;
	
	private String url;
	private InputStream curInputStream;
	/**
	 * Set by cancel and read only before a download opens its connection.
	 */
	private boolean cancelled = false;
	private URLConnection conn = null;
	private Context mContext;
	private boolean autoRotate;
	
	public WebImage(String url) {
		this.url = url;
	}
	
	public WebImage(String url, boolean autoRotate) {
		this.url = url;
		this.autoRotate = autoRotate;
	}

	@Override
	public Bitmap getBitmap(Context context) {

		if (context == null || url == null) {
			return null;
		}
		mContext = context;
		// Lazy initialize cache
		if (webImageCache == null) {
			// The cache is static and shared by all instances, and is created on the first
			// getBitmap call.
			webImageCache = WebImageCache.getInstance();
		}
		
		// Try getting bitmap from cache first
		Bitmap bitmap = null;
		try {
			bitmap = webImageCache.get(url);
		} catch(OutOfMemoryError ex) {
			// Clearing the cache frees memory before the single retry; a second error leaves
			// bitmap null.
			WebImageCache.clearCache(context);
			try {
				bitmap = webImageCache.get(url);
			} catch(OutOfMemoryError ex2) {}
		}
		// If bitmap not cached, try downloading it
		if (bitmap == null) {
			try {
				bitmap = getBitmapFromUrl(url);
			} catch(OutOfMemoryError ex) {
				WebImageCache.clearCache(context);
				try {
					bitmap = getBitmapFromUrl(url);
				} catch(OutOfMemoryError ex2) {}
			}
			if (bitmap != null) {
				webImageCache.put(url, bitmap);
			}
		}
		
		return bitmap;
	}

	@Override
	public void cancel() {
		cancelled = true;
		curInputStream = null;
	}
	
	private Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		// No request is made while IOManager reports no network or after cancel.
		if(IOManager.mNetWorkState == 0){
			return bitmap;
		}
		if(cancelled){
			return bitmap;
		}
		InputStream in = null;
		try {
			conn = new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			curInputStream = in = (InputStream) conn.getContent();
			bitmap = BitmapFactory.decodeStream(curInputStream);
			// Landscape images are turned 90 degrees so that width never exceeds height; for
			// example, 800x600 becomes 600x800.
			if(autoRotate&&bitmap.getWidth()>bitmap.getHeight()){
				Matrix matrix = new Matrix();
				matrix.postRotate((float) 90.0);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// Every failure, including an image that cannot be decoded, ends here as null.
		return bitmap;
	}

	public static void removeFromCache(String url) {
		// This does nothing until some getBitmap call has created the cache.
		if (webImageCache != null) {
			webImageCache.remove(url);
		}
	}
	@Override
	public String saveToSDCard (String imageUrl){
		String returnMessage = "保存失败!";
		if(StringUtils.isNull(url)){
			return "图片地址不存在";
		}
		if(!url.equals(imageUrl)){
			return "要存储的图片和任务中保存图片不统一";
		}
		// Reuses the context saved by an earlier getBitmap call. If there was none, the context is
		// null, getBitmap returns null, and the still-downloading message is returned.
		Bitmap headbitmap =getBitmap(mContext);
	    if (headbitmap!=null) {
	    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    		try {
	    			ContentResolver cr = mContext.getContentResolver();
	    			// The title is a fixed prefix plus the current time in milliseconds, and a
	    			// media-mounted broadcast for the camera folder follows. Any exception leaves
	    			// the failure message in place.
	    			MediaStore.Images.Media.insertImage(cr,headbitmap, "raldero_"	+ System.currentTimeMillis(), "");
	    			Uri picPath = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	    			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, picPath));
	    			returnMessage = "/sdcard/DCIM/Camera";
	    		} catch (Exception e) {}
	    	} else {
	    		returnMessage = "未检测到SD卡,无法保存图片！";
	    	}
	    } else {
	    	returnMessage = "图片正在下载...";
	    }
		return returnMessage;
	}
}
