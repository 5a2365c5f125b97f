/*
 * Mutable holder for one wall post's fields: a caller fills it through the setters and views read
 * it back through the getters. Strings default to "" (pictureURL to "null") and the like count to
 * "0", so an unset field never reads as null unless a setter stores null.
 */
package com.daltabex.application.model;

import java.util.ArrayList;

/**
 * One wall post. The comment list is created here and filled by the caller, so it is never null.
 * A missing picture is the literal string "null", as the server sends it.
 */
public class WallModel {

    /**
     * Final and never replaced: getComments returns this same list, so callers add comments
     * straight into it and the post sees them.
     */
    private final ArrayList<Comment> comments = new ArrayList<>();
    private String avatar = "";
    /**
     * The default equals the server's marker for no picture, so a check for the text "null" also
     * covers a post whose picture was never set.
     */
    private String pictureURL = "null";
    private String time = "";
    private String userID = "";
    private String userName = "";
    private String userPost = "";
    private String postID = "";
    private String youtubeLink = "";
    private String yorumIzni = "";
    private String karalisteYorumIzni = "";
    /**
     * Defaults to false, meaning not liked until setUserLiked says otherwise.
     */
    private boolean userLiked;
    /** Kept as a String: it is shown as button text and parsed when a like is toggled. */
    private String numberOfLikes = "0";
    private int commentSize;

    public WallModel() {
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPost() {
        return userPost;
    }

    public void setUserPost(String userPost) {
        this.userPost = userPost;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public void setYoutubeLink(String youtubeLink) {
        this.youtubeLink = youtubeLink;
    }

    public void setYorumIzni(String yorumIzni) {
        this.yorumIzni = yorumIzni;
    }

    public void setKaralisteYorumIzni(String karalisteYorumIzni) {
        this.karalisteYorumIzni = karalisteYorumIzni;
    }

    public boolean isUserLiked() {
        return userLiked;
    }

    public void setUserLiked(boolean userLiked) {
        this.userLiked = userLiked;
    }

    public String getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(String numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    /**
     * Only stored here; the comments list's own size is separate, and this value does not change
     * it.
     */
    public void setCommentSize(int commentSize) {
        this.commentSize = commentSize;
    }
}
