/*
 * Logs a user in with username and password and routes the server's answer. checkAndLogin checks
 * the fields and calls login. A status-0 reply stores the session in Prefs and Globals and opens
 * NewMainActivity, while the frozen and wrong-password statuses branch into askReactivate and
 * showWrongPassword. A confirmed reactivation calls login again with the same credentials, and
 * text reads optional fields from those error replies. All requests share the one pDialog field,
 * which onDestroy nulls so that late callbacks return early.
 */
package com.daltabex.application.daltabex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.model.User;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Username and password login, started from Splash's girisyap button.
 * Statuses of oturum/kullanici/giris.php this screen branches on:
 * 0 = logged in (result.users{USERNAME,ID,VIPCREDIT}, result.session_key, result.avatar.buyuk,
 * read exactly as Splash.login does);
 * 401 = wrong password for an existing user; result may carry users_id, email and phone (masked
 * contact data), which offer the PIN recovery of RecoverMyAccountActivity;
 * 403 = the account is frozen; result.users_id is handed to WebServices.reactivateAccount, and the
 * login is tried again once that answers 0;
 * any other status shows the server's message.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    static final int STATUS_WRONG_PASSWORD = 401;
    static final int STATUS_FROZEN_ACCOUNT = 403;

    private final Context context = this;
    private ProgressDialog pDialog;
    private Prefs prefManager;
    private EditText etUsername, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefManager = new Prefs(this);
        // login sends device_id, so it is set before any request, as RegisterScreen does.
        setDeviceId();
        initToolbar();

        etUsername = (EditText) findViewById(R.id.etLoginUsername);
        etPassword = (EditText) findViewById(R.id.etLoginPassword);

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndLogin();
            }
        });

        Button btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ForgotPasswordActivity.class));
            }
        });
    }

    @SuppressLint("HardwareIds")
    private void setDeviceId() {
        // ANDROID_ID is read again on each creation and kept in the Globals singleton rather than
        // in Prefs.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Globals.getInstance().setDeviceId(androidId);
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void checkAndLogin() {
        // Only the username is trimmed; the password is sent exactly as typed, spaces included,
        // and counts as empty only when it has no characters at all.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (username.equals("")) {
            etUsername.setError(getString(R.string.login_empty_username));
            // Each failure marks the field and also shows a toast, and only the first empty field
            // is reported.
            Utils.warningToast(context, getString(R.string.login_empty_username));
        } else if (password.equals("")) {
            etPassword.setError(getString(R.string.login_empty_password));
            Utils.warningToast(context, getString(R.string.login_empty_password));
        } else {
            login(username, password);
        }
    }

    private void login(final String username, final String password) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.login_in_progress));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        WebServices.login(username, password, "", "", "", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // A null dialog means onDestroy has run, so the reply is ignored and nothing
                // touches a closed screen.
                if (pDialog == null) return;
                pDialog.dismiss();
                if (baseResponse.getStatus() == 0) {
                    try {
                        JSONObject result = baseResponse.getDataJson().getJSONObject("result");
                        JSONObject user_obj = result.getJSONObject("users");
                        // A missing key, such as avatar.buyuk, throws JSONException here, and
                        // since the Prefs writes come after this constructor, nothing is stored
                        // for a partial reply.
                        User _user = new User(
                                user_obj.getString("USERNAME"),
                                user_obj.getInt("ID"),
                                result.getString("session_key"),
                                user_obj.getDouble("VIPCREDIT"),
                                result.getJSONObject("avatar").getString("buyuk"));

                        // Prefs first, then Globals read back from prefs, as Splash.login does.
                        prefManager.setSessionKey(_user.getTokenKey());
                        prefManager.setCredit(String.valueOf(_user.getCredit()));
                        prefManager.setPicUrl(_user.getProfilePicURL());
                        prefManager.setUserId(String.valueOf(_user.getUserID()));
                        prefManager.setUserName(_user.getUserName());

                        // The session key comes straight from the user object, while name and id
                        // are read back from Prefs, so Globals holds the stored text form, for
                        // example ID 42 as "42".
                        Globals.getInstance().setSessionKey(_user.getTokenKey());
                        Globals.getInstance().setUserName(prefManager.getUserName());
                        Globals.getInstance().setUserId(prefManager.getUserId());
                        Log.e("Login", "successful");

                        Intent i = new Intent(getApplicationContext(), NewMainActivity.class);
                        // CLEAR_TOP closes screens above an existing NewMainActivity in the task,
                        // and finish removes this screen so Back does not return to login.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.errorToast(context, getString(R.string.login_error));
                    }
                } else if (baseResponse.getStatus() == STATUS_FROZEN_ACCOUNT) {
                    askReactivate(baseResponse, username, password);
                } else if (baseResponse.getStatus() == STATUS_WRONG_PASSWORD) {
                    showWrongPassword(baseResponse, username);
                } else {
                    Utils.errorToast(context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                if (pDialog == null) return;
                pDialog.dismiss();
                // onFailure always shows the connection-error text and never a server message.
                Utils.errorToast(context, getString(R.string.internet_connection_error));
            }
        });
    }

    /**
     * Wrong password: the server's message, and, when the reply names the account, a way to get a
     * PIN by SMS or e-mail (RecoverMyAccountActivity) or to reset the password.
     */
    private void showWrongPassword(BaseResponse baseResponse, final String username) {
        // A null data object or a missing result both give null here, and text turns every field
        // of a null object into "", so the dialog still opens with only OK and forgot password.
        JSONObject result = baseResponse.getDataJson() == null ? null : baseResponse.getDataJson().optJSONObject("result");
        final String usersId = text(result, "users_id");
        final String email = text(result, "email");
        final String phone = text(result, "phone");

        // Only a null message is replaced here; an empty one is shown as it is, whereas
        // askReactivate replaces both null and "".
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.error)
                .content(baseResponse.getMessage() == null ? getString(R.string.login_error) : baseResponse.getMessage())
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.black)
                .negativeText(R.string.forget_password)
                .negativeColorRes(R.color.red)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        startActivity(new Intent(context, ForgotPasswordActivity.class));
                    }
                });
        // Recovery needs the account id and at least one contact to send the PIN to.
        if (!usersId.equals("") && (!email.equals("") || !phone.equals(""))) {
            builder.neutralText(R.string.login_recover_account)
                    .neutralColorRes(R.color.red)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(context, RecoverMyAccountActivity.class);
                            // All four values are passed as strings, with "" for a missing
                            // contact; for example users_id 7 with a phone and no email still
                            // offers recovery.
                            intent.putExtra("username", username);
                            intent.putExtra("email", email);
                            intent.putExtra("phone", phone);
                            intent.putExtra("id", usersId);
                            startActivity(intent);
                        }
                    });
        }
        builder.show();
    }

    /**
     * Frozen account: asks, then WebServices.reactivateAccount(result.users_id); on status 0 the
     * same credentials are sent again.
     */
    private void askReactivate(BaseResponse baseResponse, final String username, final String password) {
        JSONObject result = baseResponse.getDataJson() == null ? null : baseResponse.getDataJson().optJSONObject("result");
        final String usersId = text(result, "users_id");
        // Without an id there is nothing to reactivate, so the reply is handled as a plain error
        // and no dialog opens.
        if (usersId.equals("")) {
            Utils.errorToast(context, baseResponse.getMessage());
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.login_frozen_title)
                .content(baseResponse.getMessage() == null || baseResponse.getMessage().equals("")
                        ? getString(R.string.login_frozen_question) : baseResponse.getMessage())
                .positiveText(R.string.login_reactivate)
                .positiveColorRes(R.color.red)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.black)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the positive button acts; cancel just closes the dialog and the
                        // login is not retried.
                        reactivate(usersId, username, password);
                    }
                })
                .show();
    }

    private void reactivate(String usersId, final String username, final String password) {
        // Reuses the pDialog field; the login dialog was already dismissed before askReactivate
        // ran, so the field now holds only this one.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        WebServices.reactivateAccount(usersId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (pDialog == null) return;
                pDialog.dismiss();
                if (baseResponse.getStatus() == 0) {
                    Utils.successToast(context, baseResponse.getMessage());
                    // login opens its own progress dialog, and a second frozen reply would ask
                    // again, so each retry needs a new confirmation.
                    login(username, password);
                } else {
                    Utils.errorToast(context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                if (pDialog == null) return;
                pDialog.dismiss();
                Utils.errorToast(context, getString(R.string.internet_connection_error));
            }
        });
    }

    /** The value under key as text; "" when the object or the key is missing or null. */
    private static String text(JSONObject object, String key) {
        // isNull is true for an absent key and for a JSON null, so a null value never reaches
        // optString and comes back as "".
        if (object == null || object.isNull(key)) return "";
        return object.optString(key, "");
    }

    @Override
    public void onDestroy() {
        // Nulling the shared dialog makes any login or reactivation callback that arrives
        // afterwards return early.
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
