package com.daltabex.application.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One support ticket of the logged-in user: its own first message (user, tarih_pretty_date, mesaj,
 * avatar) with its status, subject, id and replies, read from an item of the CRM list reply
 * (durum, konu, crm_id, cevaplar[]). Missing or null keys read as "", except the status, which the
 * list capitalises and so must not be empty. The replies stay a raw JSONArray: the list hands them
 * on as text, and the thread screen parses that text back with new JSONArray(...).
 */
public class HelpdeskTitle extends HelpdeskMessage {

    private final String status;
    private final String subject;
    private final String crmID;
    private final JSONArray answers;

    public HelpdeskTitle(JSONObject ticket) {
        // The first message is read from the ticket's own top-level keys: user, tarih_pretty_date,
        // mesaj and avatar.
        super(ticket);
        String durum = text(ticket, "durum");
        // Falls back to "bekliyor" because the list capitalises the status, and an empty string
        // cannot be capitalised.
        this.status = durum.isEmpty() ? "bekliyor" : durum;
        this.subject = text(ticket, "konu");
        this.crmID = text(ticket, "crm_id");
        JSONArray cevaplar = ticket.optJSONArray("cevaplar");
        // Never null, so getAnswers().toString() always gives JSON text, "[]" when there are no
        // replies.
        this.answers = cevaplar != null ? cevaplar : new JSONArray();
    }

    public String getStatus() {
        return status;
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
