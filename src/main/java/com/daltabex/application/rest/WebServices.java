/*
 * Turns app actions into form posts to the server, one static method per server script. The class
 * has no fields: every value comes from the arguments, Globals and Utils at the moment of the
 * call, so the methods need no call order among themselves. Almost every request carries the
 * current language as dil, and the login, registration, support and live-session calls also carry
 * device and installation identity fields. JsonHttpResponseHandler picks a callback by how the
 * reply body parses, and each method overrides only some of those callbacks. A JSON array, from a
 * success or from most error replies, is wrapped in a BaseResponse and passed to
 * ResponseHandler.onSuccess. Calls that attach images open each content URI before building the
 * request and give up without sending if one cannot be opened; the File-based live calls catch a
 * missing file and send anyway.
 */
package com.daltabex.application.rest;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for the server API. Each method builds a RequestParams, wraps it in a
 * BaseRequest with a relative script path, posts it through a fresh DaltabexHttpClient and adapts
 * the JSON array reply into a BaseResponse for the caller's ResponseHandler.
 */
public class WebServices {

    /**
     * Registers a new account from profile fields plus a device and installation identity, and
     * picks the registration type from whichever social id is filled. The three failure shapes are
     * handled differently. A JSON-array error body and a JSON-object error body both reach
     * responseHandler.onSuccess, the object first wrapped into a one-element array. A text error
     * body reaches only the library default, and responseHandler is not called for it.
     */
    public static void registerUser(String username, String email, String birthday, String gender, String relationshipStatus, String google_id, String facebook_id, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("client", "android");
        params.add("username", username);
        params.add("email", email);
        params.add("cinsiyet", gender);
        params.add("iliski_durumu", relationshipStatus);
        params.add("dogum_tarihi", birthday);
        // dil is read from Globals when the params are built, so changing the language after this
        // call does not alter this request.
        params.add("dil", Globals.getInstance().getLanguage());

        // Facebook is tested before Google, so when both ids are filled the Google id is dropped:
        // facebook_id "f1" with google_id "g1" sends kayit_tipi facebook and only facebook_id
        // "f1". Null and "" are treated alike, so two empty ids fall through to the plain
        // registration type with no social id field at all.
        if (facebook_id != null && !facebook_id.equals("")) {
            params.add("kayit_tipi", "facebook");
            params.add("facebook_id", facebook_id);
        } else if (google_id != null && !google_id.equals("")) {
            params.add("kayit_tipi", "google");
            params.add("google_id", google_id);
        } else {
            params.add("kayit_tipi", "normal");
        }
        // The bundle id is a fixed literal, not read from the running package. It and the device
        // fields after it reuse the same keys in login, loginViaPin, createPIN, the
        // support-message calls and the live-session calls.
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("client_version", Utils.getAppVersion());
        // uuid is the installation id from Globals, separate from device_id above, so the server
        // receives two distinct identifiers for this install.
        params.add("uuid", Globals.getInstance().getInstallationId());

        BaseRequest request = new BaseRequest("oturum/kullanici/kayit.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        // The trailing false argument is passed to DaltabexHttpClient.post; the methods that pass it
        // are registerUser, login, loginViaPin, createPIN, forgotPassword,
        // sendCrmMessageWithoutLogin and getUsageTerms, all of which run before or outside a
        // logged-in session.
        httpClient.post(request, new JsonHttpResponseHandler() {
            // The library calls this overload when a success body parses as a JSON array. A
            // success body that parses as a JSON object goes to an onSuccess overload this handler
            // does not override, so it does not reach responseHandler.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    // This override cannot declare the checked JSONException that
                    // ResponseHandler.onSuccess may throw, so the exception is wrapped in
                    // RuntimeException. A parse error inside the caller's handler therefore
                    // escapes the library callback instead of being lost.
                    throw new RuntimeException(e);
                }
            }


            // A JSON-array error body is wrapped exactly like a success body and passed to
            // onSuccess, not onFailure. Callers of this method can tell an error from a normal
            // reply only by the content of the BaseResponse.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("register", "onFailure1");
            }

            // A failure whose body is text that does not parse as JSON lands here. Only the
            // library default runs, and responseHandler is not called.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

            }

