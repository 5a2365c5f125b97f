// Part of the backend stand-in (see StubServer, FortuneArea): what the user does with a fortune
// after sending it: cancel, delete, change teller, the pool, messages before the reading, the
// conditional offer, the vote, the comment, additional questions and a refund request.
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FortuneAreaActions {

    private final FortuneArea area;

    private FortuneAreaActions(FortuneArea area) {
        this.area = area;
    }

    static void register(StubServer server, FortuneArea area) {
        FortuneAreaActions actions = new FortuneAreaActions(area);
        server.route("fal/iptal.php", area.fortune("fals_fid", actions::cancel));
        server.route("fal/sil.php", area.user(actions::delete));
        server.route("falci/degistir.php", area.fortune("fals_trcid", actions::changeTeller));
        server.route("fal/baskasi-yorumlayabilir.php", area.fortune("fals_fid", actions::pool));
        server.route("fal/zaman-asimini-havuza-gonder.php", area.fortune("fals_trcid", actions::timeoutToPool));
        server.route("fal/soru-gonder.php", area.fortune("fals_trcid", actions::message));
        server.route("kullanici/fal-oncesi-mesaj-okundu.php", area.fortune("fals_trcid", actions::messagesRead));
        server.route("fal/sartli/kabul-et.php", area.fortune("fals_trcid", (u, f, r) -> answerOffer(f, 2)));
        server.route("fal/sartli/reddet.php", area.fortune("fals_trcid", (u, f, r) -> answerOffer(f, 3)));
        server.route("fal/oyla.php", area.fortune("fals_trcid", actions::vote));
        server.route("kullanici/fal-yorumu-gonder.php", area.fortune("fals_trcid", actions::comment));
        server.route("fal/yorum-sil.php", area.user(actions::deleteComment));
        for (String kind : new String[]{"ucretli", "promo"}) {
            String list = kind.equals("promo") ? "ek_soru_promo" : "ek_soru";
            server.route("fal/ek-soru/" + kind + "/sor.php", area.fortune("trcid", (u, f, r) -> actions.ask(u, f, r, list)));
            server.route("fal/ek-soru/" + kind + "/yildiz.php", area.fortune("trcid", (u, f, r) -> rateAnswer(f, r, list)));
            server.route("fal/ek-soru/" + kind + "/kullanici-iptal.php", area.fortune("trcid", (u, f, r) -> cancelQuestion(u, f, list)));
        }
        server.route("kullanici/iade-baslat.php", area.fortune("fals_TRCID", actions::refund));
    }

    private static JSONArray error(String message) {
        return StubServer.error(FortuneArea.ERROR, message);
    }

    private static JSONObject credit(Store.User user) throws JSONException {
        return new JSONObject().put("sonraki_kredi", FortuneArea.credit(user.credit));
    }

    /** fal/iptal.php: cancels a waiting fortune and gives its credit back. */
    private JSONArray cancel(Store.User user, JSONObject record, Request request) throws JSONException {
        if (record.optInt("STATUS") != 0 || record.optBoolean("taslak")) {
            return StubServer.error(FortuneArea.NOT_ALLOWED, "Bu fal iptal edilemez.");
        }
        int paid = record.optInt("fals_buy");
        user.credit += paid;
        record.put("STATUS", -1)
                .put("YORUM", "Falınızı iptal ettiniz.")
                .put("falci_iade_tarihi", FortuneArea.date(FortuneArea.now()))
                .put("tekrar", "evet");
        String message = "Falınız iptal edildi." + (paid > 0 ? " " + paid + " kredi hesabınıza iade edildi." : "");
        return StubServer.reply(0, message, new JSONObject().put("result", credit(user).put("iade_edilen_kredi", paid)));
    }

    /** fal/sil.php: removes a fortune that is no longer waiting from the user's lists (fals_fid or fals_trcid). */
    private JSONArray delete(Store.User user, Request request) throws JSONException {
        JSONObject record = area.find(user, request.get("fals_fid"));
        record = record != null ? record : area.find(user, request.get("fals_trcid"));
        if (record == null) {
            return FortuneArea.notFound();
        } else if (record.optInt("STATUS") == 0) {
            return error("Yorum bekleyen fal silinemez; önce iptal edin.");
        }
        record.put("silindi", true);
        return StubServer.reply(0, "Falınız silindi.", new JSONObject());
    }

    /** falci/degistir.php: moves a waiting fortune to another teller, settling the price difference. */
    private JSONArray changeTeller(Store.User user, JSONObject record, Request request) throws JSONException {
        String ftype = record.optString("FTYPE");
        JSONObject teller = area.tellerByName(request.get("yeni_falci_username"));
        if (FortuneArea.isPrivate(ftype)) {
            return StubServer.error(FortuneArea.PRIVATE, "Özel fallarda falcı değiştirilemez.");
        } else if (record.optInt("STATUS") != 0 || FortuneArea.isPromo(ftype)) {
            return error("Bu falın falcısı değiştirilemez.");
        } else if (teller == null) {
            return StubServer.error(FortuneArea.NO_TELLER, "Falcı bulunamadı.");
        } else if (teller.optString("id").equals(record.optString("FALCID"))) {
            return error("Falınız zaten bu falcıda.");
        }
        int price = area.price(ftype, teller);
        int difference = price - record.optInt("fals_buy");
        if (!FortuneArea.charge(user, difference)) {
            return FortuneArea.noCredit();
        }
        FortuneArea.assign(record, teller);
        FortuneArea.stamp(record);
        record.put("fals_buy", price).put("sartli_fal", 0).put("mesajlar", new JSONArray());
        if (!request.get("fals_mesaji").isBlank()) {
            record.put("mesaji", request.get("fals_mesaji"));
        }
        return StubServer.reply(0, "Falınız " + teller.optString("username") + " adlı falcıya gönderildi.",
                new JSONObject().put("result", credit(user)));
    }

    /** fal/baskasi-yorumlayabilir.php: lets any teller read the waiting fortune (1) or not (0), at most every ten minutes. */
    private JSONArray pool(Store.User user, JSONObject record, Request request) throws JSONException {
        String ftype = record.optString("FTYPE");
        if (FortuneArea.isPrivate(ftype)) {
            return StubServer.error(FortuneArea.PRIVATE, "Özel fallar havuza gönderilemez.");
        } else if (record.optInt("STATUS") != 0 || FortuneArea.isPromo(ftype) || record.optInt("sartli_fal") == 2) {
            return error("Bu fal havuza gönderilemez.");
        } else if (record.has("havuz_degisim") && FortuneArea.now() - record.getLong("havuz_degisim") < 600) {
            return StubServer.error(FortuneArea.NOT_ALLOWED, "Havuz durumunu 10 dakikada bir değiştirebilirsiniz.");
        }
        int next = request.get("fals_byorumlasin").equals("1") ? 1 : 0;
        record.put("byorumlasin", next).put("havuz_degisim", FortuneArea.now());
        return StubServer.result(new JSONObject().put("sonraki_durum", next));
    }

    /** fal/zaman-asimini-havuza-gonder.php: sends a timed-out fortune to the pool, paying its price again. */
    private JSONArray timeoutToPool(Store.User user, JSONObject record, Request request) throws JSONException {
        if (record.optInt("STATUS") != 5) {
            return error("Yalnızca zaman aşımına uğramış fallar havuza gönderilebilir.");
        } else if (!FortuneArea.charge(user, record.optInt("fals_buy"))) {
            return FortuneArea.noCredit();
        }
        FortuneArea.stamp(record);
        record.put("STATUS", 0).put("byorumlasin", 1).put("havuz_degisim", FortuneArea.now());
        return StubServer.reply(0, "Falınız havuza gönderildi.", new JSONObject().put("result", credit(user)));
    }

    /** fal/soru-gonder.php: the user's answer to the teller's message before the reading. */
    private JSONArray message(Store.User user, JSONObject record, Request request) throws JSONException {
        JSONArray messages = FortuneArea.list(record, "mesajlar");
        String text = request.get("fsc_message").trim();
        if (record.optInt("STATUS") != 0) {
            return error("Bu fala mesaj gönderilemez.");
        } else if (text.isEmpty()) {
            return error("Lütfen mesajınızı yazın.");
        } else if (messages.length() == 0 || !messages.getJSONObject(messages.length() - 1).optBoolean("falcidan")) {
            return error("Falcınızın mesajını beklemelisiniz.");
        }
        messages.put(new JSONObject()
                .put("falcidan", false)
                .put("username", user.username)
                .put("fsc_message", text)
                .put("zaman", FortuneArea.now()));
        return StubServer.reply(0, "Mesajınız gönderildi.", new JSONObject());
    }

    /** kullanici/fal-oncesi-mesaj-okundu.php: the teller's messages are read. */
    private JSONArray messagesRead(Store.User user, JSONObject record, Request request) throws JSONException {
        JSONArray messages = FortuneArea.list(record, "mesajlar");
        for (int i = 0; i < messages.length(); i++) {
            messages.getJSONObject(i).put("okundu", true);
        }
        return StubServer.result(true);
    }

    /** fal/sartli/kabul-et.php (2) and reddet.php (3): the answer to the teller's conditional offer. */
    private static JSONArray answerOffer(JSONObject record, int answer) throws JSONException {
        if (record.optInt("sartli_fal") != 1 || record.optInt("STATUS") != 0) {
            return error("Bekleyen bir şartlı fal teklifi yok.");
        }
        record.put("sartli_fal", answer);
        return StubServer.reply(0, answer == 2 ? "Şartlı fal teklifini kabul ettiniz." : "Şartlı fal teklifini reddettiniz.",
                new JSONObject());
    }

    /** fal/oyla.php: the user's vote (1-5, sent as "4.0") on the reading. */
    private JSONArray vote(Store.User user, JSONObject record, Request request) throws JSONException {
        double vote;
        try {
            vote = Double.parseDouble(request.get("fals_ulike"));
        } catch (NumberFormatException e) {
            vote = 0;
        }
        if (record.optInt("STATUS") != 1) {
            return error("Yorumlanmamış fala oy verilemez.");
        } else if (record.optInt("sartli_fal") == 2) {
            return error("Şartlı fallara oy verilemez.");
        } else if (vote < 1 || vote > 5) {
            return error("Lütfen 1 ile 5 arasında oy verin.");
        }
        record.put("ULIKE", (int) Math.round(vote));
        return StubServer.reply(0, "Oyunuz kaydedildi.", new JSONObject());
    }

    /**
     * kullanici/fal-yorumu-gonder.php: the user's one comment on a voted reading (comment_show 1
     * public, 2 private); on an accepted conditional reading no vote is needed and it stays private.
     */
    private JSONArray comment(Store.User user, JSONObject record, Request request) throws JSONException {
        JSONArray comments = FortuneArea.list(record, "yorumlar");
        String text = request.get("comment_comment").trim();
        if (record.optInt("STATUS") != 1) {
            return error("Yorumlanmamış fala yorum yapılamaz.");
        } else if (record.optInt("ULIKE") == 0 && record.optInt("sartli_fal") != 2) {
            return error("Yorum yapmadan önce oy vermelisiniz.");
        } else if (comments.length() > 0) {
            return error("Bu fala zaten yorum yaptınız.");
        } else if (text.isEmpty() || text.length() > 500) {
            return error("Yorum 1 ile 500 karakter arasında olmalı.");
        }
        boolean open = request.get("comment_show").equals("1") && record.optInt("sartli_fal") != 2;
        comments.put(new JSONObject()
                .put("COMID", area.store.nextId())
                .put("USERNAME", user.username)
                .put("ID", String.valueOf(user.id))
                .put("COMMENT", text)
                .put("goster", open ? 1 : 2)
                .put("zaman", FortuneArea.now()));
        return StubServer.reply(0, "Yorumunuz kaydedildi.", new JSONObject());
    }

    /** fal/yorum-sil.php: deletes the user's comment by its comment_comid. */
    private JSONArray deleteComment(Store.User user, Request request) {
        for (JSONObject record : area.store.fortunes.values()) {
            JSONArray comments = record.optJSONArray("yorumlar");
            for (int i = 0; record.optInt("users_id") == user.id && comments != null && i < comments.length(); i++) {
                if (String.valueOf(comments.optJSONObject(i).optLong("COMID")).equals(request.get("comment_comid"))) {
                    comments.remove(i);
                    return StubServer.reply(0, "Yorumunuz silindi.", new JSONObject());
                }
            }
        }
        return StubServer.error(FortuneArea.NOT_FOUND, "Yorum bulunamadı.");
    }

    /** After an accepted conditional offer the first additional question (not counting cancelled ones) is free. */
    static boolean firstQuestionFree(JSONObject record) {
        for (String list : new String[]{"ek_soru", "ek_soru_promo"}) {
            JSONArray questions = record.optJSONArray(list);
            for (int i = 0; questions != null && i < questions.length(); i++) {
                if (!questions.optJSONObject(i).optString("durum").equals("iptal edildi")) {
                    return false;
                }
            }
        }
        return record.optInt("sartli_fal") == 2;
    }

    private static JSONObject pending(JSONArray questions) {
        for (int i = 0; questions != null && i < questions.length(); i++) {
            if (questions.optJSONObject(i).optString("durum").equals("bekliyor")) {
                return questions.optJSONObject(i);
            }
        }
        return null;
    }

    /** fal/ek-soru/{ucretli,promo}/sor.php: an additional question on the reading, paid from credit. */
    private JSONArray ask(Store.User user, JSONObject record, Request request, String list) throws JSONException {
        String ftype = record.optString("FTYPE");
        JSONObject type = area.type(ftype);
        boolean free = firstQuestionFree(record);
        int price = free || type == null ? 0 : type.optInt(list.equals("ek_soru_promo") ? "ek_soru_promo_ucret" : "ek_soru_ucret");
        String question = request.get("soru").trim();
        if (record.optInt("STATUS") != 1) {
            return error("Yorumlanmamış fala ek soru sorulamaz.");
        } else if (list.equals("ek_soru_promo") != FortuneArea.isPromo(ftype) || (price == 0 && !free && record.optInt("sartli_fal") != 2)) {
            return error("Bu fala ek soru sorulamaz.");
        } else if (pending(record.optJSONArray("ek_soru")) != null || pending(record.optJSONArray("ek_soru_promo")) != null) {
            return error("Cevap bekleyen bir sorunuz var.");
        } else if (question.length() < 5) {
            return error("Lütfen sorunuzu yazın.");
        } else if (!FortuneArea.charge(user, price)) {
            return FortuneArea.noCredit();
        }
        FortuneArea.list(record, list).put(new JSONObject()
                .put("id", String.valueOf(area.store.nextId()))
                .put("durum", "bekliyor")
                .put("ucret", String.valueOf(price))
                .put("tarih_ilk", FortuneArea.date(FortuneArea.now()))
                .put("tarih_son", "")
                .put("soru", question)
                .put("cevap", "")
                .put("yildiz", 0));
        return StubServer.reply(0, "Sorunuz falcınıza iletildi.", new JSONObject().put("result", credit(user)));
    }

    /** fal/ek-soru/{ucretli,promo}/yildiz.php: stars (1-5) for an answered question. */
    private static JSONArray rateAnswer(JSONObject record, Request request, String list) throws JSONException {
        JSONObject question = FortuneArea.byId(record.optJSONArray(list), "id", request.get("id"));
        double stars;
        try {
            stars = Double.parseDouble(request.get("yildiz"));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (question == null) {
            return StubServer.error(FortuneArea.NOT_FOUND, "Soru bulunamadı.");
        } else if (!question.optString("durum").equals("cevaplandı")) {
            return error("Cevaplanmamış soruya oy verilemez.");
        } else if (stars < 1 || stars > 5) {
            return error("Lütfen 1 ile 5 arasında oy verin.");
        }
        question.put("yildiz", (int) Math.round(stars));
        return StubServer.reply(0, "Oyunuz kaydedildi.", new JSONObject());
    }

    /** fal/ek-soru/{ucretli,promo}/kullanici-iptal.php: cancels the waiting question and gives its price back. */
    private static JSONArray cancelQuestion(Store.User user, JSONObject record, String list) throws JSONException {
        JSONObject question = pending(record.optJSONArray(list));
        if (question == null) {
            return error("Cevap bekleyen bir sorunuz yok.");
        }
        int price = question.optInt("ucret");
        user.credit += price;
        question.put("durum", "iptal edildi").put("tarih_son", FortuneArea.date(FortuneArea.now()));
        return StubServer.reply(0, "Sorunuz iptal edildi." + (price > 0 ? " " + price + " kredi hesabınıza iade edildi." : ""),
                new JSONObject().put("result", credit(user)));
    }

    /** kullanici/iade-baslat.php: a refund request for a reading, with an optional screenshot. */
    private JSONArray refund(Store.User user, JSONObject record, Request request) throws JSONException {
        String text = request.get("mesaj").trim();
        if (record.optInt("STATUS") != 1) {
            return error("Yalnızca yorumlanmış fallar için iade talep edilebilir.");
        } else if (record.optInt("sartli_fal") == 2) {
            return error("Şartlı fallar için iade talep edilemez.");
        } else if (record.has("iade_talebi")) {
            return error("Bu fal için zaten iade talebiniz var.");
        } else if (text.isEmpty()) {
            return error("Lütfen sorununuzu yazın.");
        }
        byte[] screenshot = request.files.get("screenshot");
        record.put("iade_talebi", new JSONObject()
                .put("mesaj", text)
                .put("durum", "inceleniyor")
                .put("tarih", FortuneArea.date(FortuneArea.now()))
                .put("ekran_goruntusu", screenshot == null ? ""
                        : area.store.saveFile("iade-" + record.optString("FID") + ".jpg", screenshot)));
        return StubServer.reply(0, "İade talebiniz alındı.", new JSONObject());
    }
}
