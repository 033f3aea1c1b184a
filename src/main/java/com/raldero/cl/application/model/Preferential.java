/*
 * Dealer news item kept as public strings and parcelled between components. getNewUrl builds a
 * detail link from newsid, and getTitle returns the decoded title.
 */
package com.raldero.cl.application.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldero.cl.util.URLEncoder;

public class Preferential  implements Parcelable {
    public String newsid;
    public String title;
    public String createtime;
    public String type;
    public String englishAlias;
    public String DEALER_USER_ID;
    public String newsUrl;
    
    /**
     * Appends newsid to a fixed detail-page address; the newsUrl field plays no part.
     */
    public String getNewUrl() {
        return "http://news.dealer-site.example/DealerNewsDetail.aspx?id=" + newsid;
    }
    
    /**
     * Passes title through URLEncoder.urlDecoder; the public field keeps the undecoded text.
     */
    public String getTitle() {
        return URLEncoder.urlDecoder(title);
    }
    
    /**
     * Android uses this creator to rebuild a Preferential, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Preferential> CREATOR = new Creator<Preferential>() {

        @Override
        public Preferential[] newArray(int size) {
            return new Preferential[size];
        }

        @Override
        public Preferential createFromParcel(Parcel source) {
            return new Preferential(source);
        }
    };
    
    public Preferential() {
        
    }
    
    /**
     * Read order must match writeToParcel field for field.
     */
    public Preferential(Parcel source) {
        newsid = source.readString();
        title = source.readString();
        createtime = source.readString();
        type = source.readString();
        englishAlias = source.readString();
        DEALER_USER_ID = source.readString();
        newsUrl = source.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsid);
        dest.writeString(title);
        dest.writeString(createtime);
        dest.writeString(type);
        dest.writeString(englishAlias);
        dest.writeString(DEALER_USER_ID);
        dest.writeString(newsUrl);
    }
}
