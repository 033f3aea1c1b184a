/*
 * Carries one dealer's listing data as strings and parcels it for passing between components.
 * isGoldDealer derives a tier flag from DealerLevel.
 */
package com.raldero.cl.application.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Dealer implements Parcelable {
    public String dealerId;
    public String BrandID;
    public String seriesId;
    public String modelId;
    public String dealerName;
    public String dealerShortName;
    public String companyAddress;
    public String cityId;
    public String salePhone;
    public String DealerLevel;
    public String Longitude;
    public String Latitude;
    public String MinPRICE;
    public String Distance;

    /**
     * Android uses this creator to rebuild a Dealer, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Dealer> CREATOR = new Creator<Dealer>() {

        @Override
        public Dealer[] newArray(int size) {
            return new Dealer[size];
        }

        @Override
        public Dealer createFromParcel(Parcel source) {
            return new Dealer(source);
        }
    };

    /**
     * True only when DealerLevel parses as an integer above 60, so "61" gives true and "60" gives
     * false. A null or non-numeric level gives false because the parse exception is swallowed.
     */
    public boolean isGoldDealer() {
        boolean result = false;
        try {
            result = Integer.parseInt(DealerLevel) > 60;
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is the only declared constructor, so Java supplies no no-argument one. Reads must stay
     * in the same order as writeToParcel, or later fields get the wrong values.
     */
    public Dealer(Parcel source) {
        dealerId = source.readString();
        BrandID = source.readString();
        seriesId = source.readString();
        modelId = source.readString();
        dealerName = source.readString();
        dealerShortName = source.readString();
        companyAddress = source.readString();
        cityId = source.readString();
        salePhone = source.readString();
        DealerLevel = source.readString();
        Longitude = source.readString();
        Latitude = source.readString();
        MinPRICE = source.readString();
        Distance = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dealerId);
        dest.writeString(BrandID);
        dest.writeString(seriesId);
        dest.writeString(modelId);
        dest.writeString(dealerName);
        dest.writeString(dealerShortName);
        dest.writeString(companyAddress);
        dest.writeString(cityId);
        dest.writeString(salePhone);
        dest.writeString(DealerLevel);
        dest.writeString(Longitude);
        dest.writeString(Latitude);
        dest.writeString(MinPRICE);
        dest.writeString(Distance);
    }

}
