/*
 * Groups the app's fixed values as nested classes, so callers read them as Const.Group.NAME:
 * message status codes and type labels, server endpoint paths, request and response keys, online
 * status codes, collection names, credit product ids, Intent extra keys, a missing-int sentinel
 * and ad unit ids. Nothing here holds state or runs code. Every value is a compile-time constant
 * except the two instance arrays, so classes that read a constant get it inlined when compiled and
 * must be recompiled after it changes.
 */
package com.daltabex.application.util;

public class Const {

    /**
     * Codes run from 0 to 3 in the same order as MESSAGE_STATUS, so an index equals its code:
     * MESSAGE_STATUS[2] is DELIVERED, which is 2. The static codes can be read without an
     * instance.
     */
    public class MessageStatus {

        public final static int WAITING = 0;
        public static final int SENT = 1;
        public static final int DELIVERED = 2;
        public static final int SEEN = 3;

        /**
         * This is an instance field of a non-static inner class, so reading it needs a
         * MessageStatus created from an enclosing Const instance, unlike the static codes above.
         */
        public final int[] MESSAGE_STATUS = {WAITING, SENT, DELIVERED, SEEN};
    }

    /**
     * Type values are lower-case phrases containing spaces, and Java string equality is exact, so
     * a value built with other case or spacing matches none of them.
     */
    public class MessageTypes {

        public final static String TEXT = "text";
        public final static String SINGLE_IMAGE = "single image";
        public final static String MULTIPLE_IMAGES = "multiple images";
        public final static String SINGLE_CARD = "single card";
        public final static String MULTIPLE_CARDS = "multiple cards";

        /**
         * The same instance-field rule as MESSAGE_STATUS applies here; the order follows the
         * constants, from TEXT at index 0 through MULTIPLE_CARDS at 4.
         */
        public final String[] MESSAGE_TYPES =
                {TEXT, SINGLE_IMAGE, MULTIPLE_IMAGES, SINGLE_CARD, MULTIPLE_CARDS};
    }

    /**
     * Endpoint paths are relative and have no leading slash, while BASE_URL ends with one, so
     * joining BASE_URL + LOGIN puts a single slash between the host part and the path.
     */
    public class Url {

        /**
         * Only this constant holds the scheme and host; none of the path constants carry either.
         */
        public static final String BASE_URL = "https://api.fortune-service.example/";

