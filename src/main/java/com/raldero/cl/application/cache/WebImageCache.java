/*
 * Keeps downloaded bitmaps keyed by URL in two tiers: a concurrent map of soft references, which
 * the collector may clear under memory pressure, and PNG files under IOManager.mCacheDataDir. get
 * falls back from memory to disk and refills memory on a disk hit, put writes both tiers, and
 * remove drops both. With no cache directory set, only the memory tier is used.
 */
package com.raldero.cl.application.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldero.cl.engine.io.IOManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloaded images: in memory (soft references) and as PNG files in
 * IOManager.mCacheDataDir/web_image_cache. Used from several threads.
 */
public class WebImageCache {
	private static final String DISK_CACHE_DIR = "web_image_cache";

	private static WebImageCache instance;

	private final Map<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	private WebImageCache() {
	}

	public static synchronized WebImageCache getInstance() {
		if (instance == null) {
			instance = new WebImageCache();
		}
		return instance;
	}

	public Bitmap get(String url) {
		if (url == null) {
			return null;
		}
		SoftReference<Bitmap> ref = memoryCache.get(url);
		// A cleared soft reference yields null here, so the lookup falls through to the disk copy
		// as if there had been no entry.
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			return bitmap;
		}
		File file = getFile(url);
		if (file != null && file.isFile()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	public void put(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
		File file = getFile(url);
		if (file == null) {
			return;
		}
		OutputStream out = null;
		try {
			// mkdirs creates web_image_cache on the first write; any failure to create, open or
			// encode is swallowed, leaving only the in-memory copy.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void remove(String url) {
		if (url == null) {
			return;
		}
		memoryCache.remove(url);
		File file = getFile(url);
		if (file != null) {
			file.delete();
		}
	}

	/** Empties the memory cache and deletes everything under IOManager.mCacheDataDir (images and config cache). */
	public static boolean clearCache(Context context) {
		WebImageCache cache;
		synchronized (WebImageCache.class) {
			cache = instance;
		}
		if (cache != null) {
			cache.memoryCache.clear();
		}
		if (IOManager.mCacheDataDir == null) {
			return true;
		}
		return deleteContents(new File(IOManager.mCacheDataDir));
	}

	/** Total bytes of the files under IOManager.mCacheDataDir. */
	public static int getConfigCacheSize() {
		if (IOManager.mCacheDataDir == null) {
			return 0;
		}
		// sizeOf sums into a long; capping at Integer.MAX_VALUE makes a cache of more than about 2
		// GB report that value instead of wrapping to a negative int.
		return (int) Math.min(Integer.MAX_VALUE, sizeOf(new File(IOManager.mCacheDataDir)));
	}

	private static File getFile(String url) {
		if (IOManager.mCacheDataDir == null) {
			return null;
		}
		// Escapes % before /, so each URL maps to one flat file name and distinct URLs stay
		// distinct: a/b becomes a%2Fb, while a literal a%2Fb becomes a%252Fb.
		String name = url.replace("%", "%25").replace("/", "%2F");
		return new File(new File(IOManager.mCacheDataDir, DISK_CACHE_DIR), name);
	}

	private static boolean deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		boolean ok = true;
		for (File f : files) {
			if (f.isDirectory()) {
				ok &= deleteContents(f);
			}
			// A file that is already gone counts as deleted; a directory is emptied first because
			// delete fails on a non-empty one.
			ok &= f.delete() || !f.exists();
		}
		return ok;
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}
}
