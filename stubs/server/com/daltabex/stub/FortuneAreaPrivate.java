// Part of the backend stand-in (see StubServer, FortuneArea): private fortunes. A teller offers a
// form of data/private_fortunes.json at a price ("teklifler"); the user lists the offers and the
// tellers making them, fills the form (texts, choices, dates, photos, cards) and sends it. The
// cards are drawn here; the sent answers come back in the fortune's detail as of_bilgiler.
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FortuneAreaPrivate {

    private static final Locale TR = Locale.forLanguageTag("tr");

    private final FortuneArea area;

    private FortuneAreaPrivate(FortuneArea area) {
        this.area = area;
    }

    static void register(StubServer server, FortuneArea area) {
        FortuneAreaPrivate ozel = new FortuneAreaPrivate(area);
        server.route("fal/ozel/falcilar.php", area.user(ozel::tellers));
        server.route("fal/ozel/listele.php", area.user(ozel::offers));
        server.route("fal/ozel/kullanici-falci-fallar.php", area.user(ozel::offersOfTeller));
        server.route("fal/ozel/falci-istekleri.php", area.user(ozel::form));
        server.route("fal/ozel/gonder.php", area.user(ozel::send));
        server.route("fal/ozel-fal-resim-gonder.php", area.user(ozel::image));
    }

    private JSONArray allOffers() {
        return area.store.data("private_fortunes").optJSONArray("teklifler");
    }

    /** The offer of that id; else the first offer of the form of that id (by that teller when given). */
    private JSONObject offer(String id, String tellerId) {
        JSONArray offers = allOffers();
        JSONObject offer = FortuneArea.byId(offers, "id", id);
        for (int i = 0; offer == null && i < offers.length(); i++) {
            JSONObject each = offers.optJSONObject(i);
            if (each.optString("form").equals(id) && (tellerId.isEmpty() || each.optString("falci_id").equals(tellerId))) {
                offer = each;
            }
        }
        return offer;
    }

    /** An offer as the lists read it, its id under idKey; null when its form or teller is gone. */
    private JSONObject offerJson(JSONObject offer, String idKey) throws JSONException {
        JSONObject form = area.privateForm(offer.optString("form"));
        JSONObject teller = area.store.teller(offer.optString("falci_id"));
        if (form == null || teller == null) {
            return null;
        }
        return new JSONObject()
                .put(idKey, offer.getString("id"))
                .put("users_id", teller.getString("id"))
                .put("USERNAME", teller.optString("username"))
                .put("nobetci", teller.optBoolean("online") ? "1" : "0")
                .put("yuzdelik", teller.optString("rating", "0"))
                .put("fal_adi", form.optString("fal_adi"))
                .put("aciklama", form.optString("aciklama"))
                .put("resim", form.optString("resim"))
                .put("ucret", offer.optString("ucret"))
                .put("uos_status", offer.optString("uos_status"))
                .put("ust_name", form.optString("ust_name"))
                .put("ust_description", form.optString("ust_description"));
    }

    private static JSONArray page(List<JSONObject> items, Request request) {
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = request.getInt("limit", 20);
        JSONArray page = new JSONArray();
        for (int i = offset; i < items.size() && page.length() < limit; i++) {
            page.put(items.get(i));
        }
        return page;
    }

    /** fal/ozel/falcilar.php: the tellers who offer private fortunes, paged. */
    private JSONArray tellers(Store.User user, Request request) throws JSONException {
        List<JSONObject> tellers = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        JSONArray offers = allOffers();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject teller = area.store.teller(offers.getJSONObject(i).optString("falci_id"));
            if (teller != null && !seen.contains(teller.getString("id"))) {
                seen.add(teller.getString("id"));
                tellers.add(new JSONObject()
                        .put("falci_ID", teller.getString("id"))
                        .put("USERNAME", teller.optString("username"))
                        .put("yuzdelik", teller.optString("rating", "0"))
                        .put("avatar", area.avatar(teller)));
            }
        }
        return StubServer.result(page(tellers, request));
    }

    /** fal/ozel/listele.php: the offers, searched by search_key, ordered by siralama (vip, ucret, puan), paged. */
    private JSONArray offers(Store.User user, Request request) throws JSONException {
        String word = request.get("search_key").trim().toLowerCase(TR);
        List<JSONObject> list = new ArrayList<>();
        JSONArray offers = allOffers();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject row = offerJson(offers.getJSONObject(i), "fal_id");
            String text = row == null ? "" : String.join(" ", row.optString("fal_adi"), row.optString("aciklama"),
                    row.optString("USERNAME"), row.optString("ust_name")).toLowerCase(TR);
            if (row != null && text.contains(word)) {
                list.add(row);
            }
        }
        Comparator<JSONObject> byRating = Comparator.comparingDouble(row -> -row.optDouble("yuzdelik", 0));
        String order = request.get("siralama");
        if (order.equals("vip")) {
            list.sort(Comparator.<JSONObject>comparingInt(row -> -row.optInt("uos_status")).thenComparing(byRating));
        } else if (order.equals("ucret")) {
            list.sort(Comparator.comparingDouble(row -> row.optDouble("ucret", 0)));
        } else if (order.equals("puan")) {
            list.sort(byRating);
        }
        return StubServer.result(page(list, request));
    }

    /** fal/ozel/kullanici-falci-fallar.php: the offers of one teller (users_id). */
    private JSONArray offersOfTeller(Store.User user, Request request) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray offers = allOffers();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject row = offers.getJSONObject(i).optString("falci_id").equals(request.get("users_id"))
                    ? offerJson(offers.getJSONObject(i), "ozelfal_id") : null;
            if (row != null) {
                result.put(row);
            }
        }
        return StubServer.result(result);
    }

    /** fal/ozel/falci-istekleri.php: the form of an offer, with the lists its choices use and the user's own details. */
    private JSONArray form(Store.User user, Request request) throws JSONException {
        JSONObject offer = offer(request.get("of_listesi_id"), request.get("falci_id"));
        JSONObject form = offer == null ? null : area.privateForm(offer.optString("form"));
        if (form == null) {
            return StubServer.error(FortuneArea.NOT_FOUND, "Özel fal bulunamadı.");
        }
        JSONObject lists = area.store.data("fortune_types");
        JSONObject sexes = lists.getJSONObject("cinsiyetler");
        JSONArray relations = new JSONArray();
        JSONArray names = lists.getJSONArray("iliski_durumlari");
        for (int i = 0; i < names.length(); i++) {
            relations.put(new JSONObject().put("iliski_adi", names.getString(i)));
        }
        JSONArray preferences = new JSONArray();
        names = lists.getJSONArray("cinsel_tercihler");
        for (int i = 0; i < names.length(); i++) {
            preferences.put(new JSONObject().put("tercih", names.getString(i)));
        }
        return StubServer.ok(new JSONObject()
                .put("fal_detayi", new JSONObject()
                        .put("fal_adi", form.optString("fal_adi"))
                        .put("ucret", offer.optString("ucret"))
                        .put("aciklama", form.optString("aciklama"))
                        .put("resim", area.url(form.optString("resim"))))
                .put("kategoriler", form.getJSONArray("kategoriler"))
                .put("cinsiyet", sexes)
                .put("iliski_durumu", relations)
                .put("cinsel_tercih", preferences)
                .put("kullanici_bilgileri", new JSONObject()
                        .put("FULLNAME", user.extra.optString("ad_soyad", ""))
                        .put("SEX", listNumber(user.gender, new JSONArray().put(sexes.optString("1")).put(sexes.optString("2"))))
                        .put("MedeniDurum", listNumber(user.relationship, lists.getJSONArray("iliski_durumlari")))
                        .put("BIRTHDAY", user.birthday)));
    }

    /** A 1-based list number given as a number or as a name of the list, 0 when unknown. */
    private static int listNumber(String value, JSONArray names) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            for (int i = 0; names != null && i < names.length(); i++) {
                if (names.optString(i).equalsIgnoreCase(String.valueOf(value).trim())) {
                    return i + 1;
                }
            }
            return 0;
        }
    }

    /** The answers sent as fal_bilgileri[0], fal_bilgileri[1]... (a list param), by index (the sira). */
    private static List<String> answers(Request request) {
        List<String> answers = new ArrayList<>();
        for (String name : request.params.keySet()) {
            Matcher indexed = Pattern.compile("fal_bilgileri\\[(\\d+)\\]").matcher(name);
            if (indexed.matches()) {
                int index = Integer.parseInt(indexed.group(1));
                while (answers.size() <= index) {
                    answers.add("");
                }
                answers.set(index, request.get(name));
            }
        }
        if (answers.isEmpty()) {
            answers.addAll(request.all("fal_bilgileri[]"));
            answers.addAll(request.all("fal_bilgileri"));
        }
        return answers;
    }

    private static String answer(List<String> answers, int sira) {
        String value = sira >= 0 && sira < answers.size() ? answers.get(sira).trim() : "";
        return value.equals("null") ? "" : value;
    }

    /** fal/ozel/gonder.php: sends the filled form of an offer with its photos (resimler[i]); 103 when credit is short. */
    private JSONArray send(Store.User user, Request request) throws JSONException {
        JSONObject offer = offer(request.get("of_listesi_id"), "");
        JSONObject form = offer == null ? null : area.privateForm(offer.optString("form"));
        JSONObject teller = offer == null ? null : area.store.teller(offer.optString("falci_id"));
        if (form == null || teller == null) {
            return StubServer.error(FortuneArea.NOT_FOUND, "Özel fal bulunamadı.");
        }
        List<String> answers = answers(request);
        List<byte[]> photos = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            if (file.getKey().startsWith("resimler") && file.getValue().length > 0) {
                photos.add(file.getValue());
            }
        }
        JSONArray groups = form.getJSONArray("kategoriler");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray rows = groups.getJSONObject(i).getJSONArray("falci_istek_listesi");
            for (int j = 0; j < rows.length(); j++) {
                JSONObject row = rows.getJSONObject(j);
                int sira = row.optInt("sira");
                boolean optional = (sira > 8 && sira < 17) || sira == 18;
                String tip = row.optString("tip");
                if (tip.equals("image") && photos.isEmpty()) {
                    return StubServer.error(FortuneArea.ERROR, "En az 1 fotoğraf yükleyin.");
                } else if (!optional && !tip.equals("image") && !tip.equals("card") && answer(answers, sira).isEmpty()) {
                    return StubServer.error(FortuneArea.ERROR, row.optString("baslik") + " boş bırakılamaz.");
                }
            }
        }
        int price = offer.optInt("ucret");
        if (!FortuneArea.charge(user, price)) {
            return StubServer.error(FortuneArea.PRIVATE, "Krediniz yetersiz.");
        }
        JSONObject record = area.newRecord(user, form.getString("id"), teller);
        record.put("fals_buy", price)
                .put("of_bilgiler", filled(record, groups, answers, photos))
                .put("mail_gelsin", "1".equals(request.get("fal_yorumu_mail_adresime_gelsin")))
                .put("sms_gelsin", "1".equals(request.get("fal_yorumlandi_bilgisi_sms_gelsin")));
        return StubServer.result(new JSONObject()
                .put("sonraki_kredi", FortuneArea.credit(user.credit))
                .put("fals_FID", record.optString("FID"))
                .put("fals_TRCID", record.optString("TRCID")));
    }

    /** The sent form by category id: {yorumla_baslik, bilgiler: [{baslik_falci, value}]}; photo and card rows hold arrays. */
    private JSONObject filled(JSONObject record, JSONArray groups, List<String> answers, List<byte[]> photos) throws JSONException {
        JSONObject filled = new JSONObject();
        JSONObject decks = area.store.data("fortune_types").getJSONObject("desteler");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray rows = group.getJSONArray("falci_istek_listesi");
            JSONArray items = new JSONArray();
            for (int j = 0; j < rows.length(); j++) {
                JSONObject row = rows.getJSONObject(j);
                Object value = answer(answers, row.optInt("sira"));
                if (row.optString("tip").equals("image")) {
                    JSONArray images = new JSONArray();
                    for (int k = 0; k < photos.size(); k++) {
                        images.put(new JSONObject().put("image_url",
                                area.store.saveFile("ozel-" + record.optString("FID") + "-" + k + ".jpg", photos.get(k))));
                    }
                    value = images;
                } else if (row.optString("tip").equals("card")) {
                    JSONArray deck = decks.getJSONArray(row.optString("deste", "tarot"));
                    value = area.cards(deck, Math.min(row.optInt("secilecek_kart_sayisi"), deck.length()), row.optString("deste", "tarot"), "title");
                } else if (group.optString("id").equals("3") && record.optString("mesaji").isEmpty()) {
                    record.put("mesaji", value);
                }
                items.put(new JSONObject().put("baslik_falci", row.optString("baslik")).put("value", value));
            }
            filled.put(group.getString("id"), new JSONObject().put("yorumla_baslik", group.optString("baslik")).put("bilgiler", items));
        }
        return filled;
    }

    /** fal/ozel-fal-resim-gonder.php: keeps one photo (ozel_fal_resmi) and answers its URL. */
    private JSONArray image(Store.User user, Request request) throws JSONException {
        byte[] photo = request.files.get("ozel_fal_resmi");
        if (photo == null || photo.length == 0) {
            return StubServer.error(FortuneArea.ERROR, "Fotoğraf alınamadı, lütfen tekrar deneyin.");
        }
        return StubServer.result(new JSONObject().put("image_url", area.store.saveFile("ozel-fal-" + user.id + ".jpg", photo)));
    }
}