        public static final String RegisterUser = "oturum/kullanici/kayit.php";
        public static final String LOGIN = "oturum/kullanici/giris.php";
        public static final String CHANGE_PASSWORD = "kullanici/sifre-guncelle.php";
        public static final String UPDATE_PROFILE = "kullanici/profil-guncelle.php";
        public static final String ANNOUNCEMENTS = "genel/bildirim.php";
        public static final String Sabitler = "genel/sabitler.php";
        public static final String WAITING_FORTUNES = "kullanici/fallar.php";
        public static final String FortuneDetail = "kullanici/fal-detayi.php";
        public static final String FalListe = "kullanici/fal-liste.php";
        public static final String ChangeTeller = "falci/degistir.php";
        public static final String START = "aaa/start.php";
        public static final String Verify = "aaa/verify.php";
        public static final String SendPrivateFortuneImages = "fal/ozel-fal-resim-gonder.php";
        public static final String CheckMessages = "fal/sorular-cevaplar.php";
        public static final String HediyeVarmi = "promosyon/kontrol.php";
        public static final String HediyeKredi = "promosyon/oy.php";
        public static final String SendImage = "fal/resim-gonder.php";
        public static final String HAYRAN_MI = "falci/hayrani-mi.php";
        public static final String HAYRAN_OL = "falci/hayrani-ol.php";
        public static final String HAYRAN_SIL = "falci/hayrani-sil.php";
        /**
         * Sending, deleting and cancelling share the fal/ prefix, while the comment path for the
         * same flow sits under kullanici/.
         */
        public static final String SendFortune = "fal/gonder.php";
        public static final String DeleteFortune = "fal/sil.php";
        public static final String CancelFortune = "fal/iptal.php";
        public static final String SendBeforeInterpretComment = "fal/soru-gonder.php";
        public static final String SendFortuneComment = "kullanici/fal-yorumu-gonder.php";
        public static final String PayWithSms = "kullanici/mobil-odeme.php";
        public static final String MobilOdeme = "kullanici/mobil-odeme-istek.php";
        public static final String DelFortunePic = "fal/resim-sil.php";
        public static final String CommentImages = "fal/yorum-resimleri.php";
        public static final String IadeBaslat = "kullanici/iade-baslat.php";
        public static final String GET_USERS = "oturum/cihazla-eslesen-uyelikler.php";
        public static final String GET_BURC_YORUMU = "gunluk-burc/detay.php";
        public static final String VOTE_BURC_YORUMU = "gunluk-burc/oy-ver.php";
        public static final String FORTUNES_LIST = "genel/fal-ikonlari.php";
        public static final String GetWarlockFortunes = "falci/baktigi-fallar.php";
        public static final String VoteFortune = "fal/oyla.php";
        /**
         * PromotionControl and the next constant hold the same path, so both names reach one
         * endpoint.
         */
        public static final String PromotionControl = "fal/promo-bitis.php";
        public static final String GetPromotionFortuneLeftTime = "fal/promo-bitis.php";
        public static final String Get_PrivateFortunesOfWarlock = "fal/ozel/kullanici-falci-fallar.php";
        public static final String GetPrivateFortune = "fal/ozel/falci-istekleri.php";
        public static final String GetUserInfo = "kullanici/profil.php";
        public static final String ForgotPassword = "genel/sifremi-unuttum.php";
        public static final String SendAgain = "fal/tekrar-gonder.php";
        public static final String SendProfilePic = "kullanici/avatar-yukle.php";
        public static final String GetAvatarList = "kullanici/avatar-liste.php";
        public static final String GET_FORTUNE_COMMENTS = "fal/yorumlar.php";
        public static final String DELETE_FORTUNE_COMMENT = "fal/yorum-sil.php";
        public static final String Logout = "aaa/logout.php";
        public static final String GetWarlockComments = "falci/yorumlari.php";
        public static final String GetTellers = "falci/liste.php";
        public static final String LIST_CRM_MESSAGES_WO_LOGIN = "genel/crm-mesaj-listesi.php";
        public static final String GET_PRIVATE_FORTUNE_WARLOCKS = "fal/ozel/falcilar.php";
        public static final String SEND_CRM_MESSAGE_WITHOUT_LOGIN = "genel/crm-mesaj-gonder.php";
        public static final String SEND_CRM_MESSAGE = "kullanici/crm-mesaj-gonder.php";
        public static final String SEND_CRM_ANSWER = "genel/crm-cevap-gonder.php";
        public static final String CRM_MESSAGE_STATUS = "kullanici/crm-mesaj-durumu-degistir.php";
        public static final String CRM_MESSAGE_LIST = "kullanici/crm-mesaj-listesi.php";
        public static final String NEW_FORTUNE_DETAIL_SERVICE = "fal/detay.php";
        public static final String CLOSE_ACCOUNT = "kullanici/kayit-dondur.php";
        public static final String REACTIVATE_ACCOUNT = "aaa/donuk-hesap-coz.php";
        public static final String FortunePool = "fal/baskasi-yorumlayabilir.php";
        public static final String IMAGES = "fal/resimler.php";
        public static final String MesajOkundu = "kullanici/fal-oncesi-mesaj-okundu.php";
        public static final String FalGonderimBaslat = "fal/gonderim-baslat.php";
        public static final String FalGonderimTamamla = "fal/gonderim-tamamla.php";
        public static final String FalciDetay = "falci/detay.php";
        public static final String URL_CHECK_FORTUNE_STATUS = "kullanici/fal-durumu.php";
        public static final String URL_ACCEPT_GIFT = "kullanici/hediye-kabul.php";
        public static final String URL_CHECK_GIFT = "kullanici/hediye-kontrol.php";
        public static final String URL_GET_PROMOTION_CODE = "promosyon/telefona-kod-gonder.php";
        public static final String URL_BLACKLIST = "kullanici/karaliste-ekle-kaldir.php";
        public static final String URL_VERIFY_CODE = "promosyon/kodu-dogrula.php";
        public static final String URL_SEND_PRIVATE_FORTUNE = "fal/ozel/gonder.php";
        public static final String URL_CREATE_PIN = "oturum/giris-pin-olustur.php";
        public static final String URL_SEND_FORTUNE_VIA_MAIL = "fal/yorumu-mail-at.php";
        public static final String URL_CHANGE_LANGUAGE = "genel/dil-degistir.php";
        public static final String URL_GET_FAN_LIST = "falci/hayranlari-listele.php";
        public static final String URL_GOOGLE_PAYMENT = "odeme/google-ode.php";
        public static final String URL_LOG_GOOGLE_PAYMENT_ERROR = "odeme/google-hata.php";

