/*
 * Parcelable pair of image paths, a normal one and a big one, so a Picture can travel in an Intent
 * or a Bundle.
 */
package com.raldero.cl.application.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Picture implements Parcelable {
    public String imagePath;
    public String bigImagePath;

    /**
     * Parcelable requires this static CREATOR in order to rebuild Pictures from a Parcel.
     */
    public static final Parcelable.Creator<Picture> CREATOR = new Creator<Picture>() {

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }

        @Override
        public Picture createFromParcel(Parcel source) {
            return new Picture(source);
        }
    };

    public Picture() {

    }

    public Picture(Parcel source) {
        // Must read the fields in the order writeToParcel wrote them, imagePath then bigImagePath;
        // changing one order without the other swaps the two paths.
        imagePath = source.readString();
        bigImagePath = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(bigImagePath);
    }
}
