/*
 * Parcelable value carrying six String fields through accessors, which lets it travel in an
 * Android Intent or Bundle extra. writeToParcel and the private Parcel constructor must handle the
 * fields in exactly the same order, and CREATOR is the entry point Android uses to rebuild
 * instances.
 */
package com.daltabex.application.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Fortunes implements Parcelable {

    private String faltype;
    private String faladi;
    private String falbilgi;
    private String thumbnailUrl;
    private String aciklama;
    private String tellerID;
    /**
     * leftTime is public and is not written to the parcel. A copy rebuilt through CREATOR gets
     * this initializer's value again, whatever the sender held.
     */
    public String leftTime = "";
    public Fortunes() {
    }

    public String getFalType() {
        return faltype;
    }

    public void setFalType(String faltype) {
        this.faltype = faltype;
    }


    public String getfaladi() {
        return faladi;
    }

    public void setfaladi(String faladi) {
        this.faladi = faladi;
    }

    public String getfalbilgi() {
        return falbilgi;
    }

    public void setfalbilgi(String falbilgi) {
        this.falbilgi = falbilgi;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getAciklama() {
        return aciklama;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }

    public String getTellerID() {
        return tellerID;
    }

    public void setTellerID(String tellerID) {
        this.tellerID = tellerID;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in the Parcel constructor
        dest.writeString(faladi);
        dest.writeString(thumbnailUrl);
        dest.writeString(faltype);
        dest.writeString(falbilgi);
        dest.writeString(aciklama);
        dest.writeString(tellerID);
    }

    /**
     * Returning 0 tells Android the flattened form holds no file descriptors, which fits since
     * only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads six strings in the write order: faladi, thumbnailUrl, faltype, falbilgi, aciklama,
     * tellerID. Adding a field means inserting it at the same position here and in writeToParcel,
     * or every later field shifts into the wrong slot.
     */
    private Fortunes(Parcel src){
        faladi = src.readString();
        thumbnailUrl = src.readString();
        faltype = src.readString();
        falbilgi = src.readString();
        aciklama = src.readString();
        tellerID = src.readString();
    }


    /**
     * createFromParcel delegates to the private constructor. newArray returns an array of nulls of
     * size i, which Android fills when unparcelling arrays.
     */
    public static final Creator<Fortunes> CREATOR = new Creator<Fortunes>(){
        @Override
        public Fortunes createFromParcel(Parcel parcel) {
            return new Fortunes(parcel);
        }

        @Override
        public Fortunes[] newArray(int i) {
            return new Fortunes[i];
        }
    };
}
