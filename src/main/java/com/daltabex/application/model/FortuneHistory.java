/*
 * Record for one history entry whose fifteen String fields are public and are also wrapped by
 * getter and setter pairs, so a value can be read or written either way with the same effect.
 * Nothing is derived here: YDATE_PRETTY, TYPE_TEXT and STATUS_TEXT are stored alongside YDATE,
 * FTYPE and STATUS and are not computed from them.
 */
package com.daltabex.application.model;

public class FortuneHistory {

    /**
     * Fields start null. Since they are public, code can overwrite them directly, so the setters
     * are not a single point that every change passes through.
     */
    public String FID;
    public String FTYPE;
    public String TRCID;
    public String FALCID;
    public String YDATE;
    public String YORUM;
    public String STATUS;
    public String yayinInfo_id;
    public String durum;

    /**
     * These six sit apart from the first nine, and each has its own accessor pair. Setting one,
     * such as YDATE_PRETTY, leaves YDATE untouched, so callers must keep such pairs consistent
     * themselves.
     */
    public String BUY;
    public String FALCI;
    public String TYPE_TEXT;
    public String STATUS_TEXT;
    public String YDATE_PRETTY;
    public String fal_ikon;


    public String getFID() {
        return FID;
    }

    public void setFID(String FID) {
        this.FID = FID;
    }

    public String getFTYPE() {
        return FTYPE;
    }

    public void setFTYPE(String FTYPE) {
        this.FTYPE = FTYPE;
    }

    public String getTRCID() {
        return TRCID;
    }

    public void setTRCID(String TRCID) {
        this.TRCID = TRCID;
    }

    public String getFALCID() {
        return FALCID;
    }

    public void setFALCID(String FALCID) {
        this.FALCID = FALCID;
    }

    public String getYDATE() {
        return YDATE;
    }

    public void setYDATE(String YDATE) {
        this.YDATE = YDATE;
    }

    public String getYORUM() {
        return YORUM;
    }

    public void setYORUM(String YORUM) {
        this.YORUM = YORUM;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getBUY() {
        return BUY;
    }

    public void setBUY(String BUY) {
        this.BUY = BUY;
    }

    /**
     * The accessors for durum, yayinInfo_id and fal_ikon capitalise only the first letter, while
     * the upper-case fields keep their name as is, for example getFID next to getDurum.
     */
    public String getDurum() {
        return durum;
    }

    public void setDurum(String durum) {
        this.durum = durum;
    }

    public String getYayinInfo_id() {
        return yayinInfo_id;
    }

    public void setYayinInfo_id(String yayinInfo_id) {
        this.yayinInfo_id = yayinInfo_id;
    }

    public String getFALCI() {
        return FALCI;
    }

    public void setFALCI(String FALCI) {
        this.FALCI = FALCI;
    }

    public String getTYPE_TEXT() {
        return TYPE_TEXT;
    }

    public void setTYPE_TEXT(String TYPE_TEXT) {
        this.TYPE_TEXT = TYPE_TEXT;
    }

    public String getYDATE_PRETTY() {
        return YDATE_PRETTY;
    }

    public void setYDATE_PRETTY(String YDATE_PRETTY) {
        this.YDATE_PRETTY = YDATE_PRETTY;
    }

    public String getSTATUS_TEXT() {
        return STATUS_TEXT;
    }

    public void setSTATUS_TEXT(String STATUS_TEXT) {
        this.STATUS_TEXT = STATUS_TEXT;
    }

    public String getFal_ikon() {
        return fal_ikon;
    }

    public void setFal_ikon(String fal_ikon) {
        this.fal_ikon = fal_ikon;
    }
}
