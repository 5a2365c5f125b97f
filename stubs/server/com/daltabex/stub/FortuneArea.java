// Part of the backend stand-in (see StubServer): fortunes. Registers the fortune script paths
// (FortuneAreaSend: types, promotions and sending; FortuneAreaReading: the user's fortunes as the
// screens read them; FortuneAreaActions: what the user does with them; FortuneAreaPrivate: private
// fortunes; FortuneAreaOtherSide: "stub/" paths that play the teller's part) and holds the helpers
// they share.
//
// Every fortune is a record in Store.fortunes under its FID. Keys this area reads (the live-fortune
// code may add records with the same keys): FID, TRCID, users_id (int), FTYPE, FALCID (teller id),
// falci_username, fals_buy (credit paid, int), STATUS (int: 0 waiting, 1 interpreted, 9 returned
// by the teller, -1 cancelled by the user, 5 timed out), DTM, gonderim (epoch seconds), kuyruk
// (queue order), mesaji, YDATE, YORUM, ses_url, ULIKE (int), sartli_fal (int: 0 none, 1 offered,
// 2 accepted, 3 refused), byorumlasin (int pool flag), tekrar (String "evet"/"hayır"),
// fal_resimleri [{image_src, image_handler_id}], yorum_resimleri [urls], mesajlar, yorumlar,
// ek_soru, ek_soru_promo, taslak (photo send not finished), silindi (deleted by the user), canli (a
// live fortune: left out of the user's fortune list, which the live screens don't open). Missing
// keys read as empty.
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

final class FortuneArea {

    static final int ERROR = 100;
    static final int NOT_FOUND = 102;
    static final int PRIVATE = 103;
    static final int NOT_ALLOWED = 104;
    static final int NO_CREDIT = 105;
    static final int NO_TELLER = 106;
    static final int SESSION = 41;

    static final String WAITING_TEXT = "Yorum bekliyor";

    final StubServer server;
    final Store store;
    private final Random random = new Random();

    private FortuneArea(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        FortuneArea area = new FortuneArea(server);
        FortuneAreaSend.register(server, area);
        FortuneAreaReading.register(server, area);
        FortuneAreaActions.register(server, area);
        FortuneAreaPrivate.register(server, area);
        FortuneAreaOtherSide.register(server, area);
    }

    // ---- routes ----

    /** A handler for a logged-in user. */
    interface UserAction {
        JSONArray run(Store.User user, Request request) throws Exception;
    }

    /** A handler for one of the user's fortunes. */
    interface FortuneAction {
        JSONArray run(Store.User user, JSONObject record, Request request) throws Exception;
    }

    /** Answers 41 when the session key names no session. */
    StubServer.Route user(UserAction action) {
        return request -> {
            Store.User user = store.user(request);
            return user == null ? sessionExpired() : action.run(user, request);
        };
    }

    /** Also finds the user's fortune named by the given parameter (FID or TRCID). */
    StubServer.Route fortune(String param, FortuneAction action) {
        return user((user, request) -> {
            JSONObject record = find(user, request.get(param));
            return record == null ? notFound() : action.run(user, record, request);
        });
    }

    // ---- replies ----

    static JSONArray sessionExpired() {
        return StubServer.error(SESSION, "Oturumunuzun süresi doldu, lütfen tekrar giriş yapın.");
    }

    static JSONArray notFound() {
        return StubServer.error(NOT_FOUND, "Fal bulunamadı.");
    }

    static JSONArray noCredit() {
        return StubServer.error(NO_CREDIT, "Krediniz yetersiz.");
    }

    /** A reply whose element 1 is an array, as the callers reading getJSONArray(1) expect. */
    static JSONArray arrayReply(JSONArray items) throws JSONException {
        return new JSONArray().put(new JSONObject().put("errno", 0).put("error", "")).put(items);
    }

    // ---- data files ----

