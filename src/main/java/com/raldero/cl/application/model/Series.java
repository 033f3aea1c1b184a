/*
 * Carries one car series' catalogue fields between Android components as a Parcelable.
 * writeToParcel writes the thirteen strings in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The two sequences must be kept in step
 * whenever a field is added, removed or moved, or every later field is read into the wrong slot.
 */
package com.raldero.cl.application.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车系的信息
 */
public class Series implements Parcelable {
	public String imagePath;// 车系表图片地址
	public String displacements; // 车系表的排量
	public String companyName; // 车系表公司名称
	public String brandName; // 车系表品牌名称
	public String brandId; // 车系表品牌编号
	public String combinedConsumptions; // 车系表综合工况百公里平均消耗
	public String guidePriceFor4S; // 车系4S店指定价格
	public String guidePrice; // 车系表指导价
	public String seriesName; // 车系表车系名称
	public String levelName; // 车系表级别名字
	public String companyId; // 车系表公司编号
	public String seriesId; // 车系表车系编号
	public String english; // 车系表英文首字母

	/**
	 * Used when the fields are set afterwards, as Gson does when CarsView maps JSON into Series.
	 */
	public Series() {

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a null written by
	 * writeString comes back as null.
	 */
	public Series(Parcel source) {
		imagePath = source.readString();
		displacements = source.readString();
		companyName = source.readString();
		brandName = source.readString();
		brandId = source.readString();
		combinedConsumptions = source.readString();
		guidePriceFor4S = source.readString();
		guidePrice = source.readString();
		seriesName = source.readString();
		levelName = source.readString();
		companyId = source.readString();
		seriesId = source.readString();
		english = source.readString();
	}

	@Override
	public int describeContents() {
		// Zero, because the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imagePath);
		dest.writeString(displacements);
		dest.writeString(companyName);
		dest.writeString(brandName);
		dest.writeString(brandId);
		dest.writeString(combinedConsumptions);
		dest.writeString(guidePriceFor4S);
		dest.writeString(guidePrice);
		dest.writeString(seriesName);
		dest.writeString(levelName);
		dest.writeString(companyId);
		dest.writeString(seriesId);
		dest.writeString(english);
	}

	public static final Parcelable.Creator<Series> CREATOR = new Parcelable.Creator<Series>() {
		public Series createFromParcel(Parcel source) {
			return new Series(source);
		}

		public Series[] newArray(int size) {
			return new Series[size];
		}
	};
}
