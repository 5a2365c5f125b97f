// Part of the backend stand-in (see StubServer, FortuneArea): "stub/" paths a test calls to play
// the platform's other side (the teller and the clock), moving a fortune (fal_id: its FID or
// TRCID) to each state the screens show. No session is needed.
//   stub/fal-yorumla      fal_id, yorum, [ses_url], [resim (repeatable URLs)]  waiting -> interpreted (1)
//   stub/fal-iade         fal_id, [sebep], [tekrar=hayır]   waiting -> returned by the teller (9), credit back
//   stub/sartli-teklif    fal_id                            the teller offers a conditional reading (sartli_fal 1)
//   stub/zaman-asimi      fal_id                            waiting -> timed out (5), credit back
//   stub/falci-mesaj      fal_id, mesaj                     the teller's message before the reading
//   stub/ek-soru-cevapla  fal_id, cevap                     the teller answers the waiting additional question
//   stub/yorum-emoji      fal_id, emoji                     the teller's emoji on the user's comment
//   stub/fal-zaman        fal_id, dakika                    the fortune was sent (and its pool changed) that much earlier
//   stub/promo-bitir      username, fals_ftype              the user's free type (8 or 4) is open again
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FortuneAreaOtherSide {

    /** A change to one fortune. */
    private interface Change {
        JSONArray apply(JSONObject record, Request request) throws Exception;
    }

    private final FortuneArea area;

    private FortuneAreaOtherSide(FortuneArea area) {
        this.area = area;
    }

    static void register(StubServer server, FortuneArea area) {
        FortuneAreaOtherSide side = new FortuneAreaOtherSide(area);
        server.route("stub/fal-yorumla", side.on(side::interpret));
        server.route("stub/fal-iade", side.on(side::giveBack));
        server.route("stub/sartli-teklif", side.on(FortuneAreaOtherSide::offer));
        server.route("stub/zaman-asimi", side.on(side::timeOut));
        server.route("stub/falci-mesaj", side.on(FortuneAreaOtherSide::tellerMessage));
        server.route("stub/ek-soru-cevapla", side.on(FortuneAreaOtherSide::answer));
        server.route("stub/yorum-emoji", side.on(FortuneAreaOtherSide::emoji));
        server.route("stub/fal-zaman", side.on(FortuneAreaOtherSide::earlier));
        server.route("stub/promo-bitir", side::openPromotion);
    }

    /** Finds the fortune, applies the change and answers the fortune's new state. */
    private StubServer.Route on(Change change) {
        return request -> {
            JSONObject record = area.find(request.get("fal_id"));
            if (record == null) {
                return FortuneArea.notFound();
            }
            JSONArray refusal = change.apply(record, request);
            return refusal != null ? refusal : StubServer.result(new JSONObject()
                    .put("FID", record.optString("FID"))
                    .put("TRCID", record.optString("TRCID"))
                    .put("STATUS", record.optInt("STATUS"))
                    .put("fal_statu_text", area.statusText(record))
                    .put("sartli_fal", record.optInt("sartli_fal")));
        };
    }

    private static JSONArray notWaiting(JSONObject record) {
        return record.optInt("STATUS") != 0 || record.optBoolean("taslak")
                ? StubServer.error(FortuneArea.ERROR, "Fal yorum beklemiyor.") : null;
    }

    /** Gives the fortune's price back to its owner. */
    private void refund(JSONObject record) {
        Store.User owner = area.store.users.get(record.optInt("users_id"));
        if (owner != null) {
            owner.credit += record.optInt("fals_buy");
        }
    }

    private JSONArray interpret(JSONObject record, Request request) throws JSONException {
        JSONArray refusal = notWaiting(record);
        if (refusal != null || record.optInt("sartli_fal") == 1) {
            return refusal != null ? refusal : StubServer.error(FortuneArea.ERROR, "Şartlı fal teklifi cevap bekliyor.");
        } else if (request.get("yorum").isBlank()) {
            return StubServer.error(FortuneArea.ERROR, "Yorum boş olamaz.");
        }
        JSONArray pictures = new JSONArray();
        for (String url : request.all("resim")) {
            pictures.put(url);
        }
        long now = FortuneArea.now();
        record.put("STATUS", 1)
                .put("YORUM", request.get("yorum"))
                .put("YDATE", FortuneArea.date(now))
                .put("yorum_zamani", now)
                .put("ses_url", request.get("ses_url"))
                .put("yorum_resimleri", pictures);
        return null;
    }

    private JSONArray giveBack(JSONObject record, Request request) throws JSONException {
        JSONArray refusal = notWaiting(record);
        if (refusal != null) {
            return refusal;
        }
        refund(record);
        String reason = request.get("sebep");
        record.put("STATUS", 9)
                .put("YORUM", reason.isBlank() ? "Falcınız falınızı iade etti." : reason)
                .put("falci_iade_tarihi", FortuneArea.date(FortuneArea.now()))
                .put("tekrar", request.get("tekrar").equals("hayır") ? "hayır" : "evet");
        return null;
    }

    private static JSONArray offer(JSONObject record, Request request) throws JSONException {
        JSONArray refusal = notWaiting(record);
        if (refusal != null || record.optInt("sartli_fal") != 0) {
            return refusal != null ? refusal : StubServer.error(FortuneArea.ERROR, "Bu fala zaten şartlı fal teklif edildi.");
        }
        record.put("sartli_fal", 1);
        return null;
    }

    private JSONArray timeOut(JSONObject record, Request request) throws JSONException {
        JSONArray refusal = notWaiting(record);
        if (refusal != null) {
            return refusal;
        }
        refund(record);
        record.put("STATUS", 5);
        return null;
    }

    private static JSONArray tellerMessage(JSONObject record, Request request) throws JSONException {
        JSONArray refusal = notWaiting(record);
        if (refusal != null || request.get("mesaj").isBlank()) {
            return refusal != null ? refusal : StubServer.error(FortuneArea.ERROR, "Mesaj boş olamaz.");
        }
        FortuneArea.list(record, "mesajlar").put(new JSONObject()
                .put("falcidan", true)
                .put("username", record.optString("falci_username"))
                .put("fsc_message", request.get("mesaj"))
                .put("zaman", FortuneArea.now())
                .put("okundu", false));
        return null;
    }

    private static JSONArray answer(JSONObject record, Request request) throws JSONException {
        for (String list : new String[]{"ek_soru", "ek_soru_promo"}) {
            JSONArray questions = record.optJSONArray(list);
            for (int i = 0; questions != null && i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                if (question.optString("durum").equals("bekliyor")) {
                    question.put("durum", "cevaplandı")
                            .put("cevap", request.get("cevap"))
                            .put("tarih_son", FortuneArea.date(FortuneArea.now()));
                    return null;
                }
            }
        }
        return StubServer.error(FortuneArea.ERROR, "Cevap bekleyen soru yok.");
    }

    private static JSONArray emoji(JSONObject record, Request request) throws JSONException {
        JSONArray comments = record.optJSONArray("yorumlar");
        if (comments == null || comments.length() == 0) {
            return StubServer.error(FortuneArea.ERROR, "Falda kullanıcı yorumu yok.");
        }
        comments.getJSONObject(0).put("re_emoji", request.get("emoji"));
        return null;
    }

    private static JSONArray earlier(JSONObject record, Request request) throws JSONException {
        long shift = request.getInt("dakika", 0) * 60L;
        long sent = record.optLong("gonderim") - shift;
        record.put("gonderim", sent).put("DTM", FortuneArea.date(sent));
        if (record.has("havuz_degisim")) {
            record.put("havuz_degisim", record.getLong("havuz_degisim") - shift);
        }
        return null;
    }

    private JSONArray openPromotion(Request request) throws JSONException {
        Store.User user = area.store.byName(request.get("username"));
        if (user == null) {
            return StubServer.error(FortuneArea.NOT_FOUND, "Kullanıcı bulunamadı.");
        }
        user.extra.remove("promo_bitis_" + request.get("fals_ftype"));
        return StubServer.result(true);
    }
}
