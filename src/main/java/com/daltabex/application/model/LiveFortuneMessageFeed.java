/*
 * Mutable record for one message with chainable setters, and defaults that mark a new instance as
 * text from a user. created_at and updated_at carry Firestore's @ServerTimestamp, so when an
 * instance is written with those fields null, the server fills in its own time. images and cards
 * stay null until set.
 */
package com.daltabex.application.model;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class LiveFortuneMessageFeed {
    private String from;
    /**
     * Defaults are from_type "user", type "text", message_status 0, reported and replied false,
     * and question_type empty. Callers override them only through the setters.
     */
    private String from_type = "user";
    private String type = "text";
    /**
     * setImages and setCards store the caller's list by reference without copying, so later
     * changes to that list show up in this object.
     */
    private List<String> images;
    private List<Map<String, String>> cards;
    private String message;
    private int message_status = 0;
    /**
     * Leaving created_at null on write lets Firestore set it. Setting a Date through setCreated_at
     * stores that Date instead, and the same applies to updated_at.
     */
    @ServerTimestamp
    private Date created_at;
    @ServerTimestamp
    private Date updated_at;
    /**
     * Boxed Booleans can be set to null, which would then throw NullPointerException if unboxed in
     * a condition.
     */
    private Boolean reported = false;
    private Boolean replied = false;
    private String question_type ="";

    public String getFrom() {
        return from;
    }

    public LiveFortuneMessageFeed setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getFrom_type() {
        return from_type;
    }

    public LiveFortuneMessageFeed setFrom_type(String from_type) {
        this.from_type = from_type;
        return this;
    }

    public String getType() {
        return type;
    }

    public LiveFortuneMessageFeed setType(String type) {
        this.type = type;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public LiveFortuneMessageFeed setMessage(String message) {
        this.message = message;
        return this;
    }

    public int getMessage_status() {
        return message_status;
    }

    public LiveFortuneMessageFeed setMessage_status(int message_status) {
        this.message_status = message_status;
        return this;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public LiveFortuneMessageFeed setCreated_at(Date created_at) {
        this.created_at = created_at;
        return this;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public LiveFortuneMessageFeed setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public Boolean getReported() {
        return reported;
    }

    public LiveFortuneMessageFeed setReported(Boolean reported) {
        this.reported = reported;
        return this;
    }

    public Boolean getReplied() {
        return replied;
    }

    public LiveFortuneMessageFeed setReplied(Boolean replied) {
        this.replied = replied;
        return this;
    }


    public List<String> getImages() {
        return images;
    }

    public LiveFortuneMessageFeed setImages(List<String> images) {
        this.images = images;
        return this;
    }

    public List<Map<String, String>> getCards() {
        return cards;
    }

    public LiveFortuneMessageFeed setCards(List<Map<String, String>> cards) {
        this.cards = cards;
        return this;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public LiveFortuneMessageFeed setQuestion_type(String question_type) {
        this.question_type = question_type;
        return this;
    }
}