            // A JSON-object error body is put into a fresh one-element array so BaseResponse gets
            // the same shape as a normal reply: {"k":1} becomes [{"k":1}], and the logged length
            // is 1.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }, false);
    }

    /**
     * Logs in through one of three routes picked from the ids: facebook first, then google, else
     * the plain username. users_key carries the chosen id or the username. Only a JSON-array
     * success reaches responseHandler. The one failure override just calls super, and JSON error
     * bodies fall to the library defaults, so a failed login is not reported to responseHandler.
     */
    public static void login(String username, String password, String google_id, String facebook_id, String google_email, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("client", "android");
        if (facebook_id != null && !facebook_id.equals("")) {
            params.add("giris_tipi", "facebook");
            params.add("users_key", facebook_id);
            // In the facebook route the google_email argument is sent under the facebook_email
            // key. Callers therefore pass the account email in that one parameter for either
            // social type.
            params.add("facebook_email", google_email);
        } else if (google_id != null && !google_id.equals("")) {
            params.add("giris_tipi", "google");
            params.add("users_key", google_id);
            params.add("google_email", google_email);
        } else {
            // When both ids are null or empty, for example facebook_id "" and google_id null, this
            // route sends the username as users_key with giris_tipi username.
            params.add("giris_tipi", "username");
            params.add("users_key", username);
        }
        // users_password is added after the route is chosen, so a social login also sends whatever
        // password string the caller passes, alongside the social id.
        params.add("users_password", password);
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("client_version", Utils.getAppVersion());
        params.add("uuid", Globals.getInstance().getInstallationId());
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("oturum/kullanici/giris.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        }, false);
    }

    /**
     * Posts to the same login script as login, with giris_tipi pin_kodu. usersKey names the
     * account, and pinCode is sent in place of users_password, which this call leaves out. As with
     * login, responseHandler hears only a JSON-array success, and every failure shape stays with
     * the library.
     */
    public static void loginViaPin(String usersKey, String pinCode, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("client", "android");
        params.add("giris_tipi", "pin_kodu");
        params.add("users_key", usersKey);
        params.add("pin_kodu", pinCode);
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("client_version", Utils.getAppVersion());
        params.add("uuid", Globals.getInstance().getInstallationId());
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("oturum/kullanici/giris.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        }, false);
    }

    /**
     * Requests a login PIN for users_id and passes mesaj_tipi through unchanged. It sends the
     * device and installation fields but, unlike most calls here, no dil. A JSON-array body
     * reaches responseHandler.onSuccess on success and on failure alike; JSON-object and text
     * failures stop at the library defaults.
     */
    public static void createPIN(String users_id, String mesaj_tipi, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("mesaj_tipi", mesaj_tipi);
        params.add("users_id", users_id);
        params.add("bundle_id", "com.daltabex.application");
        params.add("uuid", Globals.getInstance().getInstallationId());
        // Utils.getAppVersion is passed straight to add elsewhere, so it already yields a String.
        // The empty-string concatenation changes it only when it is null, and then sends the text
        // "null".
        params.add("client_version", "" + Utils.getAppVersion() + "");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());

        BaseRequest request = new BaseRequest("oturum/giris-pin-olustur.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }, false);
    }

    /**
     * Sends both copies of the new password under separate keys without comparing them. It uses
     * the post overload without the trailing boolean. Only a JSON-array success reaches
     * responseHandler, because the text-body failure override only calls super and JSON error
     * bodies go to the library defaults.
     */
    public static void changePassword(String newPassword, String newPasswordAgain, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("new_password", newPassword);
        params.add("new_password_again", newPasswordAgain);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("kullanici/sifre-guncelle.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends only the email address and the language. A JSON-array body reaches
     * responseHandler.onSuccess on success and on failure; a JSON-object or text failure is left
     * to the library.
     */
    public static void forgotPassword(String usersEmail, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("users_email", usersEmail);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("genel/sifremi-unuttum.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }, false);
    }

    /**
     * Sends only dil; no account id is among the params. A JSON-array body on either outcome goes
     * to responseHandler.onSuccess, so the caller must read the BaseResponse to learn whether the
     * call succeeded.
     */
    public static void closeAccount(final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("kullanici/kayit-dondur.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Unlike closeAccount, this call names the account explicitly by users_id. A JSON-array body
     * on success or failure reaches responseHandler.onSuccess.
     */
    public static void reactivateAccount(String users_id, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("users_id", users_id);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("aaa/donuk-hesap-coz.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * forgetMe is sent verbatim as beni_unut and is not checked here, so its format is agreed
     * between the caller and the server. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void logout(String forgetMe, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("beni_unut", forgetMe);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("aaa/logout.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends the app version and the language. The JSON-array failure override only calls super,
     * and no other failure shape is overridden. responseHandler is therefore called only when a
     * success body parses as a JSON array.
     */
    public static void verify(final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        // As in createPIN, the prefix matters only when the version is null, in which case the
        // field becomes the text "null".
        params.add("client_version", "" + Utils.getAppVersion());
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("aaa/verify.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Sends the fixed bundle id, the device id and the app version, and logs the two identifiers
     * before sending. As with verify, no failure shape reaches responseHandler; only a JSON-array
     * success does.
     */
    public static void start(final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("client_version", "" + Utils.getAppVersion());
        Log.e("START API", "device_id: " + Globals.getInstance().getDeviceId() + " client_version: " + Utils.getAppVersion());
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("aaa/start.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Requests the comment images for fortune fals_fid. A JSON-array success reaches
     * responseHandler; a text failure only calls super, and JSON error bodies go to the library's
     * own handlers.
     */
    public static void getCommentImages(String fals_fid, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/yorum-resimleri.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends an answer to the existing support thread crmId, with an optional screenshot and the
     * device and installation fields. The URI is opened before anything else is built. If a
     * non-null imageUri cannot be opened, the method logs and returns, no request is sent, and
     * responseHandler is not called.
     */
    public static void sendCrmAnswer(final String crmId, String crmMessage, Uri imageUri, Context context, final ResponseHandler responseHandler) {

        InputStream inputStream = null;
        try {
            if (imageUri != null)
                inputStream = context.getContentResolver().openInputStream(imageUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("sendCrmMessageWoLogin", "File cannot be opened in the given uri.");
            return;
        }

        RequestParams params = new RequestParams();
        params.add("crm_id", crmId);
        params.add("crm_message", crmMessage);
        params.add("bundle_id", "com.daltabex.application");
        params.add("uuid", Globals.getInstance().getInstallationId());
        params.add("client_version", "" + Utils.getAppVersion() + "");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("dil", Globals.getInstance().getLanguage());

        // Multipart is forced even when no screenshot is attached, so the body type is the same
        // with or without an image.
        params.setForceMultipartEntityContentType(true);
        if (imageUri != null) {
            Log.e("sendCrmAnswer", "resim gonderildi.");
            // The opened stream is stored in the params and not read here; it is consumed when the
            // request body is written.
            params.put("screenshot", inputStream);
        }
        BaseRequest request = new BaseRequest("genel/crm-cevap-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            // A JSON-array error reply is forwarded through onSuccess, as for a success, so the
            // caller inspects the BaseResponse to tell them apart.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }


    /**
     * Requests the images of fortune fals_fid. fals_fid must not be null, because it is passed to
     * Log.e as the message and Log rejects a null message before the request is built.
     */
    public static void getFortuneImages(String fals_fid, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        Log.e("fals_fid", fals_fid);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("fal/resimler.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends a support message without a session. crmEmail is the reply address, ad_soyad is a
     * fixed literal, and the installation uuid is sent, the same id getCrmMessagesWoLogin lists
     * messages by. An optional screenshot URI is opened first; if it cannot be opened the method
     * returns without sending and without calling responseHandler. A JSON-array body on either
     * outcome reaches responseHandler.onSuccess.
     */
    public static void sendCrmMessageWithoutLogin(String crmMessage, String crmEmail, Uri imageUri, Context context, final ResponseHandler responseHandler) {

        InputStream inputStream = null;
        try {
            if (imageUri != null)
                inputStream = context.getContentResolver().openInputStream(imageUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("sendCrmMessageWoLogin", "File cannot be opened in the given uri.");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("crm_message", crmMessage);
        params.add("crm_email", crmEmail);
        params.add("ad_soyad", "Ziyaretçi");
        params.add("uuid", Globals.getInstance().getInstallationId());
        // Log.e needs a non-null message, so the installation id must be non-null here.
        // getCrmMessagesWoLogin wraps the same log call in a try.
        Log.e("uuid", Globals.getInstance().getInstallationId());
        // Multipart is forced before the screenshot check, so the body is multipart whether or not
        // an image follows.
        params.setForceMultipartEntityContentType(true);

        if (imageUri != null) {
            // The same stream opened at the top is attached here. With a null imageUri it stays
            // null, and this branch is skipped.
            params.put("screenshot", inputStream);
        }
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("client_version", "" + Utils.getAppVersion());
        params.add("bundle_id", "com.daltabex.application");
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("genel/crm-mesaj-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        }, false);
    }

    /**
     * offset and limit are sent as decimal text, so offset 20 with limit 10 goes out as "20" and
     * "10". A JSON-array body on success or failure reaches responseHandler.onSuccess.
     */
    public static void getPrivateFortuneWarlockList(int offset, int limit, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("offset", "" + offset);
        params.add("limit", "" + limit);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/ozel/falcilar.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * The warlock id is sent under users_id. The empty-string prefix sends a null warlockId as the
     * text "null" rather than leaving the field out.
     */
    public static void getPrivateFortunesOfWarlock(String warlockId, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("users_id", "" + warlockId);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/ozel/kullanici-falci-fallar.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Lists fortunes with a search key, a page window, and a sort key sent as siralama. search_key
     * and order go out exactly as given. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void getPrivateFortunes(String search_key, int offset, int limit, String order, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("search_key", search_key);
        params.add("offset", "" + offset);
        params.add("limit", "" + limit);
        params.add("siralama", order);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("fal/ozel/listele.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Requests list entry of_listesi_id for falci_id. Both ids are written to the error log
     * through string concatenation before sending, so a null id logs as "null" instead of
     * throwing.
     */
    public static void getPrivateFortune(String of_listesi_id, String falci_id, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("of_listesi_id", of_listesi_id);
        params.add("falci_id", falci_id);
        params.add("dil", Globals.getInstance().getLanguage());
        Log.e("getPrivateFortune", "of_listesi_id:" + of_listesi_id + "  -  falci_id:" + falci_id);
        BaseRequest request = new BaseRequest("fal/ozel/falci-istekleri.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Sends robot_id to the bot script. robot_id is logged through concatenation, so a null id is
     * logged as "null". Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void tellerBot(String robot_id, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("robot_id", robot_id);
        params.add("dil", Globals.getInstance().getLanguage());
        Log.e("tellerBot", "robot_id:" + robot_id);
        BaseRequest request = new BaseRequest("falci/bot.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Sends one list-based fortune: the list id, the answers as a string list, the mail and sms
     * flags, and zero or more images. Images are opened in URI order before the request is built,
     * and a URI that cannot be opened aborts the whole call with no request and no callback. Both
     * JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void sendPrivateFortune(String ozelFalListId, JSONArray soruCevapdizisi, Uri[] mResultsOk, Context context, boolean mail, boolean sms, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.put("of_listesi_id", ozelFalListId);
        params.add("dil", Globals.getInstance().getLanguage());

        // The flags go out as "1" or "0". getTellerListYeni sends its Boolean as "true" or "false"
        // instead, so the encoding belongs to each field and is not shared.
        params.add("fal_yorumu_mail_adresime_gelsin", (mail) ? "1" : "0");
        params.add("fal_yorumlandi_bilgisi_sms_gelsin", (sms) ? "1" : "0");

        List<String> stringArrayList = new ArrayList<>();
        // Each answer becomes one string at the same index, so fal_bilgileri stays aligned with
        // soruCevapdizisi. JSON nulls and entries that getString cannot read both become the
        // literal "null" instead of being dropped. Example: ["a", null] becomes ["a", "null"],
        // still two entries.
        for (int i = 0; i < soruCevapdizisi.length(); i++) {
            try {
                if (soruCevapdizisi.isNull(i)) {
                    stringArrayList.add("null");
                } else {
                    stringArrayList.add(soruCevapdizisi.getString(i));
                }

            } catch (Exception e) {
                stringArrayList.add("null");
            }
        }
        // The list is stored with put as a single value, and RequestParams decides how its
        // elements are named in the body.
        params.put("fal_bilgileri", stringArrayList);

        // mResultsOk must not be null. An empty array skips this whole block and leaves a plain
        // form body with only the text fields.
        if (mResultsOk.length > 0) {
            List<InputStream> inputStreams = new ArrayList<>();
            for (int i = 0; i < mResultsOk.length; i++) {
                // Null slots are skipped, so image indexes are compacted: [u0, null, u2] opens two
                // streams and sends them as resimler[0] and resimler[1].
                if (mResultsOk[i] != null) {
                    try {
                        InputStream inputStream = context.getContentResolver().openInputStream(mResultsOk[i]);
                        inputStreams.add(inputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Returning here sends nothing and calls no handler, even when earlier
                        // URIs opened, so the caller gets no reply for this attempt.
                        return;
                    }
                }
            }

            // Multipart is forced whenever the array is non-empty, even if every slot was null and
            // no image part follows.
            params.setForceMultipartEntityContentType(true);
            for (int i = 0; i < inputStreams.size(); i++) {
                // Each part name carries its compacted index in square brackets. There is one part
                // per opened stream, in the order the URIs appear.
                params.put("resimler[" + i + "]", inputStreams.get(i));
            }
        }

        BaseRequest request = new BaseRequest("fal/ozel/gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Uploads one image as ozel_fal_resmi. mResultsOk is opened without a null check, unlike the
     * optional screenshots elsewhere. An open failure logs and returns with no request and no
     * callback. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void sendPrivateFortuneImages(Uri mResultsOk, Context context, final ResponseHandler responseHandler) {

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(mResultsOk);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("rest", "File cannot be opened in the given uri.");
            return;
        }

        RequestParams params = new RequestParams();
        params.setForceMultipartEntityContentType(true);

        // The stream is attached before dil. Part order does not change which fields the server
        // receives.
        params.put("ozel_fal_resmi", inputStream);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/ozel-fal-resim-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }


    /**
     * Sends fals_ftype 8 to the promotion-end script, the same request body that promotionControl
     * sends. A JSON-array body on either outcome reaches responseHandler.onSuccess.
     */
    public static void getPromotionFortuneLeftTime(String requestCase, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("fals_ftype", "8");
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/promo-bitis.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends fals_ftype 4 to the same promotion-end script, matching promotionControlTarot field
     * for field. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void getPromotionFortuneLeftTimeTarot(String requestCase, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("fals_ftype", "4");
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/promo-bitis.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only dil. A JSON-array body on success or failure reaches responseHandler.onSuccess.
     */
    public static void getAvatarList(final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("kullanici/avatar-liste.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The falci_id argument is sent under the users_id key, not under falci_id as in
     * getWarlockFortunes. offset and limit go out as decimal text, so 0 and 20 become "0" and
     * "20".
     */
    public static void getWarlockComments(String falci_id, int offset, int limit, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("users_id", falci_id);
        params.add("offset", "" + offset);
        params.add("limit", "" + limit);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("falci/yorumlari.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * This is the only call here that sends the app version under the key version rather than
     * client_version. The value is passed to add directly, with no string prefix.
     */
    public static void getWarlockFortunes(String falciId, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("falci_id", falciId);
        params.add("dil", Globals.getInstance().getLanguage());
        params.add("version", Utils.getAppVersion());

        BaseRequest request = new BaseRequest("falci/baktigi-fallar.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Lists the accounts matched to this device, sending the fixed bundle id and the device id,
     * which is also logged. The JSON-array failure override only calls super, so responseHandler
     * hears only a JSON-array success.
     */
    public static void getUsers(final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        Log.e("getUsers API", "device_id: " + Globals.getInstance().getDeviceId());
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("oturum/cihazla-eslesen-uyelikler.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }


    /**
     * Sends a fortune request with its type, the chosen teller's username, a message, and the mail
     * and sms flags as "1" or "0". It shares its script with sendYildiznameFortune and
     * sendRuyaYorumu, which send other field sets. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void sendFortune(String fals_ftype, String falci_username, String fals_mesaji, boolean mail, boolean sms, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("fals_ftype", fals_ftype);
        params.add("falci_username", falci_username);
        params.add("fals_mesaji", fals_mesaji);
        params.add("fal_yorumu_mail_adresime_gelsin", (mail) ? "1" : "0");
        params.add("fal_yorumlandi_bilgisi_sms_gelsin", (sms) ? "1" : "0");
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/gonder.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }


    /**
     * Sends type, teller and notification flags to the start script. mail and sms are boxed
     * Booleans unboxed in the ternaries, so passing null for either throws NullPointerException
     * before any request is built.
     */
    public static void falGonderimBaslat(String fals_ftype, String falci_username, Boolean mail, Boolean sms, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("fals_ftype", fals_ftype);
        params.add("falci_username", falci_username);
        // Each flag becomes "1" or "0": true selects 1, and the empty-string prefix turns it into
        // the text "1". This is the same text sendFortune produces from its primitive flags.
        params.add("fal_yorumu_mail_adresime_gelsin", "" + (mail ? 1 : 0));
        params.add("fal_yorumlandi_bilgisi_sms_gelsin", "" + (sms ? 1 : 0));
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/gonderim-baslat.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);

                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            // JSON-array and JSON-object error bodies both reach responseHandler.onSuccess, the
            // object first wrapped into a one-element array. A text error body is only logged, and
            // responseHandler is not called for it.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("falGonderimBaslat", "onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("falGonderimBaslat", "onFailure2");

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("falGonderimBaslat", "onFailure3");
            }

        });
    }

    /**
     * Sends the type, the fortune id and the message. Failures are split by body shape. A
     * JSON-array error goes to responseHandler.onSuccess. A text error and a JSON-object error go
     * to responseHandler.onFailure: the text case with an empty BaseResponse, the object case with
     * the object wrapped in a one-element array.
     */
    public static void falGonderimTamamla(String fals_ftype, String fals_fid, String fals_mesaji, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("fals_ftype", fals_ftype);
        params.add("fals_fid", fals_fid);
        params.add("fals_mesaji", fals_mesaji);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/gonderim-tamamla.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("falGonderimTamamla", "onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    // "[]" parses to an empty array, so onFailure receives a BaseResponse with no
                    // entries. The catch is reached only if that parse throws, because onFailure
                    // itself declares no JSONException.
                    BaseResponse baseResponse = new BaseResponse(new JSONArray("[]"));
                    responseHandler.onFailure(baseResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("falGonderimTamamla", "onFailure2");

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                // No try is needed here because ResponseHandler.onFailure declares no checked
                // exception.
                responseHandler.onFailure(baseResponse);
                Log.e("falGonderimTamamla", "onFailure3");
            }

        });
    }


    /**
     * Sends twelve caller-supplied fields plus dil to the same script as sendFortune, each added
     * exactly as given. Unlike sendFortune, it sends no mail or sms flags. Both JSON-array
     * outcomes reach responseHandler.onSuccess.
     */
    public static void sendYildiznameFortune(String fals_ftype, String falci_username, String ad_soyad, String anne_ad, String sex, String iliski, String d_tarih, String d_saat, String y_sehir, String d_yer, String meslek, String fals_mesaji, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("fals_ftype", fals_ftype);
        params.add("falci_username", falci_username);
        params.add("ad_soyad", ad_soyad);
        params.add("anne_ad", anne_ad);
        params.add("sex", sex);
        params.add("iliski", iliski);
        params.add("d_tarih", d_tarih);
        params.add("d_saat", d_saat);
        params.add("y_sehir", y_sehir);
        params.add("d_yer", d_yer);
        params.add("meslek", meslek);
        params.add("fals_mesaji", fals_mesaji);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("fal/gonder.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Sends seven caller-supplied fields plus dil to the same script as sendFortune, with no
     * notification flags. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void sendRuyaYorumu(String fals_ftype, String falci_username, String ad_soyad, String sex, String iliski, String d_tarih, String gordukleri, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("fals_ftype", fals_ftype);
        params.add("falci_username", falci_username);
        params.add("ad_soyad", ad_soyad);
        params.add("sex", sex);
        params.add("iliski", iliski);
        params.add("d_tarih", d_tarih);
        params.add("gordukleri", gordukleri);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/gonder.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }


    /**
     * Resends fortune fals_fid for users_id to the teller falci_username with a new message. mail
     * and sms are boxed Booleans unboxed in the ternaries, so null for either throws
     * NullPointerException before sending. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void sendFortuneAgain(String users_id, String fals_fid, String falci_username, String fals_mesaji, Boolean mail, Boolean sms, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("users_id", users_id);
        params.add("fals_fid", fals_fid);
        params.add("falci_username", falci_username);
        params.add("fals_mesaji", fals_mesaji);
        params.add("fal_yorumu_mail_adresime_gelsin", "" + (mail ? 1 : 0));
        params.add("fal_yorumlandi_bilgisi_sms_gelsin", "" + (sms ? 1 : 0));
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/tekrar-gonder.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }


    /**
     * Asks the profile script for the single field named by the istenenler value. getUserInfo uses
     * the same script and differs only in that value.
     */
    public static void getUserCredit(String users_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("users_id", users_id);
        params.add("istenenler", "VIPCREDIT");
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("kullanici/profil.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * istenenler here is a comma-separated list of six names with no spaces. It is sent as one
     * string, not as a multi-valued field.
     */
    public static void getUserInfo(String users_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("users_id", users_id);
        params.add("istenenler", "USERNAME,EMAIL,SEX,MedeniDurum,BIRTHDAY,MOBILE");
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("kullanici/profil.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Builds the same request as getPromotionFortuneLeftTime: fals_ftype 8 and dil to the
     * promotion-end script. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void promotionControl(final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("fals_ftype", "8");
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/promo-bitis.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Builds the same request as getPromotionFortuneLeftTimeTarot, with fals_ftype 4. Both
     * JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void promotionControlTarot(final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("fals_ftype", "4");
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/promo-bitis.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * comment_show is an int sent as decimal text, so 1 goes out as "1". The transaction id and
     * the comment text are sent as given.
     */
    public static void fortuneSendComment(String fals_trcid, String comment_comment, int comment_show, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("comment_comment", comment_comment);
        params.add("comment_show", "" + comment_show);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("kullanici/fal-yorumu-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends question soru for transaction trcid under the ucretli path.
     * fortuneSendQuestionPromotion sends the same fields and differs only in the script path.
     */
    public static void fortuneSendQuestion(String trcid, String soru, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("trcid", trcid);
        params.add("soru", soru);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/ek-soru/ucretli/sor.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Same fields as fortuneSendQuestion, posted under the promo path. A JSON-array body on either
     * outcome reaches responseHandler.onSuccess.
     */
    public static void fortuneSendQuestionPromotion(String trcid, String soru, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("trcid", trcid);
        params.add("soru", soru);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/ek-soru/promo/sor.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends mobil_key as given, with dil. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void payWithSms(String mobil_key, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("mobil_key", mobil_key);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("kullanici/mobil-odeme.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only the fortune id and dil. A JSON-array body on success or failure reaches
     * responseHandler.onSuccess.
     */
    public static void cancelFortune(String fals_fid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/iptal.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * yildiz is a String passed through unchanged, so the caller formats the rating value.
     * votePromoAdditionalQuestion sends the same three fields to its own path.
     */
    public static void voteAdditionalQuestion(String trcid, String id, String yildiz, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("trcid", trcid);
        params.add("id", id);
        params.add("yildiz", yildiz);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/ek-soru/ucretli/yildiz.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Same three fields as voteAdditionalQuestion, under the promo path.
     */
    public static void votePromoAdditionalQuestion(String trcid, String id, String yildiz, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("trcid", trcid);
        params.add("id", id);
        params.add("yildiz", yildiz);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/ek-soru/promo/yildiz.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only trcid and dil to the ucretli cancel script; cancelAdditionalQuestionPromo mirrors
     * it under the promo path.
     */
    public static void cancelAdditionalQuestion(String trcid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("trcid", trcid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/ek-soru/ucretli/kullanici-iptal.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Same fields as cancelAdditionalQuestion, under the promo path. Both JSON-array outcomes
     * reach responseHandler.onSuccess.
     */
    public static void cancelAdditionalQuestionPromo(String trcid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("trcid", trcid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/ek-soru/promo/kullanici-iptal.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Sends only fals_trcid and dil. refuseConditionalTelling sends the identical fields and
     * differs only in the script path.
     */
    public static void acceptConditionalTelling(String fals_trcid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/sartli/kabul-et.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Mirror of acceptConditionalTelling with a different script path. Both JSON-array outcomes
     * reach responseHandler.onSuccess.
     */
    public static void refuseConditionalTelling(String fals_trcid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/sartli/reddet.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends both the fortune id and the transaction id; neither is checked here, and both go out
     * as given.
     */
    public static void deleteFortune(String fals_fid, String fals_trcid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("fals_trcid", fals_trcid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/sil.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Starts a refund with the transaction id, user id, a message and an optional screenshot. If a
     * non-null imageUri cannot be opened, only the stack trace is printed, with no log line, and
     * the method returns with no request and no callback. The body is forced to multipart whether
     * or not a screenshot is attached.
     */
    public static void initiateRefund(String fals_TRCID, String users_ID, String mesaj, Uri imageUri, Context context, final ResponseHandler responseHandler) {

        InputStream inputStream = null;
        try {
            if (imageUri != null)
                inputStream = context.getContentResolver().openInputStream(imageUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return;
        }

        RequestParams params = new RequestParams();
        params.add("fals_TRCID", fals_TRCID);
        params.add("users_ID", users_ID);
        params.add("mesaj", mesaj);
        params.add("dil", Globals.getInstance().getLanguage());

        params.setForceMultipartEntityContentType(true);
        if (imageUri != null) {
            params.put("screenshot", inputStream);
        }

        BaseRequest request = new BaseRequest("kullanici/iade-baslat.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Sends only fals_trcid and dil. A JSON-array body on success or failure reaches
     * responseHandler.onSuccess.
     */
    public static void sendTimeoutFortuneToPool(String fals_trcid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/zaman-asimini-havuza-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * The byorumlasin argument is sent under the key fals_byorumlasin, next to the fortune id.
     */
    public static void fortunePool(String fals_fid, String byorumlasin, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("fals_byorumlasin", byorumlasin);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/baskasi-yorumlayabilir.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The argument burclar_gunluk_kayit_id is sent under the key burclar_gunluk_kayitlar_id. The
     * key, not the parameter name, is what the request carries.
     */
    public static void voteBurc(String oy, String burclar_gunluk_kayit_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("oy", oy);
        params.add("burclar_gunluk_kayitlar_id", burclar_gunluk_kayit_id);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("gunluk-burc/oy-ver.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends the transaction id and the fals_ulike value as given. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void voteFortune(String fals_trcid, String fals_ulike, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("fals_ulike", fals_ulike);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("fal/oyla.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends the transaction id, the new teller's username and a message. A JSON-array body on
     * success or failure reaches responseHandler.onSuccess.
     */
    public static void changeTeller(String fals_trcid, String yeni_falci_username, String fals_mesaji, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("yeni_falci_username", yeni_falci_username);
        params.add("fals_mesaji", fals_mesaji);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("falci/degistir.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only the prefix; unlike nearly every other call here, it adds no dil field. Both
     * JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void changeLanguage(String prefix, final ResponseHandler responseHandler) {


        RequestParams params = new RequestParams();
        params.add("prefix", prefix);

        BaseRequest request = new BaseRequest("genel/dil-degistir.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Lists tellers with optional filters. q must be non-null: an empty q leaves out
     * aranan_kelime, but a null q throws on equals. A null fal_tipi leaves out its field. Example:
     * q "" with fal_tipi null sends only offset, limit, siralama and dil.
     */
    public static void getTellerList(final String q, String fal_tipi, int offset, int limit, String order, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        if (!q.equals(""))
            params.add("aranan_kelime", q);
        if (fal_tipi != null)
            params.add("fal_tipi", fal_tipi);
        params.add("offset", "" + offset);
        params.add("limit", "" + limit);
        params.add("siralama", order);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("falci/liste.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getTellerList", "onFailure1");
            }

            // A text error body is only logged; responseHandler is not called for it. JSON-array
            // and JSON-object error bodies both go to responseHandler.onSuccess.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("getTellerList", "onFailure2");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getTellerList", "onFailure3");
            }
        });
    }

    /**
     * Same request as getTellerList plus hayran_olduklarim, taken from the Boolean's toString:
     * true gives "true", not the "1" that sendFortune uses for flags. isFan must be non-null. Its
     * failure logs reuse the getTellerList tag.
     */
    public static void getTellerListYeni(final String q, String fal_tipi, int offset, int limit, String order, Boolean isFan, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        if (!q.equals(""))
            params.add("aranan_kelime", q);
        if (fal_tipi != null)
            params.add("fal_tipi", fal_tipi);
        params.add("offset", "" + offset);
        params.add("limit", "" + limit);
        params.add("siralama", order);
        params.add("hayran_olduklarim", isFan.toString());
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("falci/liste.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getTellerList", "onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("getTellerList", "onFailure2");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getTellerList", "onFailure3");
            }
        });
    }

    public static void updateProfile(String users_password, String users_email, String users_mobile, String users_birthday, String users_sex, String users_medenidurum, String users_username, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (!users_password.equals("")) {
            params.add("users_password", users_password);
        }
        if (!users_email.equals("")) {
            params.add("users_email", users_email);
        }
        if (!users_mobile.equals("")) {
            params.add("users_mobile", users_mobile);
        }
        if (!users_birthday.equals("")) {
            params.add("users_birthday", users_birthday);
        }
        if (!users_sex.equals("")) {
            params.add("users_sex", users_sex);
        }

        if (!users_medenidurum.equals("")) {
            params.add("users_medenidurum", users_medenidurum);
        }

        if (!users_username.equals("")) {
            params.add("users_username", users_username);
        }
        BaseRequest request = new BaseRequest("kullanici/profil-guncelle.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Sends tablo_kolon as given, with dil. A JSON-array body on either outcome reaches
     * responseHandler.onSuccess.
     */
    public static void getUsageTerms(String tablo_kolon, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("tablo_kolon", tablo_kolon);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("genel/sabitler.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }, false);
    }

    /**
     * Each string field is prefixed with "", so a null islem, gsm_no or refId goes out as the text
     * "null". miktar is stored with put as an int rather than as pre-formatted text. Both
     * JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void MobilOdeme(String islem, String gsm_no, int miktar, String refId, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("islem", "" + islem);
        params.add("gsm_no", "" + gsm_no);
        params.put("miktar", miktar);
        params.add("refId", "" + refId);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("kullanici/mobil-odeme-istek.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends a purchase for the user id held in Globals, with the amount and the store response
     * text. Here every failure shape goes to responseHandler.onFailure: a JSON-array body as is, a
     * text body as an empty BaseResponse, and a JSON-object body wrapped in a one-element array.
     */
    public static void googlePayment(String miktar, String google_yanit, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("users_id", Globals.getInstance().getUserId());
        params.add("miktar", miktar);
        params.add("google_yanit", google_yanit);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("odeme/google-ode.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                responseHandler.onFailure(baseResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // new JSONArray() is empty: the same result falGonderimTamamla gets by parsing
                // "[]", but with no parse step that could throw.
                BaseResponse baseResponse = new BaseResponse(new JSONArray());
                responseHandler.onFailure(baseResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                responseHandler.onFailure(baseResponse);
            }
        });
    }

    /**
     * Sends the same user, amount and response fields as googlePayment to a separate error script,
     * with errorMessage in the google_yanit slot. Unlike googlePayment, its JSON-array failures go
     * to onSuccess.
     */
    public static void logGoogleError(String amount, String errorMessage, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("users_id", Globals.getInstance().getUserId());
        params.add("miktar", amount);
        params.add("google_yanit", errorMessage);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("odeme/google-hata.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Only a JSON-array success reaches responseHandler. The text failure override only calls
     * super, and JSON error bodies go to the library defaults.
     */
    public static void getAnnouncement(String users_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("users_id", users_id);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("genel/bildirim.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends the user id and teller id. HayranOl and HayranSil send the identical pair to other
     * scripts.
     */
    public static void isFan(String users_id, String falci_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("users_id", users_id);
        params.add("falci_id", falci_id);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("falci/hayrani-mi.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Same two ids as isFan, sent to the hayrani-ol script. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void HayranOl(String users_id, String falci_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("users_id", users_id);
        params.add("falci_id", falci_id);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("falci/hayrani-ol.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Same two ids as isFan, sent to the hayrani-sil script. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void HayranSil(String users_id, String falci_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("users_id", users_id);
        params.add("falci_id", falci_id);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("falci/hayrani-sil.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends a support message with subject, fortune number, answer text and an optional
     * screenshot. If a non-null imageUri cannot be opened, it returns without sending or calling
     * back. Only a JSON-array success reaches responseHandler, because the one failure override
     * only calls super.
     */
    public static void sendCrmMessage(String crm_message, String crm_subject, String crm_falno, String crm_answer, Uri imageUri, Context context, final ResponseHandler responseHandler) {

        InputStream inputStream = null;
        try {
            if (imageUri != null)
                inputStream = context.getContentResolver().openInputStream(imageUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("SendCrmMessage", "File cannot be opened in the given uri.");
            return;
        }

        RequestParams params = new RequestParams();

        // Multipart is forced before the stream is attached, so a message without a screenshot is
        // still sent as multipart.
        params.setForceMultipartEntityContentType(true);
        if (imageUri != null) {
            params.put("screenshot", inputStream);
        }
        params.add("crm_message", crm_message);
        params.add("crm_subject", crm_subject);
        params.add("crm_falno", crm_falno);
        params.add("crm_answer", crm_answer);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("kullanici/crm-mesaj-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Uploads one image for fals_fid as fal_resmi. A null imageUri still sends a multipart request
     * carrying only fals_fid and dil. JSON-array and JSON-object error bodies go to onSuccess; a
     * text error is only logged.
     */
    public static void sendImages(String fals_fid, Uri imageUri, Context context, final ResponseHandler responseHandler) {


        InputStream inputStream = null;
        try {
            if (imageUri != null)
                inputStream = context.getContentResolver().openInputStream(imageUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("sendImages", "File cannot be opened in the given uri.");
            return;
        }

        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("dil", Globals.getInstance().getLanguage());

        params.setForceMultipartEntityContentType(true);

        if (imageUri != null) {
            params.put("fal_resmi", inputStream);
        }

        BaseRequest request = new BaseRequest("fal/resim-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("sendImages", "onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("sendImages", "onFailure2");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("sendImages", "onFailure3");
            }
        });
    }


    /**
     * Sends the user id, an array of account emails, a root flag text, and the SIM id and operator
     * read from Globals. The email array goes to put whole, so RequestParams decides how its
     * entries are named.
     */
    public static void hediyeKredi(String users_id, String[] google_email, String root_bilgisi, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("users_id", users_id);
        params.put("google_email", google_email);
        params.put("root_bilgisi", root_bilgisi);
        params.put("sim_id", Globals.getInstance().getSimId());
        params.put("operator", Globals.getInstance().getOperator());
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("promosyon/oy.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    /**
     * Each optional field is added in its own try with an empty catch, so an exception while
     * adding one field drops only that field and the others still go out. dil is added outside any
     * try.
     */
    public static void HediyeVarmi(String[] google_accounts, String root_bilgisi, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        try {
            params.put("google_email", google_accounts);
        } catch (Exception ex) {
        }
        try {
            params.put("root_bilgisi", root_bilgisi);
        } catch (Exception ex) {
        }
        try {
            params.put("sim_id", Globals.getInstance().getSimId());
        } catch (Exception ex) {
        }
        try {
            params.put("operator", Globals.getInstance().getOperator());
        } catch (Exception ex) {
        }
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("promosyon/kontrol.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * kullanici_id is added inside a try whose catch is empty. If reading the user id from Globals
     * throws, the request is still sent without kullanici_id.
     */
    public static void getWarlock(String users_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("users_id", users_id);
        params.add("dil", Globals.getInstance().getLanguage());
        try {
            params.add("kullanici_id", Globals.getInstance().getUserId());
        } catch (Exception ex) {
        }


        BaseRequest request = new BaseRequest("falci/detay.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getWarlock", "onFailure1");
            }

            // A text error body is only logged here. JSON-array and JSON-object error bodies reach
            // responseHandler.onSuccess.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("getWarlock", "onFailure2");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getWarlock", "onFailure3");
            }
        });
    }

    /**
     * Sends the comment id with put and dil with add. A JSON-array body on either outcome reaches
     * responseHandler.onSuccess.
     */
    public static void deleteFortuneComment(String comment_comid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("comment_comid", comment_comid);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("fal/yorum-sil.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Sends the teller id and dil. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void getWorkingHours(String falci_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("falci_id", falci_id);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("falci/aktif-calisma-saatleri.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * base, platform and type_id are fixed literals. The country code, phone number and SIM id
     * come from the caller, not from Globals as in hediyeKredi.
     */
    public static void getPromotionCode(String country_code, String phone_number, String sim_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("base", "daltabex");
        params.put("platform", "android");
        params.put("type_id", "11");
        params.put("country_code", country_code);
        params.put("phone_number", phone_number);
        params.put("sim_id", sim_id);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("promosyon/telefona-kod-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends the code as given. A JSON-array body on either outcome reaches
     * responseHandler.onSuccess.
     */
    public static void verifyPromotionCode(String code, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("promosyon/kodu-dogrula.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * aranan_kelime is added as given, with no empty check, unlike getTellerList. JSON-array and
     * JSON-object error bodies reach onSuccess; a text error is only logged.
     */
    public static void getFortunes(int offset, int limit, String fals_ftype, String aranan_kelime, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("offset", "" + offset);
        params.add("limit", "" + limit);
        params.add("aranan_kelime", aranan_kelime);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("kullanici/fallar.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getFortunes", "onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("getFortunes", "onFailure2");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getFortunes", "onFailure3");
            }
        });
    }

    /**
     * Lists fans of falci_id in a window set by offset and limit. Its failure logs carry the
     * getBlackList tag, which is the tag to search for when tracing this call.
     */
    public static void getFanList(int offset, int limit, String falci_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("offset", "" + offset);
        params.add("limit", "" + limit);
        params.add("falci_id", falci_id);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("falci/hayranlari-listele.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getBlackList", "onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("getBlackList", "onFailure2");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getBlackList", "onFailure3");
            }
        });
    }

    /**
     * Sends the teller id and fortune id. Failure logs carry the getFortunes tag; JSON error
     * bodies reach onSuccess, and text errors are only logged.
     */
    public static void getTellerFortuneInfo(String falci_id, String fal_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("falci_id", falci_id);
        params.add("fal_id", fal_id);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("falci/fal-bilgileri.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getFortunes", "onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("getFortunes", "onFailure2");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getFortunes", "onFailure3");
            }
        });
    }

    /**
     * Sends only the page window and dil. Failure routing matches getFortunes, and its logs also
     * use the getFortunes tag.
     */
    public static void getBlackList(int offset, int limit, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("offset", "" + offset);
        params.add("limit", "" + limit);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("kullanici/karaliste.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getFortunes", "onFailure1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("getFortunes", "onFailure2");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(errorResponse);
                Log.e("jsonArray", "" + jsonArray.length());
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Log.e("getFortunes", "onFailure3");
            }
        });
    }

    /**
     * Sends crm_id with the caller's durum value. Only a JSON-array success reaches
     * responseHandler, because the one failure override only calls super.
     */
    public static void deleteCrmMessage(String crm_id, String durum, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("crm_id", crm_id);
        params.add("durum", durum);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("kullanici/crm-mesaj-durumu-degistir.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends only the target user's id and dil. Only a JSON-array success reaches responseHandler.
     */
    public static void blacklist(String karaliste_users_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("karaliste_users_id", karaliste_users_id);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("kullanici/karaliste-ekle-kaldir.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends only dil. A JSON-array success reaches responseHandler; a text failure only calls
     * super.
     */
    public static void getCrmMessages(final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("kullanici/crm-mesaj-listesi.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }


    /**
     * Lists support messages without a session, keyed by the installation uuid that
     * sendCrmMessageWithoutLogin also sends.
     */
    public static void getCrmMessagesWoLogin(final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        // The add and the log call both sit in the try, so an exception from either, such as Log.e
        // refusing a null id, is caught and logged under uuid_error. The request then goes out
        // with dil.
        try {
            params.add("uuid", Globals.getInstance().getInstallationId());
            Log.e("uuid_from_api", Globals.getInstance().getInstallationId());
        } catch (Exception e) {
            Log.e("uuid_error", "reached");
        }
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("genel/crm-mesaj-listesi.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Uploads an avatar for the user id held in Globals. users_id is added only when imageUri is
     * non-null, so a null URI sends a multipart body containing just dil. An open failure returns
     * with no request and no callback.
     */
    public static void sendProfilePic(Uri imageUri, Context context, final ResponseHandler responseHandler) {
        InputStream inputStream = null;
        try {
            if (imageUri != null)
                inputStream = context.getContentResolver().openInputStream(imageUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("SendCrmMessage", "File cannot be opened in the given uri.");
            return;
        }

        RequestParams params = new RequestParams();
        params.setForceMultipartEntityContentType(true);
        if (imageUri != null) {
            params.put("users_id", Globals.getInstance().getUserId());
            params.put("avatar", inputStream);
        }
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("kullanici/avatar-yukle.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends the transaction id, the username and the message text as given. Both JSON-array
     * outcomes reach responseHandler.onSuccess.
     */
    public static void sendBeforeInterpretComment(String fals_trcid, String users_username, String fsc_message, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("users_username", users_username);
        params.add("fsc_message", fsc_message);

        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/soru-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Sends the transaction id, type and islem as given. A JSON-array body on either outcome
     * reaches responseHandler.onSuccess.
     */
    public static void getFortuneDetail(String fals_trcid, String ftype, String islem, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("ftype", ftype);
        params.add("islem", islem);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/detay.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Logs both ids through concatenation, so nulls log as "null", before sending them. Both
     * JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void getFortuneStatus(String fals_trcid, String fals_ftype, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("fals_ftype", fals_ftype);
        params.add("dil", Globals.getInstance().getLanguage());
        Log.e("getFortuneStatus", "fals_trcid : " + fals_trcid + "  fals_ftype : " + fals_ftype);

        BaseRequest request = new BaseRequest("kullanici/fal-durumu.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only the transaction id and dil, after logging the id. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void fortuneDetail(String fals_trcid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        Log.e("fortuneDetail", "fals_trcid : " + fals_trcid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("kullanici/fal-detayi.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends the fortune id and image_handler_id as given. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void delFortunePic(String fals_fid, String image_handler_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("image_handler_id", image_handler_id);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("fal/resim-sil.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only fals_trcid and dil. A JSON-array body on success or failure reaches
     * responseHandler.onSuccess.
     */
    public static void MesajOkundu(String fals_trcid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_trcid", fals_trcid);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("kullanici/fal-oncesi-mesaj-okundu.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only dil to a fixed script path. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void getFortuneTypes(final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("genel/fal-ikonlari-6.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only duvar_id and dil. A JSON-array body on either outcome reaches
     * responseHandler.onSuccess.
     */
    public static void getWhoLikes(String duvar_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("duvar_id", duvar_id);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("duvar/begeni/listele.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only dil. Here a JSON-array error goes to responseHandler.onFailure, not onSuccess,
     * and needs no try because onFailure declares no JSONException.
     */
    public static void getBurcYorumu(final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("gunluk-burc/detay.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                responseHandler.onFailure(baseResponse);
            }
        });
    }

    /**
     * Sends only dil. A JSON-array body on success or failure reaches responseHandler.onSuccess.
     */
    public static void getFortuneHistory(final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("kullanici/fal-gecmisi.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends only dil. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void getPaymentHistory(final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("kullanici/odeme-gecmisi.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Sends ftype and trcid as given. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void sendFortuneViaMail(String ftype, String trcid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("ftype", ftype);
        params.add("trcid", trcid);
        params.add("dil", Globals.getInstance().getLanguage());


        BaseRequest request = new BaseRequest("fal/yorumu-mail-at.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends type, teller id and the device fields, without uuid, to the check script that runs
     * before a live session. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void checkBeforeStartLiveFortune(String ftype, String falci_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("ftype", ftype);
        params.add("falci_id", falci_id);
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("client_version", Utils.getAppVersion());
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("canli/fal/baslamadan-onceki-kontoller.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Starts a live session with the same fields as checkBeforeStartLiveFortune plus optional
     * images. The images are read as Files from each URI's path, not through a content resolver.
     */
    public static void startLiveFortune(String ftype, String falci_id, List<Uri> imageUriList, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("ftype", ftype);
        params.add("falci_id", falci_id);
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("client_version", Utils.getAppVersion());
        params.add("dil", Globals.getInstance().getLanguage());

        // imageUriList must not be null. An empty list skips the images field entirely.
        if (imageUriList.size() > 0) {
            File[] files = new File[imageUriList.size()];

            for (int i = 0; i < imageUriList.size(); i++) {
                // Only the URI's path component is used, so each path must name a readable file on
                // the device. A content URI's path is not such a file.
                files[i] = new File(imageUriList.get(i).getPath());
            }
            try {
                // put with a File array throws FileNotFoundException if a file is missing. The
                // empty catch lets the request be sent anyway.
                params.put("images[]", files);
            } catch (FileNotFoundException e) {

            }
        }

        BaseRequest request = new BaseRequest("canli/fal/baslat.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Uploads images for live fortune fals_fid as images[], reading each URI's path as a File, the
     * same way startLiveFortune does. mResultList must not be null, and an empty list sends only
     * fals_fid and dil.
     */
    public static void canliFalaResimliMesajGonder(String fals_fid, List<Uri> mResultList, final ResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("dil", Globals.getInstance().getLanguage());

        if (mResultList.size() > 0) {
            File[] files = new File[mResultList.size()];

            for (int i = 0; i < mResultList.size(); i++) {
                files[i] = new File(mResultList.get(i).getPath());
            }
            try {
                // A missing file raises FileNotFoundException here. The empty catch means the
                // request still goes out.
                params.put("images[]", files);
            } catch (FileNotFoundException e) {

            }
        }

        BaseRequest request = new BaseRequest("canli/fal/resim-yukle.php", params);
        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends the fortune id and the message text as given. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void sendNotification(String fals_fid, String message, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("message", message);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("canli/fal/bildirim-gonder.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends the fortune id and the user id held in Globals. A JSON-array body on either outcome
     * reaches responseHandler.onSuccess.
     */
    public static void sendStartNotification(String fals_fid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("users_id", Globals.getInstance().getUserId());
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("canli/fal/falciya-ilk-bildirim.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    /**
     * Sends only dil. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void checkGift(final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("kullanici/hediye-kontrol.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Sends the gift code under hediye_kayit_kod. Both JSON-array outcomes reach
     * responseHandler.onSuccess.
     */
    public static void acceptGift(String code, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("dil", Globals.getInstance().getLanguage());
        params.add("hediye_kayit_kod", code);

        BaseRequest request = new BaseRequest("kullanici/hediye-kabul.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Sends the fortune id and the device fields to the check script that runs before finishing.
     * finishLiveFortune sends the identical fields to its own path.
     */
    public static void checkBeforeFinishLiveFortune(String fals_fid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("client_version", Utils.getAppVersion());
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("canli/fal/bitirmeden-onceki-kontroller.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Same fields as checkBeforeFinishLiveFortune, sent to the finish script. Both JSON-array
     * outcomes reach responseHandler.onSuccess.
     */
    public static void finishLiveFortune(String fals_fid, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("client_version", Utils.getAppVersion());
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("canli/fal/bitir.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * A null falci_id leaves that field out. offset, limit and sira are ints sent as decimal text,
     * so sira 2 goes out as "2".
     */
    public static void getWallPosts(String falci_id, int offset, int limit, int sira, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (falci_id != null)
            params.add("falci_id", falci_id);
        params.add("offset", "" + offset);
        params.add("limit", "" + limit);
        params.add("sira", "" + sira);
        params.add("dil", Globals.getInstance().getLanguage());
        BaseRequest request = new BaseRequest("duvar/gonderi/listele.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * like is an int sent as decimal text under begen, so 1 goes out as "1". Both JSON-array
     * outcomes reach responseHandler.onSuccess.
     */
    public static void likePost(String duvar_id, int like, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("duvar_id", duvar_id);
        params.add("begen", "" + like);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("duvar/begeni/ekle-sil.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Sends the post id and the comment text as given. A JSON-array body on either outcome reaches
     * responseHandler.onSuccess.
     */
    public static void sendWallPostComment(String duvar_id, String text, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("duvar_id", duvar_id);
        params.add("text", text);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("duvar/yorum/ekle.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Sends only yorum_id and dil. Both JSON-array outcomes reach responseHandler.onSuccess.
     */
    public static void deleteComment(String yorum_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("yorum_id", yorum_id);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("duvar/yorum/sil.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();

        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Requests a fixed window of offset 0 and limit 100, with platform android; no paging is
     * exposed to the caller. Only a JSON-array success reaches responseHandler.
     */
    public static void getPostComments(String duvar_id, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("offset", "0");
        params.add("limit", "100");
        params.add("platform", "android");
        params.add("duvar_id", duvar_id);
        params.add("dil", Globals.getInstance().getLanguage());

        BaseRequest request = new BaseRequest("duvar/yorum/listele.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Cancels a live session with the fortune id and the device fields. showScriptName is a boxed
     * Boolean unboxed by the if, so null throws NullPointerException before the request is built.
     * When true, script_name carries the same literal as bundle_id.
     */
    public static void cancelLiveFortune(String fals_fid, Boolean showScriptName, final ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("fals_fid", fals_fid);
        params.add("bundle_id", "com.daltabex.application");
        params.add("device_id", Globals.getInstance().getDeviceId());
        params.add("device_brand", Utils.getDeviceBrand());
        params.add("device_model", Utils.getDeviceModel());
        params.add("device_os_version", Utils.getOSVersion());
        params.add("client_version", Utils.getAppVersion());
        params.add("dil", Globals.getInstance().getLanguage());
        if(showScriptName)
            params.add("script_name", "com.daltabex.application");

        BaseRequest request = new BaseRequest("canli/fal/iptal.php", params);

        DaltabexHttpClient httpClient = new DaltabexHttpClient();
        httpClient.post(request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(statusCode, headers, jsonArray);
                BaseResponse baseResponse = new BaseResponse(jsonArray);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                BaseResponse baseResponse = new BaseResponse(errorResponse);
                try {
                    responseHandler.onSuccess(baseResponse);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Callback contract for every method above. Only falGonderimTamamla, googlePayment and
     * getBurcYorumu ever call onFailure. Everywhere else, replies arrive through onSuccess or not
     * at all.
     */
    public interface ResponseHandler {

        /**
         * Receives JSON-array replies and, in most methods, JSON error bodies too, so it must
         * check the content. It may throw JSONException, which the calling callbacks rethrow
         * wrapped in RuntimeException.
         */
        public void onSuccess(BaseResponse baseResponse) throws JSONException;

        /**
         * Declares no checked exception, so the callers invoke it without a try. The BaseResponse
         * may be empty, as for a text error in falGonderimTamamla or googlePayment.
         */
        public void onFailure(BaseResponse baseResponse);

    }

}
