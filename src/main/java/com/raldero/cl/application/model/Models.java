/*
 * Holds one car model's identifiers, names, prices and image path, and parcels them between
 * components. getFourSPrice formats the 4S guide price for display.
 */
package com.raldero.cl.application.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldero.cl.util.StringUtils;

public class Models implements Parcelable {
    public String modelId;
    public String modelName;
    public String guidePriceFor4S;
    public String guidePrice;
    public String imagePath;
    public String seriesName;
    public String yearId;
    public String seriesId;
    public String yearName;
    public String brandId;

    /**
     * Android uses this creator to rebuild a Models, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Models> CREATOR = new Creator<Models>() {

        @Override
        public Models[] newArray(int size) {
            return new Models[size];
        }

        @Override
        public Models createFromParcel(Parcel source) {
            return new Models(source);
        }
    };
    
    public Models() {
        
    }
    
    /**
     * Read order must match writeToParcel field for field.
     */
    public Models(Parcel source) {
        modelId = source.readString();
        modelName = source.readString();
        guidePriceFor4S = source.readString();
        guidePrice = source.readString();
        imagePath = source.readString();
        seriesName = source.readString();
        yearId = source.readString();
        seriesId = source.readString();
        yearName = source.readString();
        brandId = source.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modelId);
        dest.writeString(modelName);
        dest.writeString(guidePriceFor4S);
        dest.writeString(guidePrice);
        dest.writeString(imagePath);
        dest.writeString(seriesName);
        dest.writeString(yearId);
        dest.writeString(seriesId);
        dest.writeString(yearName);
        dest.writeString(brandId);
    }

    /**
     * With no 4S price, returns the fixed "审核中" text. For a range it keeps the text before the
     * first hyphen and appends "万起", so "12.5-18.9" becomes "12.5万起". A single value goes through
     * StringUtils.checkPrice.
     */
    public String getFourSPrice() {
        String s;
        if (StringUtils.isNull(guidePriceFor4S)) {
            s = "审核中";
        } else {
            int index = guidePriceFor4S.indexOf("-");
            if (index != -1) {
                s = guidePriceFor4S.substring(0, index).concat("万起");
            } else {
                s = StringUtils.checkPrice(guidePriceFor4S);
            }
        }
        return s;
    }

}
