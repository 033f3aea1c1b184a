/*
 * An ImageView that loads a bitmap from a URL on a thread pool shared by every instance. Each
 * setImageUrl overload funnels into the four-argument setImage, which may show a loading resource
 * and skips reloading a URL already displayed. Otherwise it cancels the previous SmartImageTask
 * and queues a new one wrapping a WebImage. The completion handler is either the one given to
 * setOnCompleteHandler or a default that scales and shows the bitmap, or shows the fallback
 * resource.
 */
package com.raldero.cl.engine.render.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {
	private static final int LOADING_THREADS = 3;
	/**
	 * The pool is static, so cancelAllTasks affects pending loads for all views.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	
	private SmartImageTask currentTask;	
	private SmartImageTask.OnCompleteHandler onCompleteHandler;
	private String mUrl;
	/**
	 * A value of -1 means no scaling; any other value is the target width in pixels.
	 */
	private int mScalingDimensions = -1;
	
	public SmartImageView(Context context) {
		super(context);
	}
	
	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setImageUrl(String url) {
		setImage(url);
	}
	public void setImageUrl(String url, final Integer fallbackResource) {
		setImage(url, fallbackResource);
	}
	public void setImageUrl(String url, final Integer fallbackResource, final Integer loadingResource) {
		setImage(url, fallbackResource, loadingResource);
	}
	public void setImageUrl(String url, final Integer fallbackResource, final Integer loadingResource,boolean autoRotate) {
		setImage(url,autoRotate,fallbackResource, loadingResource);
	}
	private boolean isValidUrl(String newUrl){
		if (newUrl != null && !newUrl.equals("")) {
			// The same URL is reloaded only when nothing is displayed. Accepting a URL records it
			// in mUrl, which setImage then uses.
			if(!newUrl.equals(mUrl)||getDrawable()==null){
				mUrl = newUrl;
				return true;
			}
		}
		return false;
	}
	public void setScalingDimensions(int textImageWidth){
		mScalingDimensions = textImageWidth;
	}
	
	private void setImage(final String url) {
		setImage(url, null, null);
	}
	
	private void setImage(final String url, final Integer fallbackResource) {
		// In this overload the fallback resource also serves as the loading placeholder.
		setImage(url, fallbackResource, fallbackResource);
	}
	
	private void setImage(final String url, final Integer fallbackResource, final Integer loadingResource) {
		setImage(url,false,fallbackResource,loadingResource);
	}
	private void setImage(final String url, final boolean autoRotate,final Integer fallbackResource, final Integer loadingResource) {
		// This is evaluated before isValidUrl updates mUrl, so the placeholder appears for a new,
		// blank or "null" URL but not when the same URL is requested again.
		if((mUrl == null || !mUrl.equals(url) || (isNull(url)))&&loadingResource!=null){
			setImageResource(loadingResource);
		}
		if( isValidUrl(url)){
			if (currentTask != null) {
				currentTask.cancel();
				currentTask = null;
			}
			currentTask = new SmartImageTask(this.getContext(), new WebImage(mUrl,autoRotate));
			// A handler set later does not reach a task that has already been created.
			if (onCompleteHandler != null) {
				currentTask.setOnCompleteHandler(onCompleteHandler);
			} else {
				currentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
					@Override
					public void onComplete(Bitmap bitmap) {
						if (bitmap != null) {
							if(mScalingDimensions!=-1){
								// The height keeps the aspect ratio: a width of 300 on a 600x400
								// bitmap gives 300*400/600 = 200.
								int tempH = mScalingDimensions*bitmap.getHeight()/bitmap.getWidth();
								bitmap = zoomBitmap(bitmap,mScalingDimensions,tempH);
							}
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
			threadPool.execute(currentTask);
		}
	}
	
	public static void cancelAllTasks() {
		// shutdownNow interrupts running loads and drops queued ones, so later requests need the
		// fresh pool.
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}
	private boolean isNull(String str){
		if (str != null) {
			String str2 = str.trim().toLowerCase();  
			if("null".equals(str2)||"".equals(str2)){
				return true;
			}
			return false;
		}  else {
			return true;
		}
	}
	private Bitmap zoomBitmap(Bitmap bitmap,int w,int h){
		try {
			//获取这个图片的宽和高
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			//创建操作图片用的matrix对象
			Matrix matrix = new Matrix();
			//计算宽高缩放率
			float scaleWidht=((float)w/width);
			float scaleHeight=((float)h/height);
			matrix.postScale(scaleWidht, scaleHeight);
			//创建新的图片
			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			return newbmp;	
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
		// Any exception or out-of-memory error returns the unscaled bitmap.
		return bitmap;
}

	
	public void setOnCompleteHandler(SmartImageTask.OnCompleteHandler handler) {
		onCompleteHandler = handler;
	}
	
	public String saveImageToSDCard (){
		if(currentTask==null){
			return "任务不存在";
		}
		return currentTask.saveImageToSDCard(mUrl);
	}
	
}
