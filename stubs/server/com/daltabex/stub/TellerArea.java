// Part of the backend stand-in (see StubServer): the tellers (data/tellers.json) — their list and
// profile, the fortunes they offer, working hours, comments and fans — the user's blacklist, the bot
// tellers and the daily horoscope (data/horoscope.json). The walls are in TellerAreaWall and the
// live fortunes in TellerAreaLive.
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TellerArea {

    static final Locale TR = new Locale("tr", "TR");
    /** The price field of each fortune type in the teller rows WarlocksSelect/FalciDegistirFalcilar read. */
    private static final Map<String, String> PRICE_FIELDS = Map.of(
            "1", "kahve_fali_ucreti", "2", "tarot_fali_ucreti", "3", "sanal_fincan_fali_ucreti",
            "5", "el_fali_ucreti", "9", "iskambil_fali_ucreti", "10", "ruya_yorumu_ucreti",
            "11", "yildizname_ucreti", "13", "katina_fali_ucreti");

    final StubServer server;
    final Store store;
    /** Bot readings given: "user/robot/yyyyMMdd" -> reading. */
    private final Map<String, String> botReadings = new HashMap<>();

    private TellerArea(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        TellerArea area = new TellerArea(server);
        server.route("falci/liste.php", area::list);
        server.route("falci/detay.php", area::detail);
        server.route("falci/baktigi-fallar.php", area::fortunes);
        server.route("falci/yorumlari.php", area::comments);
        server.route("falci/aktif-calisma-saatleri.php", area::workingHours);
        server.route("falci/fal-bilgileri.php", area::fortuneInfo);
        server.route("falci/hayrani-mi.php", area::isFan);
        server.route("falci/hayrani-ol.php", area::becomeFan);
        server.route("falci/hayrani-sil.php", area::removeFan);
        server.route("falci/hayranlari-listele.php", area::fans);
        server.route("kullanici/karaliste.php", area::blacklist);
        server.route("kullanici/karaliste-ekle-kaldir.php", area::toggleBlacklist);
        server.route("falci/bot.php", area::bot);
        server.route("gunluk-burc/detay.php", area::horoscope);
        server.route("gunluk-burc/oy-ver.php", area::voteHoroscope);
        // The other side: a teller goes online or offline (falci_id, online=1|0).
        server.route("stub/falci/durum", area::setOnline);
        new TellerAreaWall(area).register(server);
        new TellerAreaLive(area).register(server);
    }

    // ---- teller list and profile ----

    private JSONArray list(Request request) throws JSONException {
        Store.User user = store.user(request);
        String query = request.get("aranan_kelime").trim().toLowerCase(TR);
        String type = request.get("fal_tipi");
        boolean fansOnly = request.get("hayran_olduklarim").equals("true");
        if (fansOnly && user == null) {
            return expired();
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject teller : tellers()) {
            if (!query.isEmpty() && !teller.optString("username").toLowerCase(TR).contains(query)
                    || !type.isEmpty() && offer(teller, type) == null
                    || fansOnly && !has(list(user, "hayran"), teller.optString("id"))) {
                continue;
            }
            rows.add(teller);
        }
        rows.sort(order(request.get("siralama"), type));
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = request.getInt("limit", 20) > 0 ? request.getInt("limit", 20) : 20;
        JSONArray result = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            result.put(row(rows.get(i), type));
        }
        return StubServer.ok(new JSONObject().put("result", result).put("limit", limit)
                .put("offset", offset).put("result_count", result.length()).put("total", rows.size()));
    }

    /** siralama: "" online first, "vip", "hayran_sayisi", "yuzdelik" (highest first), "ucret" (cheapest first). */
    private Comparator<JSONObject> order(String order, String type) {
        switch (order) {
            case "vip":
                return Comparator.comparingInt((JSONObject t) -> -t.optInt("vip"));
            case "hayran_sayisi":
                return Comparator.comparingInt(t -> -fanCount(t));
            case "yuzdelik":
                return Comparator.comparingInt(t -> -t.optInt("rating"));
            case "ucret":
                return Comparator.comparingInt(t -> offer(t, type) == null ? Integer.MAX_VALUE : offer(t, type).optInt("ucret"));
            default:
                return Comparator.comparingInt(t -> isOnline(t) ? 0 : 1);
        }
    }

    /** One teller row as TellerFeed, WarlocksFragment, WarlocksSelect and FalciDegistirFalcilar read it. */
    private JSONObject row(JSONObject teller, String type) throws JSONException {
        String id = teller.optString("id");
        JSONObject row = new JSONObject()
                .put("ID", id).put("uos_user_id", id)
                .put("USERNAME", teller.optString("username")).put("adi", teller.optString("username"))
                .put("avatar", avatarParts(tellerAvatar(teller)))
                .put("yuzdelik", teller.optInt("rating"))
                .put("ABOUT", teller.optString("about"))
                .put("hayran_sayisi", fanCount(teller))
                .put("baktigi_toplam_fal_sayisi", teller.optInt("baktigi_fal_sayisi") + answeredCount(id))
                .put("bekleyen_fal_sayisi", waitingCount(id))
                .put("fal_limitini_doldurdu_mu", limitReached(teller) ? "evet" : "hayır")
                .put("VIP", teller.optInt("vip"))
                .put("falci_statu", vipText(teller));
        status(teller, row);
        for (Map.Entry<String, String> field : PRICE_FIELDS.entrySet()) {
            JSONObject offer = offer(teller, field.getKey());
            row.put(field.getValue(), offer == null ? "0" : offer.optString("ucret"));
        }
        if (!type.isEmpty()) {
            row.put("secilen_falin_ucreti", offer(teller, type) == null ? "0" : offer(teller, type).optString("ucret"));
        }
        return row;
    }

    /** ust_id (CustomListAdapter's status colours: 1 green, 3 red, 5 grey), uos_status_text and renk. */
    private void status(JSONObject teller, JSONObject row) throws JSONException {
        if (!isOnline(teller)) {
            row.put("ust_id", 5).put("uos_status_text", "Çevrimdışı").put("renk", "#9E9E9E");
        } else if (limitReached(teller)) {
            row.put("ust_id", 3).put("uos_status_text", "Limit Doldu").put("renk", "#E53935");
        } else {
            row.put("ust_id", 1).put("uos_status_text", "Çevrimiçi").put("renk", "#43A047");
        }
    }

    private JSONArray detail(Request request) throws JSONException {
        JSONObject teller = store.teller(request.get("users_id"));
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        Store.User user = store.user(request);
        String id = teller.optString("id");
        JSONObject row = row(teller, "");
        row.put("avatar", avatarFull(tellerAvatar(teller)))
                .put("karalistede_mi", user != null && has(list(user, "karaliste"), id) ? "evet" : "hayır")
                .put("hayran_mi", user != null && has(list(user, "hayran"), id) ? "evet" : "hayır");
        JSONArray offers = new JSONArray();
        for (String type : teller.optJSONObject("fallar").keySet()) {
            JSONObject offer = offer(teller, type);
            offers.put(new JSONObject().put("faltype", type).put("resim", typeImage(type))
                    .put("faladi", offer.optString("fal_adi")).put("ucret", price(offer)));
        }
        row.put("fallar", offers);
        return StubServer.result(new JSONArray().put(row));
    }

    /** The fortunes a teller offers, grouped as FortunesFragment reads them. */
    private JSONArray fortunes(Request request) throws JSONException {
        JSONObject teller = store.teller(request.get("falci_id"));
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        JSONArray standard = new JSONArray();
        JSONArray live = new JSONArray();
        for (String type : teller.optJSONObject("fallar").keySet()) {
            JSONObject offer = offer(teller, type);
            JSONObject item = new JSONObject().put("fal_tipi", type).put("fal_resim", typeImage(type))
                    .put("fal_adi", offer.optString("fal_adi")).put("fal_mesaji", offer.optString("fal_mesaji"))
                    .put("fal_ucreti", price(offer));
            (TellerAreaLive.isLiveType(type) ? live : standard).put(item);
        }
        JSONObject groups = new JSONObject().put("daltabex", standard).put("ozel", privateOffers(teller)).put("canli", live);
        return StubServer.result(new JSONObject().put("falci_fallar", groups));
    }

    /** The teller's comments: those of the data file, then those users left on its fortunes. */
    private JSONArray comments(Request request) throws JSONException {
        JSONObject teller = store.teller(request.get("users_id"));
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        List<JSONObject> all = new ArrayList<>();
        JSONArray given = teller.optJSONArray("yorumlar");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject comment = given.optJSONObject(i);
            long when = System.currentTimeMillis() - comment.optLong("gun_once") * 86_400_000L;
            all.add(new JSONObject().put("AVATAR", defaultAvatar()).put("users_username", comment.optString("username"))
                    .put("COMMENT", comment.optString("text")).put("REQDATE", date(when)).put("COMID", Long.parseLong(teller.optString("id")) * 1000 + i)
                    .put("re_emoji", "").put("zaman", when));
        }
        for (JSONObject fortune : store.fortunes.values()) {
            all.addAll(fortuneComments(fortune, teller.optString("id")));
        }
        all.sort(Comparator.comparingLong(c -> -c.optLong("zaman")));
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = request.getInt("limit", 20) > 0 ? request.getInt("limit", 20) : 20;
        JSONArray result = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            all.get(i).remove("zaman");
            result.put(all.get(i));
        }
        return StubServer.ok(new JSONObject().put("result", result).put("total", all.size()));
    }

    /** The teller's private fortune offers (data/private_fortunes.json), fal_tipi being the offer id. */
    private JSONArray privateOffers(JSONObject teller) throws JSONException {
        JSONObject data = store.data("private_fortunes");
        JSONArray offers = data.optJSONArray("teklifler");
        JSONArray forms = data.optJSONArray("formlar");
        JSONArray result = new JSONArray();
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject offer = offers.optJSONObject(i);
            for (int j = 0; forms != null && j < forms.length(); j++) {
                JSONObject form = forms.optJSONObject(j);
                if (offer.optString("falci_id").equals(teller.optString("id")) && form.optString("id").equals(offer.optString("form"))) {
                    result.put(new JSONObject().put("fal_tipi", offer.optString("id"))
                            .put("fal_resim", server.baseUrl() + form.optString("resim")).put("fal_adi", form.optString("fal_adi"))
                            .put("fal_aciklama", form.optString("aciklama")).put("fal_ucreti", offer.optInt("ucret") + " Kredi"));
                }
            }
        }
        return result;
    }

    /** The public comments users left on the teller's fortunes (FortuneArea's "yorumlar"), in the CommentsFragment shape. */
    private List<JSONObject> fortuneComments(JSONObject fortune, String tellerId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray comments = fortune.optJSONArray("yorumlar");
        if (!tellerId.equals(fortune.optString("FALCID")) || fortune.optBoolean("silindi") || comments == null) {
            return found;
        }
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.optJSONObject(i);
            if (comment.optInt("goster", 1) != 1) {
                continue;
            }
            Store.User author = userById(comment.optString("ID"));
            long when = comment.optLong("zaman") * 1000;
            found.add(new JSONObject().put("AVATAR", author == null ? defaultAvatar() : userAvatar(author))
                    .put("users_username", comment.optString("USERNAME")).put("COMMENT", comment.optString("COMMENT"))
                    .put("REQDATE", date(when)).put("COMID", comment.optLong("COMID")).put("re_emoji", comment.optString("re_emoji"))
                    .put("zaman", when));
        }
        return found;
    }

    /** "day_hour" tags (day 0 = Monday, hours two digits) as WorkingHoursFragment looks them up. */
    private JSONArray workingHours(Request request) throws JSONException {
        JSONObject teller = store.teller(request.get("falci_id"));
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        List<String> tags = new ArrayList<>();
        JSONArray hours = teller.optJSONArray("calisma_saatleri");
        for (int i = 0; hours != null && i < hours.length(); i++) {
            JSONObject span = hours.optJSONObject(i);
            for (int hour = span.optInt("baslangic"); hour < span.optInt("bitis") && hour < 24; hour++) {
                tags.add(span.optInt("gun") + "_" + (hour < 10 ? "0" : "") + hour);
            }
        }
        return StubServer.result(new JSONObject().put("aktif_saatler", String.join(",", tags)));
    }

    /** result.fallar[type].fal_mesaji: the teller's note for each fortune type it offers. */
    private JSONArray fortuneInfo(Request request) throws JSONException {
        JSONObject teller = store.teller(request.get("falci_id"));
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        if (offer(teller, request.get("fal_id")) == null) {
            return StubServer.error(2, "Falcı bu fal türüne bakmıyor.");
        }
        JSONObject offers = new JSONObject();
        for (String type : teller.optJSONObject("fallar").keySet()) {
            JSONObject offer = offer(teller, type);
            offers.put(type, new JSONObject().put("fal_adi", offer.optString("fal_adi"))
                    .put("fal_mesaji", offer.optString("fal_mesaji")).put("fal_ucreti", offer.optString("ucret")));
        }
        return StubServer.result(new JSONObject().put("falci_id", teller.optString("id")).put("fallar", offers));
    }

    // ---- fans ----

    private JSONArray isFan(Request request) throws JSONException {
        Store.User user = store.user(request);
        JSONObject teller = store.teller(request.get("falci_id"));
        if (user == null) {
            return expired();
        }
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        boolean fan = has(list(user, "hayran"), teller.optString("id"));
        return StubServer.result(new JSONObject().put("hayran_mi", fan ? "evet" : "hayır").put("hayran_sayisi", fanCount(teller)));
    }

    private JSONArray becomeFan(Request request) throws JSONException {
        Store.User user = store.user(request);
        JSONObject teller = store.teller(request.get("falci_id"));
        if (user == null) {
            return expired();
        }
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        JSONArray fans = list(user, "hayran");
        if (has(fans, teller.optString("id"))) {
            return StubServer.error(2, "Zaten bu falcının hayranısınız.");
        }
        fans.put(teller.optString("id"));
        return StubServer.reply(0, "Falcının hayranı oldunuz.",
                new JSONObject().put("result", new JSONObject().put("hayran_sayisi", fanCount(teller))));
    }

    private JSONArray removeFan(Request request) throws JSONException {
        Store.User user = store.user(request);
        JSONObject teller = store.teller(request.get("falci_id"));
        if (user == null) {
            return expired();
        }
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        if (!remove(list(user, "hayran"), teller.optString("id"))) {
            return StubServer.error(2, "Bu falcının hayranı değilsiniz.");
        }
        return StubServer.reply(0, "Hayranlıktan çıktınız.",
                new JSONObject().put("result", new JSONObject().put("hayran_sayisi", fanCount(teller))));
    }

    /** The users who are fans of a teller (the data file's count holds fans made elsewhere). */
    private JSONArray fans(Request request) throws JSONException {
        JSONObject teller = store.teller(request.get("falci_id"));
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        List<Store.User> fans = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (has(list(user, "hayran"), teller.optString("id"))) {
                fans.add(user);
            }
        }
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = request.getInt("limit", 20) > 0 ? request.getInt("limit", 20) : 20;
        JSONArray result = new JSONArray();
        for (int i = offset; i < fans.size() && i < offset + limit; i++) {
            Store.User fan = fans.get(i);
            result.put(new JSONObject().put("ID", String.valueOf(fan.id)).put("USERNAME", fan.username)
                    .put("avatar", avatarParts(userAvatar(fan))));
        }
        return StubServer.ok(new JSONObject().put("result", result).put("hayran_sayisi", fanCount(teller)));
    }

    // ---- blacklist ----

    private JSONArray blacklist(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return expired();
        }
        JSONArray blocked = list(user, "karaliste");
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = request.getInt("limit", 20) > 0 ? request.getInt("limit", 20) : 20;
        JSONArray result = new JSONArray();
        for (int i = offset; i < blocked.length() && i < offset + limit; i++) {
            String id = blocked.optString(i);
            JSONObject teller = store.teller(id);
            Store.User other = teller == null ? userById(id) : null;
            String name = teller != null ? teller.optString("username") : other != null ? other.username : "";
            String avatar = teller != null ? tellerAvatar(teller) : other != null ? userAvatar(other) : defaultAvatar();
            result.put(new JSONObject().put("falcid", id).put("USERNAME", name).put("avatar", avatarParts(avatar)));
        }
        return StubServer.ok(new JSONObject().put("result", result).put("total", blocked.length()));
    }

    /** Blocks a teller or user, or unblocks one already blocked. */
    private JSONArray toggleBlacklist(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return expired();
        }
        String id = request.get("karaliste_users_id");
        if (store.teller(id) == null && userById(id) == null) {
            return StubServer.error(1, "Kullanıcı bulunamadı.");
        }
        if (id.equals(String.valueOf(user.id))) {
            return StubServer.error(2, "Kendinizi kara listeye ekleyemezsiniz.");
        }
        JSONArray blocked = list(user, "karaliste");
        if (remove(blocked, id)) {
            return StubServer.reply(0, "Kara listeden çıkarıldı.", new JSONObject().put("result", new JSONObject().put("karalistede_mi", "hayır")));
        }
        blocked.put(id);
        return StubServer.reply(0, "Kara listeye eklendi.", new JSONObject().put("result", new JSONObject().put("karalistede_mi", "evet")));
    }

    // ---- bot tellers ----

    /** Today's reading of a bot (robot_id 1, 2 or 4); one a day per user and bot. */
    private JSONArray bot(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return expired();
        }
        JSONObject bot = null;
        JSONArray bots = store.data("tellers").optJSONArray("botlar");
        for (int i = 0; bots != null && i < bots.length(); i++) {
            if (bots.optJSONObject(i).optString("robot_id").equals(request.get("robot_id"))) {
                bot = bots.optJSONObject(i);
            }
        }
        if (bot == null) {
            return StubServer.error(1, "Falcı bot bulunamadı.");
        }
        String day = new SimpleDateFormat("yyyyMMdd", TR).format(new Date());
        String key = user.id + "/" + bot.optString("robot_id") + "/" + day;
        if (botReadings.containsKey(key)) {
            return StubServer.error(2, "Bugün daha önce fal baktırmışsınız.");
        }
        int seed = Math.abs(key.hashCode());
        StringBuilder reading = new StringBuilder("Merhaba <b>" + user.username + "</b>, ben " + bot.optString("ad") + ".<br>");
        for (String part : new String[]{"acilis", "ask", "para", "kapanis"}) {
            JSONArray texts = bot.optJSONArray(part);
            reading.append(texts.optString(seed % texts.length())).append("<br>");
            seed /= texts.length();
        }
        botReadings.put(key, reading.toString());
        return StubServer.result(new JSONObject().put("yorum", reading.toString()).put("robot_id", bot.optString("robot_id")));
    }

    // ---- daily horoscope ----

    /** Today's comment for the user's sign (from the birthday), with the user's vote on it. */
    private JSONArray horoscope(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return expired();
        }
        JSONObject sign = sign(user.birthday);
        if (sign == null) {
            return StubServer.error(1, "Burç yorumu için profilinize doğum tarihinizi ekleyin.");
        }
        Date today = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", TR).format(today);
        JSONArray texts = sign.optJSONArray("yorumlar");
        int dayOfYear = Integer.parseInt(new SimpleDateFormat("D", TR).format(today));
        String id = day + "-" + sign.optInt("no");
        JSONObject comment = new JSONObject().put("id", id).put("burc_adi", sign.optString("burc_adi"))
                .put("tarih", new SimpleDateFormat("yyyy-MM-dd", TR).format(today))
                .put("yorum", texts.optString(dayOfYear % texts.length()));
        JSONObject votes = user.extra.optJSONObject("burc_oylari");
        String vote = votes == null ? "0" : String.valueOf(votes.optInt(id, 0));
        return StubServer.ok(new JSONObject().put("result", new JSONObject().put("result", comment)).put("oy", vote));
    }

    private JSONArray voteHoroscope(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return expired();
        }
        String id = request.get("burclar_gunluk_kayitlar_id");
        int vote;
        try {
            vote = Math.round(Float.parseFloat(request.get("oy")));
        } catch (NumberFormatException e) {
            vote = 0;
        }
        if (vote < 1 || vote > 5 || !id.matches("\\d{8}-\\d{1,2}")) {
            return StubServer.error(1, "Geçersiz oy.");
        }
        if (!user.extra.has("burc_oylari")) {
            user.extra.put("burc_oylari", new JSONObject());
        }
        JSONObject votes = user.extra.getJSONObject("burc_oylari");
        if (votes.has(id)) {
            return StubServer.error(2, "Bu yoruma daha önce oy verdiniz.");
        }
        votes.put(id, vote);
        return StubServer.reply(0, "Oy verdiğiniz için teşekkür ederiz.", new JSONObject().put("result", new JSONObject().put("oy", vote)));
    }

    /** The sign of a birthday written yyyy-MM-dd (or dd.MM.yyyy / dd/MM/yyyy), or null. */
    private JSONObject sign(String birthday) {
        String[] parts = birthday.trim().split("\\D+");
        if (parts.length != 3) {
            return null;
        }
        int month;
        int day;
        try {
            boolean yearFirst = parts[0].length() == 4;
            month = Integer.parseInt(parts[1]);
            day = Integer.parseInt(yearFirst ? parts[2] : parts[0]);
        } catch (NumberFormatException e) {
            return null;
        }
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return null;
        }
        int date = month * 100 + day;
        JSONArray signs = store.data("horoscope").optJSONArray("burclar");
        JSONObject found = null;
        int best = -1;
        JSONObject latest = null;
        int latestStart = -1;
        for (int i = 0; i < signs.length(); i++) {
            JSONObject sign = signs.optJSONObject(i);
            String[] start = sign.optString("baslangic").split("-");
            int from = Integer.parseInt(start[0]) * 100 + Integer.parseInt(start[1]);
            if (from <= date && from > best) {
                best = from;
                found = sign;
            }
            if (from > latestStart) {
                latestStart = from;
                latest = sign;
            }
        }
        // Before the first start date of the year (1 January - 19 January) it is the sign that began in December.
        return found != null ? found : latest;
    }

    // ---- the other side ----

    private JSONArray setOnline(Request request) throws JSONException {
        JSONObject teller = store.teller(request.get("falci_id"));
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        // Kept on the teller's data record itself, so every area sees the same state.
        teller.put("online", request.get("online").equals("1"));
        return StubServer.result(new JSONObject().put("falci_id", teller.optString("id")).put("online", isOnline(teller)));
    }

    // ---- shared by the teller area files ----

    static JSONArray expired() {
        return StubServer.error(41, "Oturumunuzun süresi doldu. Lütfen tekrar giriş yapın.");
    }

    List<JSONObject> tellers() {
        List<JSONObject> tellers = new ArrayList<>();
        JSONArray all = store.data("tellers").optJSONArray("tellers");
        for (int i = 0; all != null && i < all.length(); i++) {
            tellers.add(all.optJSONObject(i));
        }
        return tellers;
    }

    /** The teller's offer of one fortune type ({fal_adi, ucret, fal_mesaji}), or null. */
    static JSONObject offer(JSONObject teller, String type) {
        JSONObject offers = teller.optJSONObject("fallar");
        return offers == null ? null : offers.optJSONObject(type);
    }

    private static String price(JSONObject offer) {
        return offer.optInt("ucret") == 0 ? "Ücretsiz" : offer.optInt("ucret") + " Kredi";
    }

    boolean isOnline(JSONObject teller) {
        return teller.optBoolean("online");
    }

    private boolean limitReached(JSONObject teller) {
        return teller.optInt("gunluk_limit") > 0 && waitingCount(teller.optString("id")) >= teller.optInt("gunluk_limit");
    }

    private static String vipText(JSONObject teller) {
        return teller.optInt("vip") == 2 ? "VIP+" : teller.optInt("vip") == 1 ? "VIP" : "Normal";
    }

    private int fanCount(JSONObject teller) {
        int count = teller.optInt("hayran_sayisi");
        for (Store.User user : store.users.values()) {
            if (has(list(user, "hayran"), teller.optString("id"))) {
                count++;
            }
        }
        return count;
    }

    /** Fortunes sent to the teller and not yet answered (STATUS 0; FortuneArea's record keys). */
    private int waitingCount(String tellerId) {
        return countOf(tellerId, 0);
    }

    private int answeredCount(String tellerId) {
        return countOf(tellerId, 1);
    }

    private int countOf(String tellerId, int status) {
        int count = 0;
        for (JSONObject fortune : store.fortunes.values()) {
            if (tellerId.equals(fortune.optString("FALCID")) && fortune.optInt("STATUS", -2) == status
                    && !fortune.optBoolean("taslak") && !fortune.optBoolean("silindi")) {
                count++;
            }
        }
        return count;
    }

    /** A JSONArray of ids kept in the user's extra under key, made on first use. */
    static JSONArray list(Store.User user, String key) {
        JSONArray ids = user.extra.optJSONArray(key);
        if (ids == null) {
            ids = new JSONArray();
            try {
                user.extra.put(key, ids);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return ids;
    }

    static boolean has(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    static boolean remove(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                ids.remove(i);
                return true;
            }
        }
        return false;
    }

    Store.User userById(String id) {
        try {
            return store.users.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String tellerAvatar(JSONObject teller) {
        return server.baseUrl() + teller.optString("avatar");
    }

    String userAvatar(Store.User user) {
        return user.avatar.isEmpty() ? defaultAvatar() : user.avatar;
    }

    String defaultAvatar() {
        return server.baseUrl() + "resim/avatar/varsayilan.png";
    }

    /** The type's icon of data/fortune_types.json. */
    private String typeImage(String type) {
        JSONArray types = store.data("fortune_types").optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.optJSONObject(i).optString("faltype").equals(type)) {
                return server.baseUrl() + types.optJSONObject(i).optString("resim");
            }
        }
        return server.baseUrl() + "ikonlar/fal.png";
    }

    /** avatar as TellerFeed and BlacklistActivity join it: imageurl + "/" + buyuk (or 50x50). */
    static JSONObject avatarParts(String url) throws JSONException {
        int slash = url.lastIndexOf('/');
        return new JSONObject().put("imageurl", url.substring(0, slash)).put("buyuk", url.substring(slash + 1))
                .put("50x50", url.substring(slash + 1));
    }

    /** avatar as the profile and the walls read it: buyuk (or 50x50) is the whole URL. */
    static JSONObject avatarFull(String url) throws JSONException {
        int slash = url.lastIndexOf('/');
        return new JSONObject().put("imageurl", url.substring(0, slash)).put("buyuk", url).put("50x50", url);
    }

    static String date(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", TR).format(new Date(millis));
    }

    /** "az önce", "5 dakika önce", "3 saat önce", "2 gün önce". */
    static String pretty(long millis) {
        long minutes = (System.currentTimeMillis() - millis) / 60_000L;
        if (minutes < 1) {
            return "az önce";
        } else if (minutes < 60) {
            return minutes + " dakika önce";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + " saat önce";
        }
        return minutes / (24 * 60) + " gün önce";
    }
}
