/*
 * Holds one entry's data in String fields, plus a double onlineStatusId and an int queue. The
 * twelve-argument constructor fills title, ucretii, thumbnailUrl (from imge), year, rating, genre,
 * Ucretb, falsayi, hayran, id, hk and onlineStatusId. VIP, sıralama, isLimitReached and queue are
 * set only through their setters.
 */
package com.daltabex.application.model;

public class Warlock {
    /**
     * Accessor names follow no single pattern, for example getucretii, sethayran and getUcretb, so
     * callers must use the exact names.
     */
    private String title, year, genre, ucretii, VIP, sıralama, hayran, id, hk, falsayi, Ucretb, isLimitReached;
    private String thumbnailUrl;
    /**
     * Stored as a primitive double, so passing a null Double to the constructor throws
     * NullPointerException when it is unboxed.
     */
    private double onlineStatusId;
    /**
     * Defaults to 0 because no constructor sets it.
     */
    private int queue;

    public Warlock() {
    }

    /**
     * The argument order differs from the field order: hayran, id and hk come before imge, and
     * rating comes after Ucretb. Callers must match positions exactly, and name is stored as
     * title.
     */
    public Warlock(String name, String hayran, String id, String hk, String imge, String falsayi, String year, String Ucretb, String rating, String genre, String ucretii, Double onlineStatusId) {
        this.title = name;
        this.ucretii = ucretii;
        this.thumbnailUrl = imge;
        this.year = year;


        this.rating = rating;
        this.genre = genre;

        this.Ucretb = Ucretb;
        this.falsayi = falsayi;
        this.hayran = hayran;
        this.id = id;
        this.hk = hk;
        this.onlineStatusId = onlineStatusId;
    }

    /**
     * Declared after the constructor but still an ordinary instance field, assigned there from the
     * rating argument.
     */
    private String rating;

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public String getUcretb() {
        return Ucretb;
    }

    public void setUcretb(String ucretb) {
        this.Ucretb = ucretb;
    }

    public String getucretii() {
        return this.ucretii;
    }

    public void setucretii(String ucretii) {
        this.ucretii = ucretii;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getYear() {
        return this.year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genres) {
        this.genre = genres;
    }

    public void setfalsayi(String falsayi) {
        this.falsayi = falsayi;
    }

    public String getfalsayi() {
        return this.falsayi;
    }

    public void sethayran(String hayran) {
        this.hayran = hayran;
    }

    public String gethayran() {
        return this.hayran;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getid() {
        return this.id;
    }

    public void sethk(String hk) {
        this.hk = hk;
    }

    public String gethk() {
        return this.hk;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public String getSıralama() {
        return sıralama;
    }

    public void setSıralama(String sıralama) {
        this.sıralama = sıralama;
    }


    public String getVIP() {
        return VIP;
    }

    public void setVIP(String VIP) {
        this.VIP = VIP;
    }

    public double getOnlineStatusId() {
        return onlineStatusId;
    }

    public void setOnlineStatusId(double onlineStatusId) {
        this.onlineStatusId = onlineStatusId;
    }

    /**
     * Returns the String field rather than a boolean despite the is prefix, and it is null until
     * setIsLimitReached is called.
     */
    public String isLimitReached() {
        return isLimitReached;
    }

    public void setIsLimitReached(String isLimitReached) {
        this.isLimitReached = isLimitReached;
    }

}
