/*
 * Decodes, scales, tiles, copies and mirrors Android bitmaps, and converts between bitmaps,
 * encoded bytes and asset streams. The asset helpers read through a context stored by init, so
 * init must run before getBitmapInputStream or getBitmap. getBitmap decodes through decode with no
 * size limit. The tiling methods first stretch their source with resize, then draw it into a new
 * ARGB_8888 canvas. Most methods catch failures and return null or their input, so callers must
 * check the result.
 */
package com.raldero.cl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/**
	 * Passed as maxBytes to decode to skip the size estimate and decode at full resolution.
	 */
	public final static int NO_SCALE = -1;

	/**
	 * Set only by init. The asset methods dereference it, so it must be non-null before they are
	 * called.
	 */
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * 图片解码
	 * 
	 * @param imgData
	 * @param maxBytes
	 *            最大限定，限定此大小是为了防止大图片造成的OOM
	 * @return
	 */
	public static final Bitmap decode(InputStream imgData, int maxBytes) {
		// With a limit, the stream is read twice: once for bounds only, then again after reset.
		// The caller's stream must therefore support mark and reset back to its start; if reset
		// throws, the result is null.
		Bitmap newImage = null;
		if (imgData != null) {
			// Without a limit the stream is decoded once as it is; any exception is logged and
			// yields null.
			if (maxBytes == NO_SCALE) {
				try {
					newImage = BitmapFactory.decodeStream(imgData, null, null);
				} catch (Exception e) {
					newImage = null;
					if (L.WARN) {
						L.w("ImageUtil", "Failed to decode image data");
					}
				}
			} else {
				try {
					// 先只读尺寸, 按ARGB_8888估算大小, 以免整图解码造成OOM
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(imgData, null, op);
					// Cleared so that the second pass returns pixels rather than only dimensions.
					op.inJustDecodeBounds = false;
					// Estimates four bytes per pixel; the long arithmetic keeps large dimensions
					// from overflowing int.
					long picBytes = 4L * op.outWidth * op.outHeight;
					if (picBytes > maxBytes) {
						// Sampling divides both sides, so the area shrinks by the square of
						// inSampleSize; the code therefore takes the ceiling of the square root of
						// the byte ratio. Example: 2000x1500 gives 12,000,000 bytes, and with
						// maxBytes 3,000,000 the ratio is 4, so inSampleSize is 2. A ratio of 5
						// gives 3.
						double bytesFold = Math.ceil(((double) picBytes)
								/ ((double) maxBytes));
						op.inSampleSize = (int) Math.ceil(Math.sqrt(bytesFold));
						if (L.DEBUG) {
							L.d("ImageUtil", "Bitmap size is too large, op.inSampleSize - "
									+ op.inSampleSize);
						}
					}
					imgData.reset();
					newImage = BitmapFactory.decodeStream(imgData, null, op);
				} catch (Exception e) {
					newImage = null;
					if (L.WARN) {
						L.w("ImageUtil", "Failed to decode image data");
					}
				}
			}
		}
		return newImage;
	}

	public static final Bitmap resize(Bitmap image, int destW, int destH) {
		Bitmap dstImage = null;
		// Returns null for null input.
		if (image == null) {
			dstImage = null;
		} else {
			try {
				// Returns the same instance when either target side is zero or negative or the
				// size already matches, so callers must not recycle the source while keeping the
				// result. Width and height scale independently, so the aspect ratio is not kept:
				// 100x50 to 200x200 uses factors 2.0 and 4.0.
				if (destW > 0 && destH > 0 && (image.getWidth() != destW
						|| image.getHeight() != destH)) {
					int srcW = image.getWidth();
					int srcH = image.getHeight();
					Matrix matrix = new Matrix();
					float scaleW = ((float) destW) / ((float) srcW);
					float scaleH = ((float) destH) / ((float) srcH);
					matrix.postScale(scaleW, scaleH);
					dstImage = Bitmap.createBitmap(image, 0, 0, srcW, srcH,
							matrix, false);
				} else {
					// avoid consume too much memory
					dstImage = image;
				}
			} catch (Exception e) {
				dstImage = null;
				if (L.WARN) {
					L.w("ImageUtil", "Failed to resize image");
				}
			}
		}
		return dstImage;
	}

	/**
	 * Returns null for a null path or when the asset cannot be opened. The caller owns the stream
	 * and must close it.
	 */
	public static InputStream getBitmapInputStream(String src) {
		InputStream is = null;
		if (src != null) {
			try {
				is = mContext.getAssets().open(src);
			} catch (IOException ex) {
				L.e("ImageUtil", ex.toString());
			}
		}
		return is;
	}

	/**
	 * Opens the asset, decodes it at full size and closes the stream in every case. An open
	 * failure yields null.
	 */
	public static Bitmap getBitmap(String src) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = mContext.getAssets().open(src);
			bitmap = ImageUtil.decode(is, ImageUtil.NO_SCALE);
		} catch (IOException ex) {
			L.e("SettingScreen", ex.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex1) {
				}
			}
		}
		return bitmap;
	}
	
	
	/**
	 * 按照指定 长宽 重复横向平铺 src裁减
	 * 
	 * @param src
	 * @param bw
	 * @param bh
	 * @return
	 */
	public static final Bitmap createRepeatX(Bitmap src, int bw, int bh) {
		// Returns the source unchanged when it already covers the requested size. Otherwise it is
		// stretched to height bh and repeated across width bw, clipped at the right edge.
		Bitmap dstImage = null;
		if (src == null) {
			dstImage = null;
		} else {
			int srcWidth = src.getWidth();
			int srcHeight = src.getHeight();
			if (srcWidth >= bw && srcHeight >= bh) {
				return src;
			}

			// 1.先填满src, 以免有空白区域
			src = resize(src, srcWidth, bh);

			try {
				dstImage = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(dstImage);

				int idx = 0;
				// 2.横向填满1/2, 以节省绘制次数
				for (idx = 0; idx < 2; idx++) {
					// Two copies cover the first 2*srcWidth pixels. Each loop pass then copies the
					// painted strip onto the next strip of equal width, doubling coverage.
					// Example: srcWidth 30 and bw 200 draw 0–60, copy to 60–120, then copy 0–120
					// to 120–240 (clipped at 200), and stop at curWidth 240.
					canvas.drawBitmap(src, idx * srcWidth, 0, null);
				}

				// 3.以2的倍数次方绘制剩余的1/2区域
				int curWidth = srcWidth << 1;
				while (curWidth < bw) {
					Rect srcRect = new Rect(0, 0, curWidth, bh);
					Rect desRect = new Rect(curWidth, 0, curWidth << 1, bh);
					canvas.drawBitmap(dstImage, srcRect, desRect, null);
					curWidth <<= 1;
				}
			} catch (Exception e) {
				// On failure, returns the stretched source instead of a bitmap of the target size.
				dstImage = src;
				if (L.WARN) {
					L.w("ImageUtil", "Failed to createRepeatX image");
				}
			}
		}
		return dstImage;
	}
	
	/**
	 * 按照指定 长宽 重复竖向平铺 src裁减
	 * 
	 * @param src
	 * @param bw
	 * @param bh
	 * @return
	 */
	public static final Bitmap createRepeatY(Bitmap src, int bw, int bh) {
		// Uses the same scheme vertically: the source is stretched to width bw, then doubled
		// downwards until height bh is covered.
		Bitmap dstImage = null;
		if (src == null) {
			dstImage = null;
		} else {
			int srcWidth = src.getWidth();
			int srcHeight = src.getHeight();
			if (srcWidth >= bw && srcHeight >= bh) {
				return src;
			}
			
			// 1.先填满src, 以免有空白区域
			src = resize(src, bw, srcHeight);
			// Holds the stretched source so that it is returned if allocating the target fails. A
			// failure after allocation returns the partly drawn bitmap.
			dstImage = src;
			
			try {
				dstImage = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(dstImage);
				
				int idx = 0;
				// 2.纵向填满1/2, 以节省绘制次数
				for (idx = 0; idx < 2; idx++) {
					canvas.drawBitmap(src, 0, idx * srcHeight, null);
				}
				
				// 3.以2的倍数次方绘制剩余的1/2区域
				int curHeight = srcHeight << 1;
				while (curHeight < bh) {
					Rect srcRect = new Rect(0, 0, bw, curHeight);
					Rect desRect = new Rect(0, curHeight, bw, curHeight << 1);
					canvas.drawBitmap(dstImage, srcRect, desRect, null);
					curHeight <<= 1;
				}
			} catch (Exception e) {
				if (L.WARN) {
					L.w("ImageUtil", "Failed to createRepeatY image");
				}
			}
		}
		return dstImage;
	}

	/**
	 * 获取对象的一个副件，防止被外部修改
	 * 
	 * @param src
	 * @return
	 */
	public static Bitmap clone(Bitmap src) {
		// Copies through an identity matrix with filtering, giving a new bitmap of the same size.
		// Running out of memory yields null after a GC request.
		Bitmap bmp = null;
		if (src == null) {
			bmp = null;
		} else {
			Matrix matrix = new Matrix();
			float scaleW = 1;
			float scaleH = 1;
			matrix.postScale(scaleW, scaleH);
			try {
				bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			} catch(OutOfMemoryError e) {
				System.gc();
				if (L.WARN) {
					L.w("ImageUtil", "Failed to copy image data");
				}
			}
		}
		return bmp;
	}

	/**
	 * Bitmap 加上镜面反射效果
	 * 
	 * @param originalImage
	 * @param reflectionSize
	 * @return
	 */
	public static Bitmap createReflectedImage(Bitmap originalImage, int reflectionSize) {
		// Returns a bitmap of height height + height/reflectionSize, with the original on top and
		// its bottom 1/reflectionSize flipped vertically below it. Example: height 300 and
		// reflectionSize 3 crop rows 200–300, flip them and produce a result 400 pixels high. Any
		// exception, including a null image or a reflectionSize of zero, returns the original, or
		// null for null input.
		Bitmap reflectionImage = null;
		try {
			final int reflectionSpacing = 0;

			/*********************************
			 * 获取原始图片的各种宽度
			 *********************************/
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();

			/*********************************
			 * 生成反射图片(镜子模式)
			 *********************************/
			Matrix matrix = new Matrix();
			// 翻转180度
			matrix.preScale(1, -1);

			// Create a Bitmap with the flip matrix applied to it.
			// 利用前面的Matrix创建新的Bitmap
			// 创建出来的就是纯粹的反射图片
			reflectionImage = Bitmap.createBitmap(originalImage, 0, (reflectionSize - 1) * height
					/ reflectionSize, width, height / reflectionSize, matrix, false);

			/**
			 * 生成含倒影图片 1. 新建一个Bitmap对象 2. 申请一个画布 3. 在画布上把原始图片和倒影图片画上去
			 */
			Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height + height
					/ reflectionSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapWithReflection);

			// 先画上原始图片
			canvas.drawBitmap(originalImage, 0, 0, null);

			// 再画上倒影图片
			canvas.drawBitmap(reflectionImage, 0, height + reflectionSpacing, null);
			
			//提前回收，避免大量消耗内存
			reflectionImage.recycle();

			/*********************************
			 * 渲染倒影效果
			 *********************************/
			Paint paint = new Paint();
			// 线性渐变
			LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
					bitmapWithReflection.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
			// The gradient runs from alpha 0x70 at the top of the reflection to 0 at its bottom.
			// With DST_IN, the drawn rectangle multiplies the existing reflection pixels by that
			// alpha, fading them out and leaving the original above untouched.
			paint.setShader(shader);
			// Set the Transfer mode to be porter duff and destination in
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// Draw a rectangle using the paint with our linear gradient
			canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
					+ reflectionSpacing, paint);

			// The flipped strip was recycled after drawing, so the variable now takes the combined
			// bitmap as the result.
			reflectionImage = bitmapWithReflection;
		} catch (Exception e) {
			reflectionImage = originalImage;
		} finally {
			System.gc();
		}
		return reflectionImage;
	}

	/**
	 * Bytes转成Bitmap图片
	 * 
	 * @param bytes
	 * @param opts
	 * @return
	 */
	public static Bitmap BytesToBitmap(byte[] bytes, BitmapFactory.Options opts) {
		// Decodes the whole array with the given options, or with defaults when opts is null. Null
		// bytes, exceptions and out-of-memory errors all give null.
		Bitmap bitmap = null;
		if (bytes != null) {
			try {
				if (opts != null) {
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				} else {
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * Bitmap 转字节数组
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] BitmapToBytes(Bitmap bm) {
		// Encodes as PNG, which is lossless and ignores the quality value. Null input or any
		// failure gives null.
		byte[] imgBytes = null;
		if (bm != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				imgBytes = baos.toByteArray();
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
		return imgBytes;
	}


}
