/*
 * Provides small string helpers: emptiness checks, readable byte sizes, numbered file-name
 * variants, URL flattening, price labels, great-circle distance, and a hex encoding with its
 * inverse. The methods are independent except checkPrice, which relies on isNull.
 */
package com.raldero.cl.util;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class StringUtils {
	
	public static boolean isEmpty(List<?> mList){
		if(mList == null || mList.size() <= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true for null, blank text, or the word null in any letter case after trimming.
	 */
	public static boolean isNull(String str) {
		if (str != null) {
			str = str.trim().toLowerCase();
			return ("null".equals(str) || "".equals(str));
		}
		return true;
	}
	
	/**
	 * 获取当前文件大小
	 * @param cacheSize 文件大小
	 * @return
	 */
	public static String getCacheSize(int cacheSize) {
		// Below 1024 the raw double is printed, so 500 gives "500.0 B". Larger sizes use two
		// decimals, so 1536 gives "1.50 KB". Negative input falls into the byte branch.
		String mSize = null;
		double size = (double)cacheSize;
		DecimalFormat df1 = new DecimalFormat("##.00");
		if (size < 1024) {
			mSize = size + " B";
		} else if (size >= 1024 && size < 1024*1024) {
			mSize = df1.format(size / 1024) + " KB";
		} else if (size >= 1024*1024 && size < 1024*1024*1024) {
			mSize = df1.format(size / (1024*1024)) + " MB";
		} else if (size >= 1024*1024*1024) {
			mSize = df1.format(size / (1024*1024*1024)) + " GB";
		}
		return mSize;
	}

	/**
	 * 生成文件名
	 * 
	 * @param org
	 * @return
	 */
	public static String generateFileName(String org) {
		// Appends a trailing underscore number before the last extension, or increments one
		// already there. "photo.jpg" becomes "photo_1.jpg" and "photo_3.jpg" becomes
		// "photo_4.jpg". "a_b.png" becomes "a_b_1.png" because "b" is not a number.
		if (org == null) {
			return null;
		}
		char point = '.';
		char underline = '_';
		String ext = "", name = org;
		int index = org.lastIndexOf(point);
		if (index != -1) {
			ext = org.substring(index);
			name = org.substring(0, index);
		}
		int dup = name.lastIndexOf(underline);
		if (dup != -1) {
			String tmp = name.substring(dup + 1);
			try {
				int times = Integer.parseInt(tmp);
				name = name.substring(0, dup + 1) + (times + 1);
			} catch (Exception e) {
				name = name + underline + 1;
			}
		} else {
			name = name + underline + 1;
		}

		name += ext;
		return name;
	}

	public static String replaceUrlWithPlus(String src) {
		return src == null ? null
				: src.replaceAll("http://(.)*?/", "").replaceAll(
						"[.:/,%?&=]", "+")
						.replaceAll("[+]+", "+");
	}

	
	/**
	 * 	判断实时报价单位并更换单位
	 * @param curPrice
	 * @return
	 */
	public static String checkPrice(final String curPrice) {
		// Empty or "null" input gives a fixed no-quote label. Text that already contains the yuan
		// character is kept as it is; any other text gets the ten-thousand-yuan unit appended.
		String resultPrice = null;
		if (isNull(curPrice)) {
			resultPrice = "暂无报价";
		} else {
			if (curPrice.indexOf("元") > -1) {
				resultPrice = curPrice;
			} else {
				resultPrice = curPrice + "万" +  "元";
			}
		}
		
		return resultPrice != null ? resultPrice : curPrice;
	}
	
	private static final double EARTH_RADIUS = 6378137.0;
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
	
	/**
	 * googleMap 距离计算 (地球半径按6378137米计算)
	 * @param lat1 当前位置的纬度
	 * @param lng1 当前位置的经度
	 * @param lat2 指定位置的纬度
	 * @param lng2 指定位置的经度
	 * @return 距离（米）
	 */
	public static double DistanceOfTwoPoints(double lat1,double lng1,double lat2, double lng2) {
		
		// Applies the haversine formula on a sphere of radius EARTH_RADIUS, giving metres rounded
		// to four decimals.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2))) * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	
	private final static String HEXSTRING = "0123456789ABCDEF";
	
	public static String encode(String str) {
		// Uses the platform default charset and turns each byte into two upper-case hex digits, so
		// "A" gives "41".
		byte[] bytes = str.getBytes();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEXSTRING.charAt((bytes[i] & 0xf0) >> 4));
			sb.append(HEXSTRING.charAt((bytes[i] & 0x0f) >> 0));
		}
		return sb.toString();
	}
	
	public static String decode(String bytes) {
		// Expects even-length upper-case hex as encode produces, and rebuilds the string with the
		// default charset.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
		for (int i = 0; i < bytes.length(); i += 2)
			baos.write((HEXSTRING.indexOf(bytes.charAt(i)) << 4 | HEXSTRING.indexOf(bytes.charAt(i + 1))));
		return new String(baos.toByteArray());
	}

}
