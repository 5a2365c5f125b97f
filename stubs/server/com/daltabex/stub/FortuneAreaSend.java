// Part of the backend stand-in (see StubServer, FortuneArea): the fortune types, the free
// promotions (coffee type 8, one-card tarot type 4) and sending a fortune: in one call for card,
// dream and star-chart fortunes; started, given photos and completed for coffee and palm
// fortunes; and sent again after a return, a cancel or a time-out.
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class FortuneAreaSend {

    private final FortuneArea area;

    private FortuneAreaSend(FortuneArea area) {
        this.area = area;
    }

    static void register(StubServer server, FortuneArea area) {
        FortuneAreaSend send = new FortuneAreaSend(area);
        server.route("genel/fal-ikonlari-6.php", send::types);
        server.route("fal/promo-bitis.php", area.user(send::promotion));
        server.route("fal/gonder.php", area.user(send::send));
        server.route("fal/gonderim-baslat.php", area.user(send::start));
        server.route("fal/resim-gonder.php", send.byId("fals_fid", "FID", send::addImage));
        server.route("fal/resim-sil.php", send.byId("fals_fid", "FID", send::deleteImage));
        server.route("fal/gonderim-tamamla.php", send.byId("fals_fid", "FID", send::complete));
        server.route("fal/tekrar-gonder.php", send.byId("fals_fid", "FID", send::sendAgain));
        server.route("kullanici/fal-detayi.php", send.byId("fals_trcid", "TRCID", send::sentParts));
    }

    /** The user's fortune named by the parameter, which must hold the id it names (FID or TRCID), not the other one. */
    private StubServer.Route byId(String param, String field, FortuneArea.FortuneAction action) {
        return area.fortune(param, (user, record, request) -> record.optString(field).equals(request.get(param))
                ? action.run(user, record, request) : FortuneArea.notFound());
    }

    /** genel/fal-ikonlari-6.php: every type for the paid, free and live tabs. */
    private JSONArray types(Request request) throws JSONException {
        JSONArray types = area.store.data("fortune_types").optJSONArray("types");
        JSONArray result = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            result.put(new JSONObject()
                    .put("faltype", type.getString("faltype"))
                    .put("faladi", type.getString("faladi"))
                    .put("resim", area.url(type.getString("resim")))
                    .put("falbilgi", type.getString("falbilgi"))
                    .put("aciklama", type.getString("aciklama"))
                    .put("promo", type.getInt("promo"))
                    .put("is_live", type.getBoolean("is_live")));
        }
        return StubServer.result(result);
    }

    /** When the user's free fortune of this type opens again (epoch seconds), 0 when open. */
    static long promotionEnd(Store.User user, String ftype) {
        long end = user.extra.optLong("promo_bitis_" + ftype);
        return end > FortuneArea.now() ? end : 0;
    }

    /** fal/promo-bitis.php: 0 when the free type can be used, else 1 with when it opens again. */
    private JSONArray promotion(Store.User user, Request request) throws JSONException {
        long end = promotionEnd(user, request.get("fals_ftype"));
        if (end == 0) {
            return StubServer.reply(0, "", new JSONObject());
        }
        return promotionUsed(end);
    }

    private static JSONArray promotionUsed(long end) throws JSONException {
        String when = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(new Date(end * 1000));
        return StubServer.reply(1, "Ücretsiz falınızı kullandınız. Tekrar kullanabileceğiniz zaman: " + when,
                new JSONObject().put("simdiki_zaman", FortuneArea.now()).put("bitis_tarihi", end));
    }

    /** The named teller; for a free type any teller of its base type when no teller is named. */
    private JSONObject teller(JSONObject type, String username) {
        JSONObject teller = area.tellerByName(username);
        if (teller == null && type.has("temel_tip")) {
            teller = area.tellerFor(type.optString("temel_tip"));
        }
        return teller;
    }

    /** Why this send can't go ahead (an error reply), or null. */
    private static JSONArray refusal(Store.User user, String ftype, JSONObject teller, int price) throws JSONException {
        if (teller == null) {
            return StubServer.error(FortuneArea.NO_TELLER, "Falcı bulunamadı.");
        }
        long end = promotionEnd(user, ftype);
        if (end != 0) {
            return promotionUsed(end);
        }
        return user.credit < price ? FortuneArea.noCredit() : null;
    }

    /** Takes the price and puts the fortune in the teller's queue. */
    private JSONArray commit(Store.User user, JSONObject record, JSONObject type, int price) throws JSONException {
        FortuneArea.charge(user, price);
        record.remove("taslak");
        record.put("fals_buy", price).put("STATUS", 0);
        FortuneArea.stamp(record);
        if (type != null && type.has("promo_saat")) {
            user.extra.put("promo_bitis_" + record.optString("FTYPE"), FortuneArea.now() + type.getLong("promo_saat") * 3600);
        }
        return StubServer.result(new JSONObject()
                .put("sonraki_kredi", FortuneArea.credit(user.credit))
                .put("fals_FID", record.optString("FID"))
                .put("fals_TRCID", record.optString("TRCID")));
    }

    private static void options(JSONObject record, Request request) throws JSONException {
        record.put("mail_gelsin", "1".equals(request.get("fal_yorumu_mail_adresime_gelsin")))
                .put("sms_gelsin", "1".equals(request.get("fal_yorumlandi_bilgisi_sms_gelsin")));
    }

    /** fal/gonder.php: card, cup, dream (10) and star-chart (11) fortunes, sent in one call. */
    private JSONArray send(Store.User user, Request request) throws JSONException {
        String ftype = request.get("fals_ftype");
        JSONObject type = area.type(ftype);
        if (type == null || !(type.has("deste") || ftype.equals("10") || ftype.equals("11"))) {
            return StubServer.error(FortuneArea.ERROR, "Bu fal türü bu yolla gönderilemez.");
        }
        if (ftype.equals("10") && (request.get("ad_soyad").isBlank() || request.get("gordukleri").isBlank())) {
            return StubServer.error(FortuneArea.ERROR, "Lütfen adınızı ve rüyanızı yazın.");
        }
        if (ftype.equals("11") && (request.get("ad_soyad").isBlank() || request.get("anne_ad").isBlank()
                || request.get("d_tarih").isBlank())) {
            return StubServer.error(FortuneArea.ERROR, "Lütfen adınızı, annenizin adını ve doğum tarihinizi yazın.");
        }
        JSONObject teller = teller(type, request.get("falci_username"));
        int price = area.price(ftype, teller);
        JSONArray refusal = refusal(user, ftype, teller, price);
        if (refusal != null) {
            return refusal;
        }
        JSONObject record = area.newRecord(user, ftype, teller);
        options(record, request);
        record.put("mesaji", ftype.equals("10") ? request.get("gordukleri") : request.get("fals_mesaji"));
        area.drawFor(record, type);
        if (ftype.equals("10")) {
            record.put("ruya_yorumu", person(request).put("gordukleri", request.get("gordukleri")));
        } else if (ftype.equals("11")) {
            record.put("yildizname", person(request)
                    .put("anne_ad", request.get("anne_ad"))
                    .put("d_saat", request.get("d_saat"))
                    .put("y_sehir", request.get("y_sehir"))
                    .put("d_yer", request.get("d_yer"))
                    .put("meslek", request.get("meslek")));
        }
        return commit(user, record, type, price);
    }

    /** The sender's details of a dream or star-chart fortune, with the names of sex and relationship. */
    private JSONObject person(Request request) throws JSONException {
        JSONObject data = area.store.data("fortune_types");
        JSONArray relations = data.optJSONArray("iliski_durumlari");
        int relation = request.getInt("iliski", 0);
        return new JSONObject()
                .put("ad_soyad", request.get("ad_soyad"))
                .put("cinsiyet", data.optJSONObject("cinsiyetler").optString(request.get("sex"), ""))
                .put("iliski_durumu_adi", relation > 0 && relation <= relations.length() ? relations.getString(relation - 1) : "")
                .put("d_tarih", request.get("d_tarih"));
    }

    /** fal/gonderim-baslat.php: opens a coffee or palm fortune that photos are then added to. */
    private JSONArray start(Store.User user, Request request) throws JSONException {
        String ftype = request.get("fals_ftype");
        JSONObject type = area.type(ftype);
        if (type == null || !type.has("fotograf")) {
            return StubServer.error(FortuneArea.ERROR, "Bu fal türü fotoğrafla gönderilmez.");
        }
        JSONObject teller = teller(type, request.get("falci_username"));
        JSONArray refusal = refusal(user, ftype, teller, area.price(ftype, teller));
        if (refusal != null) {
            return refusal;
        }
        JSONObject record = area.newRecord(user, ftype, teller).put("taslak", true);
        options(record, request);
        return StubServer.result(new JSONObject().put("fals_FID", record.optString("FID")));
    }

    /** Photos may change while the fortune is being sent, or before it is sent again. */
    private static boolean photosOpen(JSONObject record) {
        int status = record.optInt("STATUS");
        return record.optBoolean("taslak") || status == 9 || status == -1 || status == 5;
    }

    /** fal/resim-gonder.php: one photo (fal_resmi) of a fortune being sent. */
    private JSONArray addImage(Store.User user, JSONObject record, Request request) throws JSONException {
        byte[] photo = request.files.get("fal_resmi");
        JSONArray photos = FortuneArea.list(record, "fal_resimleri");
        if (!photosOpen(record)) {
            return StubServer.error(FortuneArea.ERROR, "Bu fala fotoğraf eklenemez.");
        } else if (photo == null || photo.length == 0) {
            return StubServer.error(FortuneArea.ERROR, "Fotoğraf alınamadı, lütfen tekrar deneyin.");
        } else if (photos.length() >= 6) {
            return StubServer.error(FortuneArea.ERROR, "En fazla 6 fotoğraf gönderebilirsiniz.");
        }
        String handler = String.valueOf(area.store.nextId());
        JSONObject image = new JSONObject()
                .put("image_handler_id", handler)
                .put("image_src", area.store.saveFile("fal-" + record.optString("FID") + "-" + handler + ".jpg", photo));
        photos.put(image);
        return StubServer.ok(image);
    }

    /** fal/resim-sil.php: removes one photo by its image_handler_id. */
    private JSONArray deleteImage(Store.User user, JSONObject record, Request request) throws JSONException {
        JSONArray photos = FortuneArea.list(record, "fal_resimleri");
        for (int i = 0; photosOpen(record) && i < photos.length(); i++) {
            if (photos.optJSONObject(i).optString("image_handler_id").equals(request.get("image_handler_id"))) {
                photos.remove(i);
                return StubServer.result(true);
            }
        }
        return StubServer.error(FortuneArea.NOT_FOUND, "Fotoğraf bulunamadı.");
    }

    private static JSONArray fewPhotos(JSONObject record, JSONObject type) throws JSONException {
        int needed = type == null ? 0 : type.optInt("fotograf");
        return FortuneArea.list(record, "fal_resimleri").length() < needed
                ? StubServer.error(FortuneArea.ERROR, "En az " + needed + " fotoğraf yüklemelisiniz.") : null;
    }

    /** fal/gonderim-tamamla.php: sends the opened fortune with its photos and question. */
    private JSONArray complete(Store.User user, JSONObject record, Request request) throws JSONException {
        if (!record.optBoolean("taslak")) {
            return StubServer.error(FortuneArea.ERROR, "Bu fal zaten gönderildi.");
        }
        String ftype = record.optString("FTYPE");
        JSONObject type = area.type(ftype);
        JSONObject teller = area.tellerOf(record);
        int price = area.price(ftype, teller);
        JSONArray refusal = fewPhotos(record, type);
        refusal = refusal != null ? refusal : refusal(user, ftype, teller, price);
        if (refusal != null) {
            return refusal;
        }
        record.put("mesaji", request.get("fals_mesaji"));
        return commit(user, record, type, price);
    }

    /**
     * fal/tekrar-gonder.php: sends a returned, cancelled or timed-out fortune (fals_fid, its FID)
     * again, to the teller named, with the question given.
     */
    private JSONArray sendAgain(Store.User user, JSONObject record, Request request) throws JSONException {
        int status = record.optInt("STATUS");
        String ftype = record.optString("FTYPE");
        if (FortuneArea.isPrivate(ftype)) {
            return StubServer.error(FortuneArea.PRIVATE, "Özel fallar tekrar gönderilemez.");
        } else if (!(status == 5 || ((status == 9 || status == -1) && record.optString("tekrar").equals("evet")))) {
            return StubServer.error(FortuneArea.NOT_ALLOWED, "Bu fal tekrar gönderilemez.");
        }
        JSONObject type = area.type(ftype);
        JSONObject teller = type == null ? area.tellerByName(request.get("falci_username")) : teller(type, request.get("falci_username"));
        int price = area.price(ftype, teller);
        JSONArray refusal = fewPhotos(record, type);
        refusal = refusal != null ? refusal : refusal(user, ftype, teller, price);
        if (refusal != null) {
            return refusal;
        }
        FortuneArea.assign(record, teller);
        options(record, request);
        if (!request.get("fals_mesaji").isBlank()) {
            record.put("mesaji", request.get("fals_mesaji"));
        }
        record.put("YORUM", "").put("YDATE", "").put("sartli_fal", 0).put("byorumlasin", 0)
                .put("mesajlar", new JSONArray());
        record.remove("falci_iade_tarihi");
        return commit(user, record, type, price);
    }

    /** kullanici/fal-detayi.php: what was sent, for the screens that send it again. */
    private JSONArray sentParts(Store.User user, JSONObject record, Request request) throws JSONException {
        return StubServer.result(new JSONObject()
                .put("fals_mesaji", record.optString("mesaji"))
                .put("fal_resimleri", FortuneArea.list(record, "fal_resimleri")));
    }
}
