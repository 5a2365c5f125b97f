package com.daltabex.application.model;

/**
 * One teller on the user's block list: avatar URL, name and the teller id used to unblock.
 */
public class Blacklist {

    private String avatar = "";
    private String name = "";
    /**
     * The id sent back when unblocking. Like the other fields, it starts as "" rather than null.
     */
    private String falciid = "";

    public Blacklist() {
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFalciid() {
        return falciid;
    }

    public void setFalciid(String falciid) {
        this.falciid = falciid;
    }
}
