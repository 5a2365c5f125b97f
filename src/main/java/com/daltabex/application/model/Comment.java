package com.daltabex.application.model;

import java.io.Serializable;

/**
 * One comment under a wall post or a live fortune. Serializable because comment lists are passed
 * to the detail screen inside a Bundle. Strings start as "" so a locally built comment (which sets
 * only name, date and text) can still be shown.
 */
public class Comment implements Serializable {

    /**
     * Kept fixed so a comment list saved in a Bundle still deserializes after the class gains
     * fields. Change it only for incompatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A locally built comment sets only userName, prettyDate and comment. The rest keep these
     * defaults, so commentID and silButonu read as "" for it.
     */
    private String userName = "";
    private String comment = "";
    private String prettyDate = "";
    private String commentID = "";
    private String imagePath = "";
    private String userID = "";
    /** "var" when the server lets the current user delete this comment. */
    private String silButonu = "";
    private String blockButonu = "";
    private int onBlacklist;

    public Comment() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPrettyDate() {
        return prettyDate;
    }

    public void setPrettyDate(String prettyDate) {
        this.prettyDate = prettyDate;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSilButonu() {
        return silButonu;
    }

    public void setSilButonu(String silButonu) {
        this.silButonu = silButonu;
    }

    public void setBlockButonu(String blockButonu) {
        this.blockButonu = blockButonu;
    }

    public void setOnBlacklist(int onBlacklist) {
        this.onBlacklist = onBlacklist;
    }
}
