// Part of the backend stand-in (see StubServer), with AccountArea: support tickets (CRM). A visitor's
// tickets belong to the installation (uuid) that sent them, a member's to the account. A ticket and
// each answer carry user, tarih_pretty_date, mesaj and avatar (the screenshot when one was sent,
// else the writer's picture; "screenshot" holds the screenshot alone or ""). The support team's
// side is the other-side call stub/crm-cevapla.
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class AccountAreaCrm {

    private static final List<String> STATUSES =
            List.of("bekliyor", "inceleniyor", "cevaplandı", "serviste", "kapatıldı", "silindi");

    /** One ticket: its visible record plus who owns it. */
    private static final class Ticket {
        JSONObject record;
        int userId = -1;
        String uuid = "";
    }

    private final AccountArea area;
    private final List<Ticket> tickets = new ArrayList<>();

    AccountAreaCrm(AccountArea area) {
        this.area = area;
    }

    void register() {
        StubServer server = area.server;
        server.route("genel/crm-mesaj-gonder.php", this::sendWithoutLogin);
        server.route("genel/crm-mesaj-listesi.php", this::listWithoutLogin);
        server.route("genel/crm-cevap-gonder.php", this::answerWithoutLogin);
        server.route("kullanici/crm-mesaj-gonder.php", area.session(this::send));
        server.route("kullanici/crm-mesaj-listesi.php", area.session(this::list));
        server.route("kullanici/crm-mesaj-durumu-degistir.php", area.session(this::changeStatus));
        server.route("stub/crm-cevapla", this::supportAnswer);
    }

    /** One message of a thread: user, tarih_pretty_date, mesaj, avatar (and screenshot). */
    private JSONObject message(String user, String text, String avatar, byte[] screenshot) throws Exception {
        String shot = screenshot == null || screenshot.length == 0 ? ""
                : area.store.saveFile("screenshot.jpg", screenshot);
        return new JSONObject().put("user", user).put("tarih_pretty_date", AccountArea.now()).put("mesaj", text)
                .put("avatar", shot.isEmpty() ? avatar : shot).put("screenshot", shot);
    }

    private Ticket open(JSONObject first, String subject) throws Exception {
        Ticket ticket = new Ticket();
        ticket.record = new JSONObject(first.toString()).put("konu", subject).put("durum", "bekliyor")
                .put("crm_id", String.valueOf(area.store.nextId())).put("cevaplar", new JSONArray());
        tickets.add(ticket);
        return ticket;
    }

    private Ticket find(String crmId) {
        for (Ticket ticket : tickets) {
            if (ticket.record.optString("crm_id").equals(crmId) && !ticket.record.optString("durum").equals("silindi")) {
                return ticket;
            }
        }
        return null;
    }

    /** The visible tickets of an account and/or an installation, newest first, as {result: [...]}. */
    private JSONArray listOf(int userId, String uuid) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = tickets.size() - 1; i >= 0; i--) {
            Ticket ticket = tickets.get(i);
            boolean mine = userId >= 0 && ticket.userId == userId
                    || ticket.userId < 0 && !uuid.isEmpty() && ticket.uuid.equals(uuid);
            if (mine && !ticket.record.optString("durum").equals("silindi")) {
                result.put(ticket.record);
            }
        }
        return StubServer.result(result);
    }

    /** The answer's record at the top of the data object, as the reply screens read it. */
    private JSONArray addAnswer(Ticket ticket, JSONObject answer) throws Exception {
        ticket.record.getJSONArray("cevaplar").put(answer);
        ticket.record.put("durum", "bekliyor");
        return StubServer.reply(0, "Mesajınız gönderildi.", new JSONObject(answer.toString())
                .put("crm_id", ticket.record.getString("crm_id")));
    }

    private JSONArray sendWithoutLogin(Request r) throws Exception {
        String text = r.get("crm_message").trim();
        String email = r.get("crm_email").trim();
        if (!email.contains("@")) {
            return StubServer.error(1, "Lütfen geçerli bir e-posta adresi giriniz.");
        }
        if (text.isEmpty()) {
            return StubServer.error(2, "Lütfen mesajınızı yazınız.");
        }
        String name = r.get("ad_soyad").isEmpty() ? "Ziyaretçi" : r.get("ad_soyad");
        Ticket ticket = open(message(name, text, area.avatarUrl(null), r.files.get("screenshot")), "Destek talebi");
        ticket.uuid = r.get("uuid");
        ticket.record.put("email", email);
        return StubServer.reply(0, "Mesajınız gönderildi.", new JSONObject().put("result", ticket.record));
    }

    /** The installation's tickets; with a live session (Splash reached while logged in) the
     * account's as well, which the ticket dialog can answer and delete. */
    private JSONArray listWithoutLogin(Request r) throws Exception {
        Store.User user = area.store.user(r);
        return listOf(user == null ? -1 : user.id, r.get("uuid"));
    }

    /** An answer to a ticket of this installation (or of the session's account). */
    private JSONArray answerWithoutLogin(Request r) throws Exception {
        Ticket ticket = find(r.get("crm_id"));
        Store.User user = area.store.user(r);
        boolean mine = ticket != null && (user != null && ticket.userId == user.id
                || ticket.userId < 0 && ticket.uuid.equals(r.get("uuid")));
        if (!mine) {
            return StubServer.error(404, "Destek talebi bulunamadı.");
        }
        if (r.get("crm_message").trim().isEmpty()) {
            return StubServer.error(2, "Lütfen mesajınızı yazınız.");
        }
        String name = user != null ? user.username : ticket.record.getString("user");
        String avatar = area.avatarUrl(user);
        return addAnswer(ticket, message(name, r.get("crm_message").trim(), avatar, r.files.get("screenshot")));
    }

    /** A new ticket (konu = crm_subject, fal = crm_falno), or an answer when crm_answer names one. */
    private JSONArray send(Request r, Store.User user) throws Exception {
        String text = r.get("crm_message").trim();
        if (text.isEmpty()) {
            return StubServer.error(2, "Lütfen mesajınızı yazınız.");
        }
        JSONObject message = message(user.username, text, area.avatarUrl(user), r.files.get("screenshot"));
        if (!r.get("crm_answer").isEmpty()) {
            Ticket ticket = find(r.get("crm_answer"));
            if (ticket == null || ticket.userId != user.id) {
                return StubServer.error(404, "Destek talebi bulunamadı.");
            }
            return addAnswer(ticket, message);
        }
        String subject = r.get("crm_subject").trim().isEmpty() ? "Destek talebi" : r.get("crm_subject").trim();
        Ticket ticket = open(message, subject);
        ticket.userId = user.id;
        ticket.record.put("fal_no", r.get("crm_falno"));
        return StubServer.reply(0, "Mesajınız gönderildi.", new JSONObject(ticket.record.toString())
                .put("result", ticket.record));
    }

    private JSONArray list(Request r, Store.User user) throws Exception {
        return listOf(user.id, "");
    }

    /** Sets a ticket's durum; "silindi" takes it out of the lists. */
    private JSONArray changeStatus(Request r, Store.User user) throws Exception {
        Ticket ticket = find(r.get("crm_id"));
        if (ticket == null || ticket.userId != user.id) {
            return StubServer.error(404, "Destek talebi bulunamadı.");
        }
        if (!STATUSES.contains(r.get("durum"))) {
            return StubServer.error(1, "Geçersiz durum.");
        }
        ticket.record.put("durum", r.get("durum"));
        return StubServer.reply(0, r.get("durum").equals("silindi") ? "Mesajınız silindi." : "Durum güncellendi.",
                new JSONObject());
    }

    /** Other side: the support team answers crm_id with mesaj; durum defaults to "cevaplandı". */
    private JSONArray supportAnswer(Request r) throws Exception {
        Ticket ticket = find(r.get("crm_id"));
        if (ticket == null) {
            return StubServer.error(404, "Destek talebi bulunamadı.");
        }
        String status = r.get("durum").isEmpty() ? "cevaplandı" : r.get("durum");
        if (!STATUSES.contains(status)) {
            return StubServer.error(1, "Geçersiz durum.");
        }
        if (!r.get("mesaj").isEmpty()) {
            ticket.record.getJSONArray("cevaplar")
                    .put(message("Destek Ekibi", r.get("mesaj"), area.avatarUrl(null), null));
        }
        ticket.record.put("durum", status);
        return StubServer.result(ticket.record);
    }
}
