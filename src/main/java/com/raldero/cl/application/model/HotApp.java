/*
 * Describes one listed app entry as public strings, such as icon, link, name and version, and
 * parcels it between components.
 */
package com.raldero.cl.application.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HotApp implements Parcelable {
    public String sort;
    public String iconSrc;
    public String progId;
    public String upgradeDoc;
    public String link;
    public String name;
    public String versionId;
    public String type;
    public String introduction;
    
    /**
     * Android uses this creator to rebuild a HotApp, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<HotApp> CREATOR = new Creator<HotApp>() {

        @Override
        public HotApp[] newArray(int size) {
            return new HotApp[size];
        }

        @Override
        public HotApp createFromParcel(Parcel source) {
            return new HotApp(source);
        }
    };
    
    public HotApp() {
        
    }
    
    /**
     * Reads in the same order writeToParcel writes; changing one side alone misassigns every later
     * field.
     */
    public HotApp(Parcel source) {
        sort = source.readString();
        iconSrc = source.readString();
        progId = source.readString();
        upgradeDoc = source.readString();
        link = source.readString();
        name = source.readString();
        versionId = source.readString();
        type = source.readString();
        introduction = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sort);
        dest.writeString(iconSrc);
        dest.writeString(progId);
        dest.writeString(upgradeDoc);
        dest.writeString(link);
        dest.writeString(name);
        dest.writeString(versionId);
        dest.writeString(type);
        dest.writeString(introduction);
    }
}
