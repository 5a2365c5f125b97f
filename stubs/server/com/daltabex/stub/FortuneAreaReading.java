// Part of the backend stand-in (see StubServer, FortuneArea): the user's fortunes as the screens
// read them: the list (with search), the detail of a waiting, returned, timed-out or interpreted
// fortune (also of live fortunes other areas add), its status, its photos, the history and the
// reading sent by e-mail.
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

final class FortuneAreaReading {

    private static final Locale TR = Locale.forLanguageTag("tr");
    private static final String[] DRAWN = {"tarot_kartlari", "iskambil_kartlari", "katina_kartlari_array",
            "sanal_fincan_kelimeleri_text", "ruya_yorumu", "yildizname"};

    private final FortuneArea area;

    private FortuneAreaReading(FortuneArea area) {
        this.area = area;
    }

    static void register(StubServer server, FortuneArea area) {
        FortuneAreaReading reading = new FortuneAreaReading(area);
        server.route("kullanici/fallar.php", area.user(reading::list));
        server.route("fal/detay.php", area.fortune("fals_trcid", reading::detail));
        server.route("kullanici/fal-durumu.php", area.fortune("fals_trcid", reading::status));
        server.route("fal/resimler.php", area.fortune("fals_fid", reading::images));
        server.route("fal/yorum-resimleri.php", area.fortune("fals_fid", reading::commentImages));
        server.route("kullanici/fal-gecmisi.php", area.user(reading::history));
        server.route("fal/yorumu-mail-at.php", area.fortune("trcid", reading::mail));
    }

    /** kullanici/fallar.php: the user's fortunes, newest first, searched by aranan_kelime. */
    private JSONArray list(Store.User user, Request request) throws JSONException {
        String word = request.get("aranan_kelime").trim().toLowerCase(TR);
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = request.getInt("limit", 20);
        JSONArray result = new JSONArray();
        int seen = 0;
        for (JSONObject record : area.fortunesOf(user)) {
            String ftypeText = area.typeName(record.optString("FTYPE"));
            String text = String.join(" ", record.optString("TRCID"), record.optString("mesaji"),
                    record.optString("YORUM"), record.optString("falci_username"), ftypeText).toLowerCase(TR);
            if (!word.isEmpty() && !text.contains(word)) {
                continue;
            }
            if (seen++ < offset || result.length() >= limit) {
                continue;
            }
            JSONArray messages = record.optJSONArray("mesajlar");
            boolean voice = !record.optString("ses_url").isEmpty();
            result.put(new JSONObject()
                    .put("fals_fid", record.optString("FID"))
                    .put("fals_trcid", record.optString("TRCID"))
                    .put("fals_buy", String.valueOf(record.optInt("fals_buy")))
                    .put("falci_username", record.optString("falci_username"))
                    .put("falci_avatar", new JSONObject().put("buyuk", area.avatar(area.tellerOf(record))))
                    .put("fals_status", record.optInt("STATUS"))
                    .put("fals_status_text", area.statusText(record))
                    .put("fals_ftype", record.optString("FTYPE"))
                    .put("fals_ftype_text", ftypeText)
                    .put("fals_dtm_pretty_date", FortuneArea.prettyDate(record.optLong("gonderim")))
                    .put("fals_mesaji", record.optString("mesaji"))
                    .put("yorum", record.optString("YORUM"))
                    .put("fals_voice", voice ? "1" : "0")
                    .put("fals_trctur", voice ? "sesli" : "yazılı")
                    .put("falcida_kacinci_sirada_bekliyor", area.queue(record))
                    .put("fals_byorumlasin", String.valueOf(record.optInt("byorumlasin")))
                    .put("sartli_fal", record.optInt("sartli_fal"))
                    .put("fal_oncesi_mesaj_sayisi", messages == null ? 0 : messages.length())
                    .put("fal_oncesi_okunmamis_mesaj_sayisi", FortuneArea.unreadMessages(record)));
        }
        return StubServer.ok(new JSONObject().put("result", result).put("offset", offset + result.length()));
    }

