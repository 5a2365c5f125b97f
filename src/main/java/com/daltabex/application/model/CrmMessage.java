package com.daltabex.application.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A support ticket or one reply to it. Replies carry no status, subject or id; they are kept in
 * the parent's answers list, which is created here and filled by the caller.
 */
public class CrmMessage {

    /**
     * Strings start as "" because a reply never gets status, subject or crmID, yet those getters
     * must not return null.
     */
    private String status = "";
    private String user = "";
    private String date = "";
    private String message = "";
    private String imageURL = "";
    private String subject = "";
    private String crmID = "";
    /**
     * Created once and never replaced. getAnswers returns this list itself, so callers add replies
     * straight into it.
     */
    private final List<CrmMessage> answers = new ArrayList<>();

    public CrmMessage() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCrmID() {
        return crmID;
    }

    public void setCrmID(String crmID) {
        this.crmID = crmID;
    }

    public List<CrmMessage> getAnswers() {
        return answers;
    }
}
