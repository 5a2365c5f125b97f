/*
 * Holds one teller entry parsed from a JSON object, with String getters and setters. The JSON
 * constructor reads fixed keys in order. The first missing key throws JSONException, which is only
 * printed, so every field after it stays null. The no-argument constructor leaves all fields for
 * the setters.
 */
package com.daltabex.application.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TellerFeed {

    private String username;
    private String avatar;
    private String rating;
    /**
     * Null means no ucret. It is set only when secilen_falin_ucreti is present and is not the
     * exact string "0".
     */
    private String ucret = null;
    private String bekleyen_fal_sayisi;
    private String id;
    private String uos_status_text;
    private String uos_renk;

    public TellerFeed() {
    }

    public TellerFeed(JSONObject jsonObject) {
        try {
            this.username = jsonObject.getString("USERNAME");
            JSONObject avatarObj = jsonObject.getJSONObject("avatar");
            // Joins imageurl and buyuk with a slash, so "base" and "a.jpg" give "base/a.jpg".
            this.avatar = avatarObj.getString("imageurl") + "/" + avatarObj.getString("buyuk");
            this.rating = jsonObject.getString("yuzdelik");
            this.uos_status_text = jsonObject.getString("uos_status_text");
            // uos_renk is read from the key "renk", not "uos_renk".
            this.uos_renk = jsonObject.getString("renk");
            // Read before ID and bekleyen_fal_sayisi, so ucret and the earlier fields survive when
            // either of those keys is missing.
            if (jsonObject.has("secilen_falin_ucreti"))
                if (!jsonObject.getString("secilen_falin_ucreti").equals("0"))
                    this.ucret = jsonObject.getString("secilen_falin_ucreti");
            this.id = jsonObject.getString("ID");
            this.bekleyen_fal_sayisi = jsonObject.getString("bekleyen_fal_sayisi");


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUos_status_text() {
        return uos_status_text;
    }

    public void setUos_status_text(String uos_status_text) {
        this.uos_status_text = uos_status_text;
    }

    public String getUcret() {
        return ucret;
    }

    public void setUcret(String ucret) {
        this.ucret = ucret;
    }

    public String getBekleyen_fal_sayisi() {
        return bekleyen_fal_sayisi;
    }

    public void setBekleyen_fal_sayisi(String bekleyen_fal_sayisi) {
        this.bekleyen_fal_sayisi = bekleyen_fal_sayisi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUos_renk() {
        return uos_renk;
    }

    public void setUos_renk(String uos_renk) {
        this.uos_renk = uos_renk;
    }
}
