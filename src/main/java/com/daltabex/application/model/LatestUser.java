/*
 * Read-only view over a JSONObject that looks up user values by key on each call. Any lookup
 * failure, including a missing key or a null object, is swallowed and yields an empty string.
 */
package com.daltabex.application.model;

import org.json.JSONObject;

public class LatestUser {
    JSONObject object;

    public LatestUser(JSONObject object) {
        this.object = object;
    }
    public String getUserId(){
        String userId = "";
        try {
            userId = object.getString("users_id");
        } catch (Exception e) {
        }
        return userId;
    }
    public String getUserName(){
        String username = "";
        try {
            username = object.getString("USERNAME");
        } catch (Exception e) {
        }
        return username;
    }
    public String getMail(){
        String mail = "";
        try {
            mail = object.getString("EMAIL");
        } catch (Exception e) {
        }
        return mail;
    }

    /**
     * Reads the nested kullanici_avatar object first. If it or its buyuk entry is missing, the
     * empty default is returned.
     */
    public String getAvatar(){
        String avatar = "";
        try {
            avatar  = object.getJSONObject("kullanici_avatar").getString("buyuk");
        } catch (Exception e) {
        }
        return avatar;
    }
}
