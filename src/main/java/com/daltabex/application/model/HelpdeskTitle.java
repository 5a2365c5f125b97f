package com.daltabex.application.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One support ticket of the logged-in user, read from an item of the CRM list reply
 * (durum, user, tarih_pretty_date, mesaj, avatar, konu, crm_id, cevaplar[]).
 * Missing or null keys read as "", except the status, which the list capitalises and so must not
 * be empty. The replies stay a raw JSONArray: the list hands them on as text, and the thread
 * screen parses that text back with new JSONArray(...).
 */
public class HelpdeskTitle {

    private final String status;
    private final String user;
    private final String date;
    private final String message;
    private final String imageURL;
    private final String subject;
    private final String crmID;
    private final JSONArray answers;

    public HelpdeskTitle(JSONObject ticket) {
        String durum = text(ticket, "durum");
        this.status = durum.isEmpty() ? "bekliyor" : durum;
        this.user = text(ticket, "user");
        this.date = text(ticket, "tarih_pretty_date");
        this.message = text(ticket, "mesaj");
        this.imageURL = text(ticket, "avatar");
        this.subject = text(ticket, "konu");
        this.crmID = text(ticket, "crm_id");
        JSONArray cevaplar = ticket.optJSONArray("cevaplar");
        this.answers = cevaplar != null ? cevaplar : new JSONArray();
    }

    /** The value under key as text; "" when it is missing or JSON null. */
    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key, "");
    }

    public String getStatus() {
        return status;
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

    public String getSubject() {
        return subject;
    }

    public String getCrmID() {
        return crmID;
    }

    /** The raw cevaplar array; its toString() is JSON text. */
    public JSONArray getAnswers() {
        return answers;
    }
}
