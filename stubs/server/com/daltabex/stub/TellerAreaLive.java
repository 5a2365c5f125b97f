// Part of the backend stand-in (see StubServer): live fortunes (types 25 coffee, 26 tarot, 27 chat,
// and coffee "1" when started from a teller list) with a teller. Starting one takes the teller's
// price from the user's credit and keeps the fortune in Store.fortunes with FortuneArea's record
// keys (STATUS 0 while it runs, "canli" true), so the fortune detail can show it afterwards; the
// chat itself runs in the app's Firestore stand-in. Finishing marks it interpreted (1), or, when
// the teller never answered, returns it with the credit (9); cancelling gives the credit back (-1).
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class TellerAreaLive {

    private final TellerArea area;
    private final Store store;

    TellerAreaLive(TellerArea area) {
        this.area = area;
        this.store = area.store;
    }

    static boolean isLiveType(String type) {
        return type.equals("25") || type.equals("26") || type.equals("27");
    }

    /** The types a live session starts with: the live ones, and coffee ("1"), which the teller list
     *  also opens PrepareCoffeeActivity with, sending its photos through canli/fal/baslat.php. */
    private static boolean startable(String type) {
        return isLiveType(type) || type.equals("1");
    }

    void register(StubServer server) {
        server.route("canli/fal/baslamadan-onceki-kontoller.php", this::checkBeforeStart);
        server.route("canli/fal/baslat.php", this::start);
        server.route("canli/fal/resim-yukle.php", onOwn(this::uploadImages));
        server.route("canli/fal/bildirim-gonder.php", onOwn(this::notifyTeller));
        server.route("canli/fal/falciya-ilk-bildirim.php", onOwn(this::notifyStart));
        server.route("canli/fal/bitirmeden-onceki-kontroller.php", onOwn(this::checkBeforeFinish));
        server.route("canli/fal/bitir.php", onOwn(this::finish));
        server.route("canli/fal/iptal.php", onOwn(this::cancel));
        // The other side: the teller has answered in the chat (fals_fid), so finishing is paid.
        server.route("stub/canli/falci-yanitladi", this::tellerAnswered);
    }

    /** A route on the user's own live fortune, which the session and the request's id find first. */
    private interface OnOwn {
        JSONArray handle(Request request, Store.User user, JSONObject fortune) throws JSONException;
    }

    private StubServer.Route onOwn(OnOwn route) {
        return request -> {
            Store.User user = store.user(request);
            if (user == null) {
                return TellerArea.expired();
            }
            JSONObject fortune = own(user, request);
            if (fortune == null) {
                return StubServer.error(1, "Canlı fal bulunamadı.");
            }
            return route.handle(request, user, fortune);
        };
    }

    /** The refusal (or null) for the user starting a live fortune of ftype with falci_id. */
    private JSONArray refusal(Store.User user, Request request) throws JSONException {
        JSONObject teller = store.teller(request.get("falci_id"));
        String type = request.get("ftype");
        if (teller == null) {
            return refused(1, "Falcı bulunamadı.", null);
        }
        JSONObject offer = TellerArea.offer(teller, type);
        if (!startable(type) || offer == null) {
            return refused(2, "Falcı bu canlı fal türüne bakmıyor.", null);
        }
        JSONObject running = running(user);
        if (running != null) {
            return refused(3, "Devam eden bir canlı falınız var. Yeni bir canlı fal başlatmadan önce onu bitirin.", running);
        }
        if (TellerArea.has(TellerArea.list(user, "karaliste"), teller.optString("id"))) {
            return refused(4, "Bu falcı kara listenizde.", null);
        }
        if (!area.isOnline(teller)) {
            return refused(5, "Falcı şu anda çevrimiçi değil. Canlı fal yalnızca çevrimiçi falcılarla başlatılabilir.", null);
        }
        if (user.credit < offer.optInt("ucret")) {
            return refused(105, "Krediniz yetersiz. Bu canlı fal için " + offer.optInt("ucret") + " kredi gerekiyor.", null);
        }
        return null;
    }

    /** A refusal whose result names the user's running live fortune, as the start screens read it. */
    private JSONArray refused(int status, String message, JSONObject running) throws JSONException {
        JSONObject result = new JSONObject().put("fals_fid", running == null ? "" : running.optString("FID"))
                .put("devam_eden_fal_sayisi", running == null ? 0 : 1);
        return StubServer.reply(status, message, new JSONObject().put("result", result));
    }

    /** The user's live fortune still running (STATUS 0), or null. */
    private JSONObject running(Store.User user) {
        for (JSONObject fortune : store.fortunes.values()) {
            if (fortune.optBoolean("canli") && fortune.optInt("users_id") == user.id && fortune.optInt("STATUS") == 0
                    && !fortune.optBoolean("silindi")) {
                return fortune;
            }
        }
        return null;
    }

    private JSONArray checkBeforeStart(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return TellerArea.expired();
        }
        JSONArray refusal = refusal(user, request);
        if (refusal != null) {
            return refusal;
        }
        JSONObject offer = TellerArea.offer(store.teller(request.get("falci_id")), request.get("ftype"));
        return StubServer.result(new JSONObject().put("fals_fid", "").put("devam_eden_fal_sayisi", 0)
                .put("ucret", offer.optInt("ucret")).put("sure_dakika", request.get("ftype").equals("27") ? 40 : 30));
    }

    private JSONArray start(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return TellerArea.expired();
        }
        JSONArray refusal = refusal(user, request);
        if (refusal != null) {
            return refusal;
        }
        JSONObject teller = store.teller(request.get("falci_id"));
        String type = request.get("ftype");
        JSONObject offer = TellerArea.offer(teller, type);
        String fid = String.valueOf(store.nextId());
        long now = System.currentTimeMillis() / 1000;
        user.credit -= offer.optInt("ucret");
        JSONObject fortune = new JSONObject().put("FID", fid).put("TRCID", "CANLI-" + fid).put("users_id", user.id)
                .put("FTYPE", type).put("FALCID", teller.optString("id")).put("falci_username", teller.optString("username"))
                .put("fals_buy", offer.optInt("ucret")).put("STATUS", 0).put("gonderim", now).put("DTM", dateTime(now))
                .put("mesaji", "").put("YDATE", "").put("YORUM", "").put("ses_url", "").put("ULIKE", 0)
                .put("sartli_fal", 0).put("byorumlasin", 0).put("tekrar", "hayır").put("fal_resimleri", new JSONArray())
                .put("yorum_resimleri", new JSONArray()).put("mesajlar", new JSONArray()).put("yorumlar", new JSONArray())
                .put("ek_soru", new JSONArray()).put("ek_soru_promo", new JSONArray())
                .put("canli", true).put("falci_yanitladi", false).put("bildirimler", new JSONArray());
        JSONArray urls = saveImages(request, fortune);
        store.fortunes.put(fid, fortune);
        JSONObject result = new JSONObject().put("fals_fid", fid).put("fals_trcid", fortune.optString("TRCID"))
                .put("user_id", String.valueOf(user.id)).put("falci_id", teller.optString("id")).put("ftype", type)
                .put("status", "0").put("image_urls", urls).put("kalan_kredi", amount(user.credit));
        return StubServer.reply(0, "Krediniz alındı, canlı falınız başladı.", new JSONObject().put("result", result));
    }

    /** Keeps the uploaded images[] files on the fortune (fal_resimleri) and returns their URLs. */
    private JSONArray saveImages(Request request, JSONObject fortune) throws JSONException {
        JSONArray urls = new JSONArray();
        JSONArray images = fortune.getJSONArray("fal_resimleri");
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            if (file.getKey().startsWith("images")) {
                String url = store.saveFile("canli-" + fortune.optString("FID") + "-" + (images.length() + 1) + ".jpg", file.getValue());
                images.put(new JSONObject().put("image_src", url).put("image_handler_id", String.valueOf(store.nextId())));
                urls.put(url);
            }
        }
        return urls;
    }

    /** The user's own live fortune named by fals_fid, or null. */
    private JSONObject own(Store.User user, Request request) {
        JSONObject fortune = store.fortunes.get(request.get("fals_fid"));
        return fortune != null && fortune.optBoolean("canli") && fortune.optInt("users_id") == user.id
                && !fortune.optBoolean("silindi") ? fortune : null;
    }

    private JSONArray uploadImages(Request request, Store.User user, JSONObject fortune) throws JSONException {
        if (fortune.optInt("STATUS") != 0) {
            return StubServer.error(2, "Bu canlı fal sona erdi.");
        }
        JSONArray urls = saveImages(request, fortune);
        if (urls.length() == 0) {
            return StubServer.error(3, "Yüklenecek resim bulunamadı.");
        }
        return StubServer.result(new JSONObject().put("fals_fid", fortune.optString("FID")).put("image_urls", urls));
    }

    /** A push to the teller about a new chat message (kept on the fortune as "bildirimler"). */
    private JSONArray notifyTeller(Request request, Store.User user, JSONObject fortune) throws JSONException {
        fortune.getJSONArray("bildirimler").put(new JSONObject().put("mesaj", request.get("message"))
                .put("zaman", System.currentTimeMillis()));
        return StubServer.reply(0, "Bildirim gönderildi.", new JSONObject().put("result", new JSONObject()
                .put("bildirim_sayisi", fortune.getJSONArray("bildirimler").length())));
    }

    private JSONArray notifyStart(Request request, Store.User user, JSONObject fortune) throws JSONException {
        fortune.put("falciya_bildirildi", true);
        return StubServer.reply(0, "Falcıya bildirim gönderildi.", new JSONObject().put("result", new JSONObject()
                .put("fals_fid", fortune.optString("FID"))));
    }

    /** ucrete_tabi_mi: finishing is paid once the teller has answered; otherwise the credit comes back. */
    private JSONArray checkBeforeFinish(Request request, Store.User user, JSONObject fortune) throws JSONException {
        if (fortune.optInt("STATUS") != 0) {
            return StubServer.error(2, "Bu canlı fal zaten sona erdi.");
        }
        boolean paid = fortune.optBoolean("falci_yanitladi");
        JSONObject result = new JSONObject().put("ucrete_tabi_mi", paid);
        if (!paid) {
            result.put("ucrete_tabi_degil_mesaji", "Falcı henüz yanıt vermedi. Falı şimdi bitirirseniz "
                    + fortune.optInt("fals_buy") + " krediniz iade edilecek. Emin misiniz?");
        }
        return StubServer.result(result);
    }

    private JSONArray finish(Request request, Store.User user, JSONObject fortune) throws JSONException {
        if (fortune.optInt("STATUS") != 0) {
            return StubServer.error(2, "Bu canlı fal zaten sona erdi.");
        }
        String message;
        long now = System.currentTimeMillis() / 1000;
        if (fortune.optBoolean("falci_yanitladi")) {
            fortune.put("STATUS", 1).put("YDATE", dateTime(now));
            message = "Canlı falınız tamamlandı. Falcınızı oylamayı unutmayın.";
        } else {
            refund(user, fortune, 9, "Falcı yanıt vermediği için canlı fal bitirildi ve kredisi iade edildi.");
            message = "Falcı yanıt vermediği için falınız bitirildi ve " + fortune.optInt("fals_buy") + " krediniz iade edildi.";
        }
        fortune.put("bitis", now);
        return StubServer.reply(0, message, new JSONObject().put("result", new JSONObject()
                .put("new_status", String.valueOf(fortune.optInt("STATUS"))).put("message", message)
                .put("kalan_kredi", amount(user.credit))));
    }

    /** Cancels a running live fortune and gives its credit back. */
    private JSONArray cancel(Request request, Store.User user, JSONObject fortune) throws JSONException {
        if (fortune.optInt("STATUS") != 0) {
            return StubServer.error(2, "Bu canlı fal sona erdiği için iptal edilemez.");
        }
        refund(user, fortune, -1, "Canlı fal iptal edildi, kredisi iade edildi.");
        String message = "Falınız iptal edildi ve " + fortune.optInt("fals_buy") + " krediniz iade edildi.";
        return StubServer.reply(0, message, new JSONObject().put("result", new JSONObject()
                .put("new_status", "-1").put("iade_edilen_kredi", fortune.optInt("fals_buy"))
                .put("kalan_kredi", amount(user.credit))));
    }

    private void refund(Store.User user, JSONObject fortune, int status, String reason) throws JSONException {
        user.credit += fortune.optInt("fals_buy");
        fortune.put("STATUS", status).put("YORUM", reason).put("falci_iade_tarihi", dateTime(System.currentTimeMillis() / 1000));
    }

    static String dateTime(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(seconds * 1000));
    }

    private JSONArray tellerAnswered(Request request) throws JSONException {
        JSONObject fortune = store.fortunes.get(request.get("fals_fid"));
        if (fortune == null || !fortune.optBoolean("canli")) {
            return StubServer.error(1, "Canlı fal bulunamadı.");
        }
        fortune.put("falci_yanitladi", true);
        return StubServer.result(new JSONObject().put("fals_fid", fortune.optString("FID")).put("falci_yanitladi", true));
    }

    /** A credit amount as a JSON number: whole amounts without a fraction. */
    static Object amount(double credit) {
        return credit == Math.rint(credit) ? (Object) (long) credit : (Object) credit;
    }
}
