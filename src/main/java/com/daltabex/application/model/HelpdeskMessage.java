package com.daltabex.application.model;

import org.json.JSONObject;

/**
 * One message of a support thread, read from a cevaplar item (user, tarih_pretty_date, mesaj,
 * avatar) or given field by field for the ticket's own first message. Every field is non-null;
 * "" means no image.
 */
public class HelpdeskMessage {

    private final String user;
    private final String date;
    private final String message;
    private final String imageURL;

    public HelpdeskMessage(JSONObject answer) {
        // text() turns a missing or null key into "", so a partial answer object still builds a
        // message.
        this(text(answer, "user"), text(answer, "tarih_pretty_date"), text(answer, "mesaj"), text(answer, "avatar"));
    }

    public HelpdeskMessage(String user, String date, String message, String imageURL) {
        // Nulls become "" here, so no getter returns null and an empty imageURL can stand for no
        // image.
        this.user = user != null ? user : "";
        this.date = date != null ? date : "";
        this.message = message != null ? message : "";
        this.imageURL = imageURL != null ? imageURL : "";
    }

    /** The value under key as text; "" when it is missing or JSON null. */
    static String text(JSONObject object, String key) {
        // isNull is checked first because optString would turn a JSON null into the text "null".
        // isNull also covers a missing key.
        return object.isNull(key) ? "" : object.optString(key, "");
    }

    public String getUser() {
        return user;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getImageURL() {
        return imageURL;
    }
}