    /** fal/detay.php: every section the detail screens (waiting, interpreted, live) read. */
    private JSONArray detail(Store.User user, JSONObject record, Request request) throws JSONException {
        int status = record.optInt("STATUS");
        String ftype = record.optString("FTYPE");
        JSONObject type = area.type(ftype);
        int conditional = record.optInt("sartli_fal");
        JSONObject detail = new JSONObject();
        for (String key : new String[]{"FID", "TRCID", "FALCID", "FTYPE", "DTM", "YDATE", "YORUM", "mesaji", "ses_url"}) {
            detail.put(key, record.optString(key));
        }
        detail.put("STATUS", status)
                .put("fal_statu_text", area.statusText(record))
                .put("FTYPE_adi", area.typeName(ftype))
                .put("falci", area.tellerJson(record))
                .put("falcida_kacinci_sirada_bekliyor", area.queue(record))
                .put("tekrar_gonderilebilir_mi", (status == 9 || status == -1 || status == 5)
                        && record.optString("tekrar", "evet").equals("evet") && !FortuneArea.isPrivate(ftype) ? "evet" : "hayır")
                .put("sartli_fal", conditional)
                .put("voice", record.optString("ses_url").isEmpty() ? 0 : 1)
                .put("ULIKE", record.optInt("ULIKE"))
                .put("fal_resimleri", images(record.optJSONArray("fal_resimleri")));
        if (record.has("falci_iade_tarihi")) {
            detail.put("falci_iade_tarihi", record.getString("falci_iade_tarihi"));
        }
        String noVote = status != 1 ? "Yorumlanmamış fala oy verilemez." : conditional == 2 ? "Şartlı fallara oy verilemez." : null;
        detail.put("oylanabilir_mi", noVote == null ? "evet" : "hayır");
        if (noVote != null) {
            detail.put("neden_oy_veremez", noVote);
        }
        detail.put("kullanici_yorum_yapilabilir_mi", status == 1 ? "evet" : "hayır");
        if (status != 1) {
            detail.put("neden_yorum_yapamaz", "Yorumlanmamış fala yorum yapılamaz.");
        }
        JSONArray paid = record.optJSONArray("ek_soru");
        JSONArray promo = record.optJSONArray("ek_soru_promo");
        detail.put("ek_soru_ucret", type == null ? 0 : type.optInt("ek_soru_ucret"))
                .put("ek_soru_promo_ucret", type == null ? 0 : type.optInt("ek_soru_promo_ucret"))
                .put("sartli_fal_ilk_ek_soru", String.valueOf(FortuneAreaActions.firstQuestionFree(record)))
                .put("ek_soru", paid == null ? new JSONArray() : paid)
                .put("ek_soru_promo", promo == null ? new JSONArray() : promo)
                .put("yorumlar", comments(record))
                .put("fal_oncesi_mesajlar", messages(record));
        for (String key : DRAWN) {
            if (record.has(key)) {
                detail.put(key, record.get(key));
            }
        }
        if (record.has("of_bilgiler")) {
            detail.put("eski_ozel_fal", false).put("of_bilgiler", record.get("of_bilgiler"));
        } else {
            detail.put("eski_ozel_fal", true).put("ozel_fal", new JSONObject().put("kategori", new JSONArray()));
        }
        return StubServer.result(detail);
    }

    /** The photos as {image_src}. */
    private static JSONArray images(JSONArray photos) throws JSONException {
        JSONArray images = new JSONArray();
        for (int i = 0; photos != null && i < photos.length(); i++) {
            images.put(new JSONObject().put("image_src", photos.getJSONObject(i).getString("image_src")));
        }
        return images;
    }

