/*
 * Static helpers that read an asset, read a stream fully into bytes, and read or write a whole
 * file as UTF-8 text.
 */
package com.raldero.cl.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	public static InputStream getAssetsFile(Context context, String path) {
		try {
			return context.getAssets().open(path);
		} catch (IOException e) {
			// Any IOException, such as a missing asset, yields null instead of throwing.
			return null;
		}
	}

	public static byte[] readFile(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The stream is closed even when a read fails, so readFile takes ownership of it.
			in.close();
		}
		return out.toByteArray();
	}

	public static String readTextFile(File file) throws IOException {
		return new String(readFile(new FileInputStream(file)), "UTF-8");
	}

	public static void writeTextFile(File file, String data) throws IOException {
		// Missing parent directories are created first, and an existing file is overwritten from
		// the start.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
