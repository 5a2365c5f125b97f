// Part of the backend stand-in (see StubServer): accounts — registration, the three kinds of login
// (password or a device-linked account, social id, PIN), profile and avatar, language, the fixed
// texts and the announcement. Support tickets are in AccountAreaCrm, credit in AccountAreaCredit.
// SMS and e-mails the real server would send are printed to System.out and kept in an outbox
// (the other-side call stub/giden-mesajlar lists them).
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AccountArea {

    /** A handler that needs a live session; it gets the session's user. */
    interface UserRoute {
        JSONArray handle(Request request, Store.User user) throws Exception;
    }

    /** Status the screens treat as an expired session. */
    static final int SESSION_EXPIRED = 41;
    /** Login statuses: wrong credentials, frozen account, unknown account. */
    static final int WRONG_LOGIN = 401, FROZEN = 403, NOT_FOUND = 404;
    /** Registration statuses RegisterScreen branches on. */
    static final int NICK_TAKEN = 118, EMAIL_USED = 119;
    /** ForgotPasswordActivity's "unknown address". */
    static final int UNKNOWN_MAIL = 101;

    // A 1x1 PNG, the picture of accounts that have not uploaded one.
    private static final String DEFAULT_AVATAR_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    private static final SecureRandom RANDOM = new SecureRandom();

    final StubServer server;
    final Store store;
    /** session_key -> device_id it was opened on (logout's "forget me" unlinks that device). */
    private final Map<String, String> sessionDevice = new HashMap<>();
    /** user id -> login PIN issued by createPIN and not used yet. */
    private final Map<Integer, String> pins = new HashMap<>();
    /** Every SMS / e-mail "sent": {alici, mesaj, tarih}. */
    private final JSONArray outbox = new JSONArray();
    private String defaultAvatar;

    private AccountArea(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        AccountArea area = new AccountArea(server);
        server.route("oturum/kullanici/kayit.php", area::registerUser);
        server.route("oturum/kullanici/giris.php", area::login);
        server.route("oturum/giris-pin-olustur.php", area::createPin);
        server.route("oturum/cihazla-eslesen-uyelikler.php", area::deviceUsers);
        server.route("kullanici/sifre-guncelle.php", area.session(area::changePassword));
        server.route("genel/sifremi-unuttum.php", area::forgotPassword);
        server.route("kullanici/kayit-dondur.php", area.session(area::closeAccount));
        server.route("aaa/donuk-hesap-coz.php", area::reactivate);
        server.route("aaa/logout.php", area::logout);
        server.route("aaa/verify.php", area::verify);
        server.route("aaa/start.php", area::start);
        server.route("kullanici/profil.php", area.session(area::profile));
        server.route("kullanici/profil-guncelle.php", area.session(area::updateProfile));
        server.route("kullanici/avatar-yukle.php", area.session(area::uploadAvatar));
        server.route("kullanici/avatar-liste.php", area.session((r, u) -> StubServer.result(area.avatar(u))));
        server.route("genel/dil-degistir.php", area::changeLanguage);
        server.route("genel/sabitler.php", area::fixedText);
        server.route("genel/bildirim.php", area::announcement);
        server.route("stub/giden-mesajlar", area::sentMessages);
        new AccountAreaCrm(area).register();
        new AccountAreaCredit(area).register();
    }

    // ---- shared helpers -------------------------------------------------------------------

    StubServer.Route session(UserRoute route) {
        return request -> {
            Store.User user = store.user(request);
            if (user == null) {
                return StubServer.error(SESSION_EXPIRED, "Oturumunuzun süresi doldu, lütfen tekrar giriş yapınız.");
            }
            return route.handle(request, user);
        };
    }

    JSONObject texts() {
        return store.data("texts");
    }

    /** The account's picture URL; the default picture for null (visitors, support) or none set. */
    String avatarUrl(Store.User user) {
        if (user != null && !user.avatar.isEmpty()) {
            return user.avatar;
        }
        if (defaultAvatar == null) {
            defaultAvatar = store.saveFile("avatar.png", Base64.getDecoder().decode(DEFAULT_AVATAR_PNG));
        }
        return defaultAvatar;
    }

    /** The avatar object the screens read: "buyuk" and the sized variants. */
    JSONObject avatar(Store.User user) throws Exception {
        String url = avatarUrl(user);
        return new JSONObject().put("buyuk", url).put("185x185", url).put("50x50", url);
    }

    /** A credit amount as a JSON number: whole amounts without a fraction. */
    static Object amount(double credit) {
        return credit == Math.rint(credit) ? (Object) (long) credit : (Object) credit;
    }

    static String now() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("tr")).format(new Date());
    }

    static String randomDigits(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(RANDOM.nextInt(10));
        }
        return text.toString();
    }

    static String randomCode(int length) {
        String letters = "ABCDEFGHJKLMNPRSTUVYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return text.toString();
    }

    /** Stands in for an SMS or e-mail: printed and kept in the outbox. */
    void send(String to, String text) throws Exception {
        System.out.println("[stub server] mesaj -> " + to + ": " + text);
        outbox.put(new JSONObject().put("alici", to).put("mesaj", text).put("tarih", now()));
    }

    Store.User userById(String id) {
        try {
            return store.users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Store.User byEmail(String email) {
        for (Store.User user : store.users.values()) {
            if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The account of a facebook or google id (type), or null. */
    private Store.User bySocialId(String type, String id) {
        for (Store.User user : store.users.values()) {
            if (!id.isEmpty() && id.equals(type.equals("facebook") ? user.facebookId : user.googleId)) {
                return user;
            }
        }
        return null;
    }

    private List<Integer> deviceAccounts(String deviceId) {
        return store.devices.computeIfAbsent(deviceId, d -> new ArrayList<>());
    }

    private String openSession(Store.User user, String deviceId) {
        List<Integer> accounts = deviceAccounts(deviceId);
        accounts.remove((Integer) user.id);
        accounts.add(user.id);
        String key = store.newSession(user);
        sessionDevice.put(key, deviceId);
        return key;
    }

    /** result of a login: session_key, users {ID, USERNAME, EMAIL, VIPCREDIT} and avatar. */
    private JSONObject loginResult(Store.User user, String key) throws Exception {
        JSONObject users = new JSONObject().put("ID", user.id).put("USERNAME", user.username)
                .put("EMAIL", user.email).put("VIPCREDIT", amount(user.credit));
        return new JSONObject().put("session_key", key).put("users", users).put("avatar", avatar(user));
    }

    private static String mask(String text, int keepStart, int keepEnd) {
        if (text.length() <= keepStart + keepEnd) {
            return text;
        }
        return text.substring(0, keepStart) + "*".repeat(text.length() - keepStart - keepEnd)
                + text.substring(text.length() - keepEnd);
    }

    /** What a failed login tells about the account (users_id, masked email and phone), so that
     * LoginActivity can offer a PIN by SMS or e-mail, or reactivate a frozen account. */
    private JSONObject accountHint(Store.User user) throws Exception {
        int at = user.email.indexOf('@');
        String email = at < 0 ? user.email : mask(user.email.substring(0, at), 2, 0) + user.email.substring(at);
        JSONObject hint = new JSONObject().put("users_id", String.valueOf(user.id)).put("USERNAME", user.username)
                .put("email", email).put("phone", mask(user.phone, 3, 2));
        return new JSONObject().put("result", hint);
    }

    // ---- registration and login ---------------------------------------------------------

    private JSONArray registerUser(Request r) throws Exception {
        String username = r.get("username").trim();
        String email = r.get("email").trim();
        if (username.isEmpty()) {
            return StubServer.error(1, "Lütfen bir kullanıcı adı giriniz.");
        }
        if (!email.contains("@")) {
            return StubServer.error(2, "Lütfen geçerli bir e-posta adresi giriniz.");
        }
        if (store.byName(username) != null) {
            return StubServer.error(NICK_TAKEN, "Bu kullanıcı adı kullanılıyor.");
        }
        String type = r.get("kayit_tipi");
        String socialId = type.equals("facebook") ? r.get("facebook_id") : type.equals("google") ? r.get("google_id") : "";
        if (byEmail(email) != null || bySocialId(type, socialId) != null) {
            return StubServer.error(EMAIL_USED, "Bu e-posta adresi ya da hesap ile daha önce kayıt olunmuş.");
        }
        Store.User user = store.newUser(username);
        user.email = email;
        user.gender = r.get("cinsiyet");
        user.relationship = r.get("iliski_durumu");
        user.birthday = r.get("dogum_tarihi");
        user.language = r.get("dil").isEmpty() ? "tr" : r.get("dil");
        if (type.equals("facebook")) {
            user.facebookId = socialId;
        } else if (type.equals("google")) {
            user.googleId = socialId;
        }
        user.password = randomCode(6);
        AccountAreaCredit.offerNewUserGift(this, user);

        JSONObject inner = loginResult(user, openSession(user, r.get("device_id")));
        inner.put("avatar", avatarUrl(user)).put("sifre", user.password);
        JSONArray giris = new JSONArray().put(new JSONObject().put("errno", 0).put("error", ""))
                .put(new JSONObject().put("result", inner));
        JSONObject data = new JSONObject().put("result", new JSONObject().put("giris", giris));
        return StubServer.reply(0, "Kaydınız başarıyla oluşturuldu.", data);
    }

    private JSONArray login(Request r) throws Exception {
        String type = r.get("giris_tipi");
        String key = r.get("users_key").trim();
        boolean social = type.equals("facebook") || type.equals("google");
        Store.User user = social ? bySocialId(type, key)
                : store.byName(key) != null ? store.byName(key) : byEmail(key);
        if (user == null) {
            return StubServer.error(NOT_FOUND, social
                    ? "Bu hesaba bağlı bir üyelik bulunamadı, lütfen kayıt olunuz." : "Kullanıcı bulunamadı.");
        }
        String deviceId = r.get("device_id");
        if (type.equals("pin_kodu")) {
            String pin = pins.get(user.id);
            if (pin == null || !pin.equals(r.get("pin_kodu").trim())) {
                return StubServer.reply(WRONG_LOGIN, "PIN kodu hatalı.", accountHint(user));
            }
            pins.remove(user.id);
        } else if (type.equals("username")) {
            String password = r.get("users_password");
            if (password.isEmpty() && !deviceAccounts(deviceId).contains(user.id)) {
                return StubServer.reply(WRONG_LOGIN,
                        "Bu hesap bu cihazla eşleşmemiş, lütfen şifrenizle giriş yapınız.", accountHint(user));
            }
            if (!password.isEmpty() && !password.equals(user.password)) {
                return StubServer.reply(WRONG_LOGIN, "Kullanıcı adı veya şifre hatalı.", accountHint(user));
            }
        }
        if (user.frozen) {
            return StubServer.reply(FROZEN, "Hesabınız dondurulmuş. Hesabınızı yeniden açmak ister misiniz?",
                    accountHint(user));
        }
        return StubServer.reply(0, "Giriş başarılı.", new JSONObject().put("result",
                loginResult(user, openSession(user, deviceId))));
    }

    private JSONArray createPin(Request r) throws Exception {
        Store.User user = userById(r.get("users_id"));
        if (user == null) {
            return StubServer.error(NOT_FOUND, "Kullanıcı bulunamadı.");
        }
        String type = r.get("mesaj_tipi");
        String address = type.equals("sms") ? user.phone : type.equals("email") ? user.email : null;
        if (address == null) {
            return StubServer.error(1, "Geçersiz gönderim tipi.");
        }
        if (address.isEmpty()) {
            return StubServer.error(2, type.equals("sms") ? "Hesabınızda kayıtlı bir telefon numarası yok."
                    : "Hesabınızda kayıtlı bir e-posta adresi yok.");
        }
        String pin = randomDigits(6);
        pins.put(user.id, pin);
        send(address, "Giriş PIN kodunuz: " + pin);
        return StubServer.reply(0, type.equals("sms") ? "PIN kodunuz telefonunuza gönderildi."
                : "PIN kodunuz e-posta adresinize gönderildi.", new JSONObject());
    }

    /** The accounts used on the sending device, most recent first (Splash's last-users list). */
    private JSONArray deviceUsers(Request r) throws Exception {
        List<Integer> ids = store.devices.getOrDefault(r.get("device_id"), new ArrayList<>());
        JSONArray result = new JSONArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            Store.User user = store.users.get(ids.get(i));
            if (user != null) {
                result.put(new JSONObject().put("users_id", String.valueOf(user.id)).put("USERNAME", user.username)
                        .put("EMAIL", user.email).put("kullanici_avatar", avatar(user)));
            }
        }
        return StubServer.result(result);
    }

    private JSONArray changePassword(Request r, Store.User user) throws Exception {
        String password = r.get("new_password");
        if (password.length() < 6) {
            return StubServer.error(110, "Şifreniz en az 6 karakter olmalıdır.");
        }
        if (!password.equals(r.get("new_password_again"))) {
            return StubServer.error(111, "Girdiğiniz şifreler birbirini tutmuyor.");
        }
        user.password = password;
        return StubServer.reply(0, "Şifreniz güncellendi.", new JSONObject());
    }

    private JSONArray forgotPassword(Request r) throws Exception {
        Store.User user = byEmail(r.get("users_email").trim());
        if (user == null) {
            return StubServer.error(UNKNOWN_MAIL, "Bu e-posta adresine kayıtlı bir üyelik bulunamadı.");
        }
        user.password = randomCode(6);
        send(user.email, "Kullanıcı adınız: " + user.username + " - yeni şifreniz: " + user.password);
        return StubServer.reply(0, "Yeni şifreniz e-posta adresinize gönderildi.", new JSONObject());
    }

    /** Freezes the session's account and ends all its sessions. */
    private JSONArray closeAccount(Request r, Store.User user) throws Exception {
        user.frozen = true;
        store.sessions.values().removeIf(id -> id == user.id);
        return StubServer.reply(0, "Hesabınız donduruldu.", new JSONObject());
    }

    private JSONArray reactivate(Request r) throws Exception {
        Store.User user = userById(r.get("users_id"));
        if (user == null) {
            return StubServer.error(NOT_FOUND, "Kullanıcı bulunamadı.");
        }
        if (!user.frozen) {
            return StubServer.error(1, "Hesabınız zaten aktif.");
        }
        user.frozen = false;
        return StubServer.reply(0, "Hesabınız yeniden açıldı, giriş yapabilirsiniz.", new JSONObject());
    }

    /** Ends the session; beni_unut (1/true/evet) also unlinks the account from its device. */
    private JSONArray logout(Request r) throws Exception {
        Integer id = store.sessions.remove(r.sessionKey);
        String deviceId = sessionDevice.remove(r.sessionKey);
        String forget = r.get("beni_unut").toLowerCase(Locale.ROOT);
        if (id != null && deviceId != null && (forget.equals("1") || forget.equals("true") || forget.equals("evet"))) {
            deviceAccounts(deviceId).remove(id);
        }
        return StubServer.reply(0, "Çıkış yapıldı.", new JSONObject());
    }

    /** Version check against texts.json "en_dusuk_surum". */
    private JSONArray verify(Request r) throws Exception {
        String minimum = texts().optString("en_dusuk_surum", "0");
        boolean current = compareVersions(r.get("client_version"), minimum) >= 0;
        JSONObject result = new JSONObject().put("client_version", r.get("client_version"))
                .put("en_dusuk_surum", minimum).put("guncelleme_gerekli", !current);
        return current ? StubServer.result(result)
                : StubServer.reply(2, "Lütfen uygulamanızı güncelleyiniz.", new JSONObject().put("result", result));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOrZero(x[i]) : 0, q = i < y.length ? parseOrZero(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseOrZero(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Start-up call: what the server knows of this device. */
    private JSONArray start(Request r) throws Exception {
        int accounts = store.devices.getOrDefault(r.get("device_id"), new ArrayList<>()).size();
        return StubServer.result(new JSONObject().put("device_id", r.get("device_id"))
                .put("uyelik_sayisi", accounts).put("client_version", r.get("client_version")));
    }

    // ---- profile -------------------------------------------------------------------------

    /** The fields named in "istenenler" (all when absent) of the session's account; an unset sex or
     * relationship is "0", which ProfileActivity reads as "not chosen yet". */
    private JSONArray profile(Request r, Store.User user) throws Exception {
        JSONObject all = new JSONObject().put("ID", user.id).put("USERNAME", user.username).put("EMAIL", user.email)
                .put("SEX", user.gender.isEmpty() ? "0" : user.gender)
                .put("MedeniDurum", user.relationship.isEmpty() ? "0" : user.relationship).put("BIRTHDAY", user.birthday)
                .put("MOBILE", user.phone).put("VIPCREDIT", amount(user.credit)).put("avatar", avatar(user));
        if (r.get("istenenler").trim().isEmpty()) {
            return StubServer.result(all);
        }
        JSONObject result = new JSONObject();
        for (String field : r.get("istenenler").split(",")) {
            result.put(field.trim(), all.opt(field.trim()) == null ? "" : all.opt(field.trim()));
        }
        return StubServer.result(result);
    }

    private JSONArray updateProfile(Request r, Store.User user) throws Exception {
        String username = r.get("users_username").trim();
        String email = r.get("users_email").trim();
        Store.User named = store.byName(username);
        if (!username.isEmpty() && named != null && named != user) {
            return StubServer.error(NICK_TAKEN, "Bu kullanıcı adı kullanılıyor.");
        }
        Store.User mailed = byEmail(email);
        if (mailed != null && mailed != user) {
            return StubServer.error(EMAIL_USED, "Bu e-posta adresi başka bir üyelikte kayıtlı.");
        }
        if (!email.isEmpty() && !email.contains("@")) {
            return StubServer.error(2, "Lütfen geçerli bir e-posta adresi giriniz.");
        }
        user.username = username.isEmpty() ? user.username : username;
        user.email = email.isEmpty() ? user.email : email;
        user.password = r.get("users_password").isEmpty() ? user.password : r.get("users_password");
        user.phone = r.params.containsKey("users_mobile") ? r.get("users_mobile") : user.phone;
        user.birthday = r.params.containsKey("users_birthday") ? r.get("users_birthday") : user.birthday;
        user.gender = r.params.containsKey("users_sex") ? r.get("users_sex") : user.gender;
        user.relationship = r.params.containsKey("users_medenidurum") ? r.get("users_medenidurum") : user.relationship;
        return StubServer.reply(0, "Profiliniz güncellendi.", new JSONObject());
    }

    /** Keeps the uploaded "avatar" file; its URL becomes the account's picture. */
    private JSONArray uploadAvatar(Request r, Store.User user) throws Exception {
        byte[] picture = r.files.get("avatar");
        if (picture == null || picture.length == 0) {
            return StubServer.error(1, "Lütfen bir resim seçiniz.");
        }
        user.avatar = store.saveFile("avatar-" + user.id + ".jpg", picture);
        return StubServer.reply(0, "Profil resminiz güncellendi.", new JSONObject().put("result", avatar(user)));
    }

    private JSONArray changeLanguage(Request r) throws Exception {
        String prefix = r.get("prefix");
        if (!List.of("tr", "en", "ru", "es").contains(prefix)) {
            return StubServer.error(1, "Bu dil desteklenmiyor.");
        }
        Store.User user = store.user(r);
        if (user != null) {
            user.language = prefix;
        }
        return StubServer.result(new JSONObject().put("dil", prefix));
    }

    // ---- texts -----------------------------------------------------------------------------

    /** A fixed text of texts.json "sabitler" by its key (tablo_kolon), as result.aciklama. */
    private JSONArray fixedText(Request r) throws Exception {
        String key = r.get("tablo_kolon");
        String text = texts().getJSONObject("sabitler").optString(key, null);
        if (text == null) {
            return StubServer.error(1, "İstenen metin bulunamadı.");
        }
        return StubServer.result(new JSONObject().put("tablo_kolon", key).put("aciklama", text));
    }

    /** The announcement of texts.json "bildirim"; status 1 when there is none. */
    private JSONArray announcement(Request r) throws Exception {
        JSONObject announcement = texts().optJSONObject("bildirim");
        if (announcement == null) {
            return StubServer.error(1, "Yeni bildirim yok.");
        }
        return StubServer.result(new JSONObject(announcement.toString()));
    }

    /** Other side: the SMS and e-mails sent so far, optionally only those to "alici". */
    private JSONArray sentMessages(Request r) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < outbox.length(); i++) {
            JSONObject message = outbox.getJSONObject(i);
            if (r.get("alici").isEmpty() || r.get("alici").equals(message.getString("alici"))) {
                result.put(message);
            }
        }
        return StubServer.result(result);
    }
}
