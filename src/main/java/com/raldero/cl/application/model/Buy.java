/*
 * Holds one purchase offer as public strings and passes it between Android components as a
 * Parcelable. getOverTime turns End_Time into a remaining-time text.
 */
package com.raldero.cl.application.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldero.cl.util.DateUtils;
import com.raldero.cl.util.StringUtils;

public class Buy implements Parcelable {
    public String ID;
    public String TitleShort;
    public String Url;
    public String Start_Time;
    public String End_Time;
    public String DiscountType;
    public String Discount;
    public String ImgSrc;
    public String OrderNum;
    public String CityName;
    public String PageView;
    public String GuidePrice;
    public String SeriesId;
    public String ServicePhone;

    /**
     * Android uses this creator to rebuild a Buy, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Buy> CREATOR = new Creator<Buy>() {

        @Override
        public Buy[] newArray(int size) {
            return new Buy[size];
        }

        @Override
        public Buy createFromParcel(Parcel source) {
            return new Buy(source);
        }
    };

    /**
     * Leaves every field null for callers that fill the public fields directly.
     */
    public Buy() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one side but
     * not the other shifts every later value.
     */
    public Buy(Parcel source) {
        ID = source.readString();
        TitleShort = source.readString();
        Url = source.readString();
        Start_Time = source.readString();
        End_Time = source.readString();
        DiscountType = source.readString();
        Discount = source.readString();
        ImgSrc = source.readString();
        OrderNum = source.readString();
        CityName = source.readString();
        PageView = source.readString();
        GuidePrice = source.readString();
        SeriesId = source.readString();
        ServicePhone = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(TitleShort);
        dest.writeString(Url);
        dest.writeString(Start_Time);
        dest.writeString(End_Time);
        dest.writeString(DiscountType);
        dest.writeString(Discount);
        dest.writeString(ImgSrc);
        dest.writeString(OrderNum);
        dest.writeString(CityName);
        dest.writeString(PageView);
        dest.writeString(GuidePrice);
        dest.writeString(SeriesId);
        dest.writeString(ServicePhone);
    }

    /**
     * Returns DateUtils.getTimeDifference for End_Time. When that result is empty per
     * StringUtils.isNull, or is "0", it returns the fixed "已结束" text instead.
     */
    public String getOverTime() {
        String overTime = DateUtils.getTimeDifference(End_Time);
        if (StringUtils.isNull(overTime) || "0".equals(overTime)) {
            overTime = "已结束";
        }
        return overTime;
    }
}