        // Live Fortune
        public static final String URL_START_LIVE_FORTUNE = "canli/fal/baslat.php";
        public static final String URL_FINISH_LIVE_FORTUNE = "canli/fal/bitir.php";
        public static final String URL_CHECK_BEFORE_START_LIVE_FORTUNE = "canli/fal/baslamadan-onceki-kontoller.php";
        public static final String URL_CHECK_BEFORE_FINISH_LIVE_FORTUNE = "canli/fal/bitirmeden-onceki-kontroller.php";
        public static final String URL_UPLOAD_IMAGE_MESSAGE_TO_LIVE_FORTUNE = "canli/fal/resim-yukle.php";
        public static final String URL_CANLIFALI_UCRETE_TABI_TUT = "canli/fal/ucrete-tabi-tut.php";
        public static final String URL_CANCEL_LIVE_FORTUNE = "canli/fal/iptal.php";
        /**
         * URL_TELLER_BOT sits with the live group but uses the falci/ prefix rather than
         * canli/fal/.
         */
        public static final String URL_TELLER_BOT = "falci/bot.php";
        public static final String URL_SEND_START_NOTIFICATION = "canli/fal/falciya-ilk-bildirim.php";
        public static final String URL_SEND_NOTIFICATION = "canli/fal/bildirim-gonder.php";

        // Wall
        public static final String URL_GET_WALL_POSTS = "duvar/gonderi/listele.php";
        /**
         * Wall paths sit under duvar/ and split into gonderi, yorum and begeni subfolders; the
         * blacklist and working-hours paths that follow use other prefixes.
         */
        public static final String URL_GET_POST_COMMENTS = "duvar/yorum/listele.php";
        public static final String URL_SEND_WALL_COMMENT = "duvar/yorum/ekle.php";
        public static final String URL_LIKE_UNLIKE_POSTS = "duvar/begeni/ekle-sil.php";
        public static final String URL_DELETE_WALL_COMMENT = "duvar/yorum/sil.php";
        public static final String URL_GET_WHO_LIKES = "duvar/begeni/listele.php";
        public static final String URL_BLACKLIST_LIST = "kullanici/karaliste.php";
        public static final String URL_WORKING_HOURS = "falci/aktif-calisma-saatleri.php";

        /**
         * Both history paths sit under kullanici/, while the teller info path next to them uses
         * falci/.
         */
        public static final String URL_FORTUNE_HISTORY = "kullanici/fal-gecmisi.php";
        public static final String URL_PAYMENT_HISTORY = "kullanici/odeme-gecmisi.php";
        public static final String URL_GET_TELLER_FORTUNE_INFO = "falci/fal-bilgileri.php";

        /**
         * The two question groups mirror each other under fal/ek-soru/ucretli/ and
         * fal/ek-soru/promo/, each with a sor, a kullanici-iptal and a yildiz endpoint.
         */
        public static final String URL_SEND_FORTUNE_QUESTION = "fal/ek-soru/ucretli/sor.php";
        public static final String URL_ACCEPT_CONDITIONAL_TELLING = "fal/sartli/kabul-et.php";
        public static final String URL_REFUSE_CONDITIONAL_TELLING = "fal/sartli/reddet.php";
        public static final String URL_CANCEL_ADDITIONAL_QUESTION = "fal/ek-soru/ucretli/kullanici-iptal.php";
        public static final String URL_VOTE_ADDITIONAL_QUESTION = "fal/ek-soru/ucretli/yildiz.php";

        public static final String URL_SEND_FORTUNE_QUESTION_PROMOTION = "fal/ek-soru/promo/sor.php";
        public static final String URL_CANCEL_ADDITIONAL_QUESTION_PROMO = "fal/ek-soru/promo/kullanici-iptal.php";
        public static final String URL_VOTE_PROMO_ADDITIONAL_QUESTION = "fal/ek-soru/promo/yildiz.php";