    /** The user's comment on the reading: {result: [{COMID, USERNAME, ID, COMMENT, gecen_zaman, re_emoji}], toplam_yorum_sayisi}. */
    private static JSONObject comments(JSONObject record) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray comments = record.optJSONArray("yorumlar");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            result.put(new JSONObject()
                    .put("COMID", comment.getLong("COMID"))
                    .put("USERNAME", comment.optString("USERNAME"))
                    .put("ID", comment.optString("ID"))
                    .put("COMMENT", comment.optString("COMMENT"))
                    .put("gecen_zaman", FortuneArea.ago(comment.optLong("zaman")))
                    .put("re_emoji", comment.optString("re_emoji")));
        }
        return new JSONObject().put("result", result).put("toplam_yorum_sayisi", result.length());
    }

    /** The messages before the reading, who wrote last, and how many of the teller's are unread. */
    private JSONObject messages(JSONObject record) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray messages = record.optJSONArray("mesajlar");
        String last = "";
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            last = message.optBoolean("falcidan") ? "falcı" : "kullanıcı";
            result.put(new JSONObject()
                    .put("username", message.optString("username"))
                    .put("fsc_message", message.optString("fsc_message"))
                    .put("gecen_zaman", FortuneArea.ago(message.optLong("zaman")))
                    .put("fsc_FALCID", record.optLong("FALCID")));
        }
        return new JSONObject().put("result", result).put("son_gonderen", last)
                .put("falci_okunmamis_mesaj_sayisi", FortuneArea.unreadMessages(record));
    }

    /** kullanici/fal-durumu.php: the current status, which the waiting screen re-checks. */
    private JSONArray status(Store.User user, JSONObject record, Request request) throws JSONException {
        return StubServer.result(new JSONObject()
                .put("fals_status", record.optInt("STATUS"))
                .put("fals_status_text", area.statusText(record)));
    }

    /** fal/resimler.php: the fortune's photos; element 1 of the reply is the array. */
    private JSONArray images(Store.User user, JSONObject record, Request request) throws JSONException {
        return FortuneArea.arrayReply(images(record.optJSONArray("fal_resimleri")));
    }

    /** fal/yorum-resimleri.php: the pictures the teller added to the reading; element 1 is the array. */
    private JSONArray commentImages(Store.User user, JSONObject record, Request request) throws JSONException {
        JSONArray urls = record.optJSONArray("yorum_resimleri");
        JSONArray images = new JSONArray();
        for (int i = 0; urls != null && i < urls.length(); i++) {
            images.put(new JSONObject().put("image_src", urls.getString(i)));
        }
        return FortuneArea.arrayReply(images);
    }

    /** kullanici/fal-gecmisi.php: every fortune the user sent, with what it cost. */
    private JSONArray history(Store.User user, Request request) throws JSONException {
        JSONArray result = new JSONArray();
        List<JSONObject> fortunes = area.fortunesOf(user);
        for (JSONObject record : fortunes) {
            String ftype = record.optString("FTYPE");
            JSONObject type = area.type(ftype);
            String ydate = record.optString("YDATE");
            result.put(new JSONObject()
                    .put("FID", record.optString("FID"))
                    .put("FTYPE", ftype)
                    .put("TRCID", record.optString("TRCID"))
                    .put("FALCID", record.optString("FALCID"))
                    .put("FALCI", record.optString("falci_username"))
                    .put("YDATE", ydate.isEmpty() ? record.optString("DTM") : ydate)
                    .put("YDATE_PRETTY", FortuneArea.prettyDate(record.optLong("yorum_zamani", record.optLong("gonderim"))))
                    .put("YORUM", record.optString("YORUM"))
                    .put("STATUS", String.valueOf(record.optInt("STATUS")))
                    .put("STATUS_TEXT", area.statusText(record))
                    .put("durum", area.statusText(record))
                    .put("BUY", String.valueOf(record.optInt("fals_buy")))
                    .put("TYPE_TEXT", area.typeName(ftype))
                    .put("fal_ikon", type == null ? "" : area.url(type.optString("resim"))));
        }
        return StubServer.result(result);
    }

    /** fal/yorumu-mail-at.php: sends the reading to the user's e-mail address. */
    private JSONArray mail(Store.User user, JSONObject record, Request request) throws JSONException {
        if (record.optInt("STATUS") != 1) {
            return StubServer.error(FortuneArea.ERROR, "Falınız henüz yorumlanmadı.");
        } else if (user.email == null || user.email.isBlank()) {
            return StubServer.error(FortuneArea.ERROR, "Kayıtlı bir e-posta adresiniz yok.");
        }
        record.put("mail_sayisi", record.optInt("mail_sayisi") + 1);
        return StubServer.reply(0, "Fal yorumunuz " + user.email + " adresine gönderildi.", new JSONObject());
    }
}