    /** A fortune type of data/fortune_types.json, or null. */
    JSONObject type(String ftype) {
        JSONArray types = store.data("fortune_types").optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.optJSONObject(i).optString("faltype").equals(ftype)) {
                return types.optJSONObject(i);
            }
        }
        return null;
    }

    /** A private fortune form of data/private_fortunes.json, or null. */
    JSONObject privateForm(String id) {
        return byId(store.data("private_fortunes").optJSONArray("formlar"), "id", id);
    }

    static JSONObject byId(JSONArray items, String key, String value) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString(key).equals(value)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    String typeName(String ftype) {
        JSONObject type = type(ftype);
        if (type != null) {
            return type.optString("faladi");
        }
        JSONObject form = privateForm(ftype);
        return form != null ? form.optString("fal_adi") : "Fal";
    }

    static boolean isPrivate(String ftype) {
        try {
            return Integer.parseInt(ftype) > 99;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static boolean isPromo(String ftype) {
        return "8".equals(ftype) || "4".equals(ftype);
    }

    JSONArray tellers() {
        return store.data("tellers").optJSONArray("tellers");
    }

    JSONObject tellerByName(String username) {
        JSONArray tellers = tellers();
        for (int i = 0; tellers != null && i < tellers.length(); i++) {
            if (tellers.optJSONObject(i).optString("username").equalsIgnoreCase(username.trim())) {
                return tellers.optJSONObject(i);
            }
        }
        return null;
    }

    /** The first teller who reads the given type, preferring those online. */
    JSONObject tellerFor(String ftype) {
        JSONArray tellers = tellers();
        JSONObject any = null;
        for (int i = 0; tellers != null && i < tellers.length(); i++) {
            JSONObject teller = tellers.optJSONObject(i);
            JSONObject fallar = teller.optJSONObject("fallar");
            if (fallar != null && fallar.has(ftype)) {
                if (teller.optBoolean("online")) {
                    return teller;
                }
                any = any == null ? teller : any;
            }
        }
        return any;
    }

    /** The teller's own price for the type, else the type's price. */
    int price(String ftype, JSONObject teller) {
        JSONObject own = teller == null || teller.optJSONObject("fallar") == null ? null
                : teller.optJSONObject("fallar").optJSONObject(ftype);
        if (own != null && own.has("ucret")) {
            return own.optInt("ucret");
        }
        JSONObject type = type(ftype);
        return type == null ? 0 : type.optInt("ucret");
    }

    /** An absolute URL for a path kept relative in the data files. */
    String url(String path) {
        return path.startsWith("http") ? path : server.baseUrl() + path;
    }

    String avatar(JSONObject teller) {
        return teller == null ? "" : url(teller.optString("avatar"));
    }

    // ---- users, credit, time ----

    static String credit(double credit) {
        return credit == Math.rint(credit) ? String.valueOf((long) credit) : String.valueOf(credit);
    }

    /** Takes amount from the user's credit; false (nothing taken) when it is not enough. */
    static boolean charge(Store.User user, int amount) {
        if (user.credit < amount) {
            return false;
        }
        user.credit -= amount;
        return true;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    static String prettyDate(long seconds) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(seconds * 1000));
    }

    static String ago(long seconds) {
        long passed = Math.max(0, now() - seconds);
        if (passed < 60) {
            return "az önce";
        } else if (passed < 3600) {
            return passed / 60 + " dakika önce";
        } else if (passed < 86400) {
            return passed / 3600 + " saat önce";
        }
        return passed / 86400 + " gün önce";
    }

    // ---- fortune records ----

    /** The user's fortune named by its FID or its TRCID (callers send either), or null. */
    JSONObject find(Store.User user, String key) {
        JSONObject record = find(key);
        return record == null || record.optInt("users_id") != user.id || record.optBoolean("silindi") ? null : record;
    }

    /** Any fortune named by its FID or its TRCID, or null. */
    JSONObject find(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        JSONObject record = store.fortunes.get(key);
        if (record != null) {
            return record;
        }
        for (JSONObject each : store.fortunes.values()) {
            if (key.equals(each.optString("TRCID"))) {
                return each;
            }
        }
        return null;
    }

    /** The user's fortunes that show in their lists, newest first. */
    List<JSONObject> fortunesOf(Store.User user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : store.fortunes.values()) {
            if (record.optInt("users_id") == user.id && !record.optBoolean("silindi")
                    && !record.optBoolean("taslak") && !record.optBoolean("canli")) {
                list.add(record);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** A new record for the user's fortune of the given type to the teller (not yet sent). */
    JSONObject newRecord(Store.User user, String ftype, JSONObject teller) throws JSONException {
        String fid = String.valueOf(store.nextId());
        JSONObject record = new JSONObject()
                .put("FID", fid)
                .put("TRCID", (isPrivate(ftype) ? "FOF-" : "FAL-") + fid)
                .put("users_id", user.id)
                .put("FTYPE", ftype)
                .put("FALCID", teller.optString("id"))
                .put("falci_username", teller.optString("username"))
                .put("fals_buy", 0)
                .put("STATUS", 0)
                .put("mesaji", "")
                .put("YDATE", "")
                .put("YORUM", "")
                .put("ses_url", "")
                .put("ULIKE", 0)
                .put("sartli_fal", 0)
                .put("byorumlasin", 0)
                .put("tekrar", "evet")
                .put("fal_resimleri", new JSONArray())
                .put("yorum_resimleri", new JSONArray())
                .put("mesajlar", new JSONArray())
                .put("yorumlar", new JSONArray())
                .put("ek_soru", new JSONArray())
                .put("ek_soru_promo", new JSONArray());
        stamp(record);
        store.fortunes.put(fid, record);
        return record;
    }

    /** Marks the record as sent now. */
    static void stamp(JSONObject record) throws JSONException {
        long now = now();
        record.put("gonderim", now).put("DTM", date(now)).put("kuyruk", System.nanoTime());
    }

    /** Puts the teller on the record (a new send or a change of teller). */
    static void assign(JSONObject record, JSONObject teller) throws JSONException {
        record.put("FALCID", teller.optString("id")).put("falci_username", teller.optString("username"));
    }

    String statusText(JSONObject record) {
        switch (record.optInt("STATUS")) {
            case 0:
                return WAITING_TEXT;
            case 1:
                return "Yorumlanmış";
            case 9:
                return "İade edildi";
            case -1:
                return "İptal edildi";
            case 5:
                return "Zaman aşımı";
            default:
                return record.optString("fal_statu_text", "Bilinmiyor");
        }
    }

    /** The fortune's place among the teller's waiting fortunes (1 = next), 0 when not waiting. */
    int queue(JSONObject record) {
        if (record.optInt("STATUS") != 0) {
            return 0;
        }
        int place = 1;
        for (JSONObject other : store.fortunes.values()) {
            if (other != record && other.optInt("STATUS") == 0 && !other.optBoolean("taslak")
                    && !other.optBoolean("silindi")
                    && other.optString("FALCID").equals(record.optString("FALCID"))
                    && other.optLong("kuyruk") < record.optLong("kuyruk")) {
                place++;
            }
        }
        return place;
    }

    JSONObject tellerOf(JSONObject record) {
        return store.teller(record.optString("FALCID"));
    }

    /** The teller as the detail screens read it: {USERNAME, avatar}. */
    JSONObject tellerJson(JSONObject record) throws JSONException {
        return new JSONObject()
                .put("USERNAME", record.optString("falci_username"))
                .put("avatar", avatar(tellerOf(record)));
    }

    /** The record's array under key, made empty when the record has none. */
    static JSONArray list(JSONObject record, String key) throws JSONException {
        JSONArray list = record.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            record.put(key, list);
        }
        return list;
    }

    /** Teller messages the user has not read yet. */
    static int unreadMessages(JSONObject record) {
        int count = 0;
        JSONArray messages = record.optJSONArray("mesajlar");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message.optBoolean("falcidan") && !message.optBoolean("okundu")) {
                count++;
            }
        }
        return count;
    }

    // ---- what the other side draws for card and cup fortunes ----

    /** Draws the type's cards into the record (tarot, iskambil, katina, sanal fincan). */
    void drawFor(JSONObject record, JSONObject type) throws JSONException {
        String deck = type.optString("deste");
        int count = type.optInt("kart");
        JSONObject decks = store.data("fortune_types").optJSONObject("desteler");
        if (deck.equals("tarot")) {
            record.put("tarot_kartlari", cards(decks.optJSONArray("tarot"), count, "tarot", "title"));
        } else if (deck.equals("katina")) {
            JSONArray cards = cards(decks.optJSONArray("katina"), count, "katina", "title");
            JSONArray element = cards(decks.optJSONArray("element"), 1, "element", "title");
            cards.put(element.getJSONObject(0));
            record.put("katina_kartlari_array", cards);
        } else if (deck.equals("iskambil")) {
            JSONArray names = new JSONArray();
            JSONArray colours = decks.optJSONArray("iskambil_renk");
            JSONArray values = decks.optJSONArray("iskambil_deger");
            for (int i = 0; i < colours.length(); i++) {
                for (int j = 0; j < values.length(); j++) {
                    names.put(colours.getString(i) + " " + values.getString(j));
                }
            }
            record.put("iskambil_kartlari", cards(names, count, "iskambil", "kart_no"));
        } else if (deck.equals("sanal_fincan")) {
            JSONArray words = cards(decks.optJSONArray("sanal_fincan"), count, "sanal_fincan", "title");
            StringBuilder text = new StringBuilder("Fincanınızda çıkan şekiller: ");
            for (int i = 0; i < words.length(); i++) {
                text.append(i == 0 ? "" : ", ").append(words.getJSONObject(i).getString("title"));
            }
            record.put("sanal_fincan_kelimeleri_text", text.toString());
        }
    }

    /** count different cards of the deck, each {nameKey: name, numarasi, yon, deste_tipi, resim}. */
    JSONArray cards(JSONArray deck, int count, String deckName, String nameKey) throws JSONException {
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < deck.length(); i++) {
            left.add(i);
        }
        JSONArray drawn = new JSONArray();
        for (int i = 0; i < count && !left.isEmpty(); i++) {
            int index = left.remove(random.nextInt(left.size()));
            drawn.put(new JSONObject()
                    .put(nameKey, deck.getString(index))
                    .put("numarasi", String.valueOf(index + 1))
                    .put("yon", random.nextBoolean() ? "Düz" : "Ters")
                    .put("deste_tipi", deckName)
                    .put("resim", url("kartlar/" + deckName + "/" + (index + 1) + ".png")));
        }
        return drawn;
    }
}