        /**
         * URL_GET_PRIVATE_FORTUNES shares the fal/ozel/ prefix with the other private paths, such
         * as URL_SEND_PRIVATE_FORTUNE.
         */
        public static final String URL_SEND_POOL_TIMEOUT = "fal/zaman-asimini-havuza-gonder.php";
        public static final String URL_GET_PRIVATE_FORTUNES = "fal/ozel/listele.php";

    }

    /**
     * Parameters.SESSION_KEY and Login.Response.SESSION_KEY hold the same string, so either one
     * matches the same key.
     */
    public class Parameters {

        public static final String SESSION_KEY = "session_key";
        public static final String IMAGE_SRC = "image_src";
        /**
         * This is the only int in this group, and nothing here fixes its unit, so check its reader
         * before changing it.
         */
        public static final int TIME_OUT = 30;

        /**
         * Parameters of /login service
         * Response and Request parameters
         */
        public class Login {
            /**
             * Request keys differ from the response keys only by case (users_USERNAME against
             * users_username), and string key lookups are case-sensitive, so the two sets can't be
             * swapped.
             */
            public static final String USER_NAME = "users_USERNAME";
            public static final String PASSWORD = "users_PASSWORD";

            public class Response {

                public static final String USER_ID = "users_id";
                public static final String USER_NAME = "users_username";
                public static final String SESSION_KEY = "session_key";
                public static final String USER_VIP_CREDIT = "users_vipcredit";
            }
        }

    }

    /**
     * Statuses are numeric strings, not ints. CEVRIMICI is the only one with a value of its own;
     * the other seven share one string, so comparing against any of them also matches the rest.
     */
    public class OnlineStatus {
        public final static String ARA_VERMIS = "4.0";
        public final static String CEVRIMICI = "1.0";
        public final static String FALDA = "4.0";
        public final static String MESGUL = "4.0";
        public final static String UYGUN = "4.0";
        public final static String NOBETCI = "4.0";
        public final static String UZAKTA = "4.0";
        public final static String GUNICI_AKTIF = "4.0";
    }

    /**
     * These are lower-case names with no slashes, so each names a single collection rather than a
     * path.
     */
    public class FirestoreCollections {
        public final static String FALS = "fals";
        public final static String MESSAGES = "messages";
    }

    // Credit product ids
    public static final String CREDIT_1 = "daltabex1credit";
    public static final String CREDIT_5 = "daltabex5credits";
    /**
     * Unlike its neighbours, this id has no shared prefix and its number comes first, so take ids
     * from these constants instead of building one from a credit count.
     */
    public static final String CREDIT_10 = "10kredi";
    public static final String CREDIT_20 = "daltabex20credits";
    public static final String CREDIT_50 = "daltabex50";
    public static final String CREDIT_100 = "daltabex100";

    // Intent Strings
    public static final String intentWarlockName = "warlockName";
    /**
     * Each key below names an Intent extra; the putting and getting sides must pass the same
     * constant, since extras are looked up by exact string.
     */
    public static final String intentWarlockPhoto = "warlockPhoto";
    public static final String intentWarlockId = "warlockId";
    public static final String intentWarlockFortuneList = "warlockFortunes";
    public static final String intentGoogleAccount = "googleAccount";
    public static final String intentFacebookAccount = "facebookAccount";
    public static final String intentAboutWarlock = "about";
    public static final String intentIsSocialAccount = "isSocialAccount";
    public static final String intentSocialAccountId = "socialAccountId";
    public static final String intentEmail = "email";
    public static final String intentNameSurname = "nameSurname";
    public static final String intentProfilePicture = "profilePicture";
    /**
     * The field name says BirthDay but the key is "birthdate", so pass the constant rather than a
     * literal that matches the field name.
     */
    public static final String intentBirthDay = "birthdate";
    public static final String intentGender = "gender";
    public static final String intentButtonFacebookLogin = "facebookLogin";
    public static final String intentHeaderPlaceHolderView = "headerPlaceHolderView";
    public static final String intentIsRegistered = "isRegistered";

    // Sentinel for a missing int value
    public static final int INT_NULL = -2147480589;

    // Ad unit ids
    public static final String BANNER_AD_ID = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * This is a separate constant from the banner id, so each ad format can point to its own unit.
     */
    public static final String REWARD_AD_ID = "YOUR_REWARD_AD_UNIT_ID";
}
