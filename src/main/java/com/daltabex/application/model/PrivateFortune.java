/*
 * Parcelable value with twelve String fields, which lets it be passed between Android components
 * as an Intent or Bundle extra. writeToParcel and the private Parcel constructor handle the fields
 * in one fixed order starting with tellerID, and CREATOR rebuilds instances from that stream. The
 * public no-argument constructor leaves every field null for the setters to fill.
 */
package com.daltabex.application.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivateFortune implements Parcelable {

    private String userName;
    private String nobetci;
    private String tellerID;
    private String fortuneID;
    private String fortuneName;
    private String description;
    private String fortunePictureURL;
    /**
     * cost and successPersentage are Strings, so no numeric format is enforced. Whatever text is
     * set is parcelled and returned unchanged.
     */
    private String cost;
    private String uos_status;
    private String successPersentage;
    private String ust_name;
    private String ust_description;

    /**
     * Leaves all twelve fields null. Parcel.writeString accepts null and readString returns it, so
     * unset fields come back as null after a parcel round trip.
     */
    public PrivateFortune () {}


    public String getTellerID() {
        return tellerID;
    }

    public void setTellerID(String tellerID) {
        this.tellerID = tellerID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String _userName) {
        this.userName = _userName;
    }

    public String getNobetci() {
        return nobetci;
    }

    public void setNobetci(String _nobetci) {
        this.nobetci = _nobetci;
    }

    public String getFortuneID() {
        return fortuneID;
    }

    public void setFortuneID(String _fortuneID) {
        this.fortuneID = _fortuneID;
    }

    public String getFortuneName() {
        return fortuneName;
    }

    public void setFortuneName(String _fortuneName) {
        this.fortuneName = _fortuneName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String _description) {
        this.description = _description;
    }

    public String getFortunePictureURL() {
        return fortunePictureURL;
    }

    public void setFortunePictureURL(String _fortunePictureURL) {
        this.fortunePictureURL = _fortunePictureURL;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String _cost) {
        this.cost = _cost;
    }

    public String getUos_status() {
        return uos_status;
    }

    public void setUos_status(String _uos_status) {
        this.uos_status = _uos_status;
    }

    public String getSuccessPersentage() {
        return successPersentage;
    }

    public void setSuccessPersentage(String successPersentage) {
        this.successPersentage = successPersentage;
    }

    public String getUst_name() {
        return ust_name;
    }

    public void setUst_name(String ust_name) {
        this.ust_name = ust_name;
    }

    public String getUst_description() {
        return ust_description;
    }

    public void setUst_description(String ust_description) {
        this.ust_description = ust_description;
    }


    /**
     * The write order differs from the field declaration order, with tellerID before userName. The
     * reader must follow this stream order, not the order of the declarations.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in the Parcel constructor
        dest.writeString(tellerID);
        dest.writeString(userName);
        dest.writeString(nobetci);
        dest.writeString(fortuneID);
        dest.writeString(fortuneName);
        dest.writeString(description);
        dest.writeString(fortunePictureURL);
        dest.writeString(cost);
        dest.writeString(uos_status);
        dest.writeString(successPersentage);
        dest.writeString(ust_name);
        dest.writeString(ust_description);
    }

    /**
     * Returning 0 means the flattened form contains no file descriptors, which holds since only
     * strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each readString consumes the next value written, so a field added in one method but not the
     * other, or at a different position, shifts every later value. For example, with one extra
     * write after cost, uos_status would receive that value and ust_description would receive
     * ust_name.
     */
    private PrivateFortune(Parcel src){
        tellerID = src.readString();
        userName = src.readString();
        nobetci = src.readString();
        fortuneID = src.readString();
        fortuneName = src.readString();
        description = src.readString();
        fortunePictureURL = src.readString();
        cost = src.readString();
        uos_status = src.readString();
        successPersentage = src.readString();
        ust_name = src.readString();
        ust_description = src.readString();
    }


    /**
     * Android calls createFromParcel to rebuild one instance, and newArray to allocate an array of
     * nulls of size i when unparcelling arrays. The field must be public, static and named CREATOR
     * for Android to find it.
     */
    public static final Creator<PrivateFortune> CREATOR = new Creator<PrivateFortune>(){
        @Override
        public PrivateFortune createFromParcel(Parcel parcel) {
            return new PrivateFortune(parcel);
        }

        @Override
        public PrivateFortune[] newArray(int i) {
            return new PrivateFortune[i];
        }
    };
}
