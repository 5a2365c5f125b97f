// Part of the backend stand-in (see StubServer), with AccountArea: credit. Credit is added only where
// a payment or promotion is proven: a Google purchase with a purchase token, an SMS or mobile payment
// the operator confirmed (other-side calls stub/sms-odeme and stub/mobil-odeme-onayla), a promotion
// code, a gift offer. Products, amounts and codes come from data/texts.json. Every addition is a row
// of the payment history [credit, type, date, status].
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AccountAreaCredit {

    private final AccountArea area;
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    /** refId -> {users_id, miktar, gsm_no, durum: bekliyor | onaylandı}. */
    private final Map<String, JSONObject> mobilePayments = new HashMap<>();
    /** Password sent back by SMS after an SMS purchase -> its credit, until used. */
    private final Map<String, Integer> smsPasswords = new HashMap<>();
    /** Code sent to a phone -> {users_id, kredi}, until used. */
    private final Map<String, JSONObject> phoneCodes = new HashMap<>();
    private final Set<String> promotedPhones = new HashSet<>();

    AccountAreaCredit(AccountArea area) {
        this.area = area;
    }

    void register() {
        StubServer server = area.server;
        server.route("kullanici/odeme-gecmisi.php", area.session(this::history));
        server.route("odeme/google-ode.php", area.session(this::googlePayment));
        server.route("odeme/google-hata.php", area.session(this::googleError));
        server.route("kullanici/mobil-odeme-istek.php", area.session(this::mobilePayment));
        server.route("kullanici/mobil-odeme.php", area.session(this::smsPayment));
        server.route("promosyon/telefona-kod-gonder.php", area.session(this::sendPhoneCode));
        server.route("promosyon/kodu-dogrula.php", area.session(this::verifyCode));
        server.route("promosyon/kontrol.php", this::voteGiftState);
        server.route("promosyon/oy.php", area.session(this::voteGift));
        server.route("kullanici/hediye-kontrol.php", area.session(this::checkGift));
        server.route("kullanici/hediye-kabul.php", area.session(this::acceptGift));
        server.route("stub/sms-odeme", this::smsPurchase);
        server.route("stub/mobil-odeme-onayla", this::confirmMobilePayment);
        server.route("stub/hediye-ver", this::giveGift);
    }

    /** Adds credit, writes the history row, and answers {sonraki_kredi, eklenen_kredi}. */
    private static JSONObject addCredit(Store.User user, double credit, String type) throws Exception {
        user.credit += credit;
        JSONArray history = user.extra.optJSONArray("odeme_gecmisi");
        if (history == null) {
            history = new JSONArray();
            user.extra.put("odeme_gecmisi", history);
        }
        // "Başarılı" is the status PaymentHistoryAdapter shows as a completed payment.
        history.put(new JSONArray().put(String.valueOf(AccountArea.amount(credit))).put(type)
                .put(AccountArea.now()).put("Başarılı"));
        return new JSONObject().put("sonraki_kredi", String.valueOf(AccountArea.amount(user.credit)))
                .put("eklenen_kredi", AccountArea.amount(credit));
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++) {
            if (values.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray credited(String message, JSONObject result) throws Exception {
        return StubServer.reply(0, message, new JSONObject().put("result", result));
    }

    /** Offers the new-user gift of texts.json "yeni_uye_hediyesi" to a fresh account. */
    static void offerNewUserGift(AccountArea area, Store.User user) throws Exception {
        JSONObject gift = area.texts().optJSONObject("yeni_uye_hediyesi");
        if (gift != null) {
            offer(area, user, gift.getString("aciklama"), gift.getInt("kredi"));
        }
    }

    private static String offer(AccountArea area, Store.User user, String description, int credit) throws Exception {
        JSONArray gifts = user.extra.optJSONArray("hediyeler");
        if (gifts == null) {
            gifts = new JSONArray();
            user.extra.put("hediyeler", gifts);
        }
        String code = "H" + area.store.nextId();
        gifts.put(new JSONObject().put("hediye_kayit_kod", code).put("hediye_aciklama", description)
                .put("hediye_kayit_kredi", credit));
        return code;
    }

    /** Rows [credit, type, date, status], newest first. */
    private JSONArray history(Request r, Store.User user) throws Exception {
        JSONArray rows = user.extra.optJSONArray("odeme_gecmisi");
        JSONArray result = new JSONArray();
        for (int i = rows == null ? -1 : rows.length() - 1; i >= 0; i--) {
            result.put(rows.get(i));
        }
        return StubServer.result(result);
    }

    /** google_yanit is the purchase's JSON; its product's credit (texts.json) is added once per token. */
    private JSONArray googlePayment(Request r, Store.User user) throws Exception {
        JSONObject purchase;
        try {
            purchase = new JSONObject(r.get("google_yanit"));
        } catch (org.json.JSONException e) {
            return StubServer.error(130, "Ödeme bilgisi okunamadı.");
        }
        String token = purchase.optString("purchaseToken");
        String product = purchase.has("productIds") ? purchase.getJSONArray("productIds").optString(0)
                : purchase.optString("productId");
        if (token.isEmpty()) {
            return StubServer.error(130, "Ödeme doğrulanamadı.");
        }
        if (usedPurchaseTokens.contains(token)) {
            return StubServer.error(131, "Bu ödeme daha önce işlendi.");
        }
        JSONObject products = area.texts().getJSONObject("google_urunleri");
        if (!products.has(product)) {
            return StubServer.error(132, "Satın alınan ürün bulunamadı.");
        }
        usedPurchaseTokens.add(token);
        return credited("Krediniz yüklendi.", addCredit(user, products.getInt(product), "Google Play"));
    }

    private JSONArray googleError(Request r, Store.User user) throws Exception {
        JSONArray errors = user.extra.optJSONArray("google_hatalari");
        if (errors == null) {
            errors = new JSONArray();
            user.extra.put("google_hatalari", errors);
        }
        errors.put(new JSONObject().put("miktar", r.get("miktar")).put("google_yanit", r.get("google_yanit"))
                .put("tarih", AccountArea.now()));
        return StubServer.reply(0, "Kaydedildi.", new JSONObject());
    }

    /** PayByMe's steps (islem): get_tel_no, basla, kontrol; fields at the top of the data object. */
    private JSONArray mobilePayment(Request r, Store.User user) throws Exception {
        switch (r.get("islem")) {
            case "get_tel_no":
                return StubServer.ok(new JSONObject().put("gsm_no", nationalNumber(user.phone)));
            case "basla":
                return startMobilePayment(r, user);
            case "kontrol":
                JSONObject payment = mobilePayments.get(r.get("refId"));
                if (payment == null || payment.getInt("users_id") != user.id) {
                    return StubServer.error(2, "Ödeme bulunamadı.");
                }
                if (!payment.getString("durum").equals("onaylandı")) {
                    return StubServer.reply(1, "Ödemeniz henüz onaylanmadı.",
                            new JSONObject().put("mesaj", "Ödemeniz henüz onaylanmadı.").put("refId", r.get("refId")));
                }
                return StubServer.ok(new JSONObject().put("mesaj", "Ödemeniz tamamlandı.").put("refId", r.get("refId"))
                        .put("sonraki_kredi", String.valueOf(AccountArea.amount(user.credit))));
            default:
                return StubServer.error(1, "Geçersiz işlem.");
        }
    }

    private static String nationalNumber(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private JSONArray startMobilePayment(Request r, Store.User user) throws Exception {
        String gsm = r.get("gsm_no").replaceAll("[^0-9]", "");
        int credit = r.getInt("miktar", 0);
        if (gsm.length() != 10) {
            return StubServer.error(3, "Lütfen telefon numaranızı 10 haneli olarak giriniz.");
        }
        JSONArray amounts = area.texts().getJSONArray("mobil_odeme_miktarlari");
        if (!contains(amounts, String.valueOf(credit))) {
            return StubServer.error(4, "Lütfen almak istediğiniz kredi miktarını seçiniz.");
        }
        String refId = "MO" + area.store.nextId();
        mobilePayments.put(refId, new JSONObject().put("users_id", user.id).put("miktar", credit)
                .put("gsm_no", gsm).put("durum", "bekliyor"));
        area.send(gsm, "Ödeme onayı: " + credit + " kredi için bu mesajı onaylayınız (ref " + refId + ").");
        return StubServer.ok(new JSONObject().put("refId", refId).put("mesaj",
                "Telefonunuza gelen ödeme mesajını onaylayınız. Onayınızın ardından krediniz hesabınıza yüklenecektir."));
    }

    /** Other side: the operator confirms the mobile payment refId; its credit is added. */
    private JSONArray confirmMobilePayment(Request r) throws Exception {
        JSONObject payment = mobilePayments.get(r.get("refId"));
        if (payment == null || !payment.getString("durum").equals("bekliyor")) {
            return StubServer.error(2, "Onay bekleyen ödeme bulunamadı.");
        }
        Store.User user = area.store.users.get(payment.getInt("users_id"));
        payment.put("durum", "onaylandı");
        return credited("Ödeme onaylandı.", addCredit(user, payment.getInt("miktar"), "Mobil Ödeme"));
    }

    /** Other side: an SMS with a keyword of texts.json "sms_kelimeleri" was sent and confirmed; the
     * password the operator sends back (printed, and in the reply) is what PayWithSms takes. */
    private JSONArray smsPurchase(Request r) throws Exception {
        String word = r.get("kelime").trim().toUpperCase(java.util.Locale.ROOT);
        JSONObject words = area.texts().getJSONObject("sms_kelimeleri");
        if (!words.has(word)) {
            return StubServer.error(1, "Geçersiz SMS anahtar kelimesi.");
        }
        String password = AccountArea.randomCode(8);
        smsPasswords.put(password, words.getInt(word));
        area.send(r.get("gsm_no").isEmpty() ? "sms" : r.get("gsm_no"), "Kredi şifreniz: " + password);
        return StubServer.result(new JSONObject().put("mobil_key", password).put("kredi", words.getInt(word)));
    }

    private JSONArray smsPayment(Request r, Store.User user) throws Exception {
        Integer credit = smsPasswords.remove(r.get("mobil_key").trim());
        if (credit == null) {
            return StubServer.error(120, "Girdiğiniz şifre geçersizdir.");
        }
        return credited("Kredi alımınız gerçekleşti.", addCredit(user, credit, "SMS"));
    }

    /** Sends a promotion code to the phone (printed in place of the SMS); one promotion per phone. */
    private JSONArray sendPhoneCode(Request r, Store.User user) throws Exception {
        String phone = r.get("phone_number").replaceAll("[^0-9]", "");
        if (phone.length() < 7) {
            return StubServer.error(1, "Lütfen geçerli bir telefon numarası giriniz.");
        }
        String number = "+" + r.get("country_code").replaceAll("[^0-9]", "") + phone;
        if (promotedPhones.contains(number)) {
            return StubServer.error(122, "Bu telefon numarası daha önce promosyondan yararlandı.");
        }
        String code = AccountArea.randomDigits(6);
        phoneCodes.put(code, new JSONObject().put("users_id", user.id).put("telefon", number)
                .put("kredi", area.texts().getInt("telefon_promosyon_kredi")));
        area.send(number, "Promosyon kodunuz: " + code);
        return StubServer.reply(0, "Promosyon kodunuz telefonunuza gönderildi.", new JSONObject());
    }

    /** A code sent to this user's phone, or a promotion code of texts.json (once per account). */
    private JSONArray verifyCode(Request r, Store.User user) throws Exception {
        String code = r.get("code").trim();
        JSONObject sent = phoneCodes.get(code);
        if (sent != null && sent.getInt("users_id") == user.id) {
            phoneCodes.remove(code);
            if (promotedPhones.contains(sent.getString("telefon"))) {
                return StubServer.error(122, "Bu telefon numarası daha önce promosyondan yararlandı.");
            }
            promotedPhones.add(sent.getString("telefon"));
            if (user.phone.isEmpty()) {
                user.phone = sent.getString("telefon");
            }
            return credited("Krediniz yüklendi.", addCredit(user, sent.getInt("kredi"), "Promosyon"));
        }
        JSONObject codes = area.texts().getJSONObject("promosyon_kodlari");
        String key = code.toUpperCase(java.util.Locale.ROOT);
        if (code.isEmpty() || !codes.has(key)) {
            return StubServer.error(124, "Geçersiz promosyon kodu.");
        }
        JSONArray used = user.extra.optJSONArray("kullanilan_kodlar");
        if (used == null) {
            used = new JSONArray();
            user.extra.put("kullanilan_kodlar", used);
        }
        if (contains(used, key)) {
            return StubServer.error(123, "Bu promosyon kodunu daha önce kullandınız.");
        }
        used.put(key);
        return credited("Krediniz yüklendi.", addCredit(user, codes.getInt(key), "Promosyon"));
    }

    /** Whether the rate-the-app gift is on ("açık" / "kapalı"), keyed by the app's package. */
    private JSONArray voteGiftState(Request r) throws Exception {
        return StubServer.result(new JSONObject().put("com.daltabex.application",
                area.texts().getJSONObject("oy_hediyesi").getString("durum")));
    }

    /** The rate-the-app gift: once per account (108 afterwards). */
    private JSONArray voteGift(Request r, Store.User user) throws Exception {
        JSONObject gift = area.texts().getJSONObject("oy_hediyesi");
        if (!gift.getString("durum").equals("açık")) {
            return StubServer.error(109, "Şu anda hediye kredi kampanyası bulunmuyor.");
        }
        if (user.extra.optBoolean("oy_hediyesi")) {
            return StubServer.error(108, "Daha önce hediye kredi kazandınız.");
        }
        user.extra.put("oy_hediyesi", true);
        return credited("Hediye krediniz yüklendi.", addCredit(user, gift.getInt("kredi"), "Hediye"));
    }

    /** The first gift offered to the account, or status 1 when there is none. */
    private JSONArray checkGift(Request r, Store.User user) throws Exception {
        JSONArray gifts = user.extra.optJSONArray("hediyeler");
        if (gifts == null || gifts.length() == 0) {
            return StubServer.error(1, "Hediyeniz bulunmuyor.");
        }
        return StubServer.result(gifts.getJSONObject(0));
    }

    private JSONArray acceptGift(Request r, Store.User user) throws Exception {
        JSONArray gifts = user.extra.optJSONArray("hediyeler");
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            if (gift.getString("hediye_kayit_kod").equals(r.get("hediye_kayit_kod"))) {
                gifts.remove(i);
                return credited("Hediye krediniz yüklendi.",
                        addCredit(user, gift.getInt("hediye_kayit_kredi"), "Hediye"));
            }
        }
        return StubServer.error(125, "Hediye bulunamadı.");
    }

    /** Other side: offers a gift of "kredi" credit, described by "aciklama", to users_id. */
    private JSONArray giveGift(Request r) throws Exception {
        Store.User user = area.userById(r.get("users_id"));
        if (user == null || r.getInt("kredi", 0) <= 0) {
            return StubServer.error(1, "Kullanıcı veya kredi geçersiz.");
        }
        String description = r.get("aciklama").isEmpty() ? "Hediye kredi" : r.get("aciklama");
        return StubServer.result(new JSONObject().put("hediye_kayit_kod",
                offer(area, user, description, r.getInt("kredi", 0))));
    }
}
