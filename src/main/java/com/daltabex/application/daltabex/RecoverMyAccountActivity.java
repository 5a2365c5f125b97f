/*
 * Recovers an account with a one-time PIN. The intent supplies username, email, phone and id, and
 * the screen hides the email or SMS option when that value is empty. Tapping an option calls
 * WebServices.createPIN with the id and a channel name and, on status 0, reveals the PIN field.
 * The send button posts the username and the typed PIN to WebServices.loginViaPin; on status 0 the
 * result JSON becomes a User, is stored in Prefs and Globals, and NewMainActivity opens. Both
 * requests use the same dialog field for their progress spinner.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.daltabex.application.R;
import com.daltabex.application.model.User;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverMyAccountActivity extends AppCompatActivity {

    final Context context = this;
    ProgressDialog pDialog;
    MaterialDialog dialog;
    private Prefs prefManager;

    private Button btnSend;
    private TextInputEditText etPin;
    private TextView tvMail, tvSMS;
    private LinearLayout cvMail, cvSMS, llPin;

    /**
     * These defaults are overwritten in onCreate by getStringExtra, which returns null for a
     * missing extra.
     */
    private String username = "";
    private String email = "";
    private String phone = "";
    private String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_my_account);
        // Extras are read before setupUI, which puts email and phone into the views and tests
        // them.
        username = getIntent().getStringExtra("username");
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        id = getIntent().getStringExtra("id");
        initToolbar();
        setupUI();
    }

    private void setupUI() {
        prefManager = new Prefs(context);
        btnSend = (Button) findViewById(R.id.btnSend);
        etPin = (TextInputEditText) findViewById(R.id.etPin);
        tvSMS = (TextView) findViewById(R.id.tvSMS);
        tvMail = (TextView) findViewById(R.id.tvMail);
        cvSMS = (LinearLayout) findViewById(R.id.cvSMS);
        cvMail = (LinearLayout) findViewById(R.id.cvMail);
        tvSMS.setText(phone);
        tvMail.setText(email);
        // Hiding an option for an empty value means a PIN can only be requested through a channel
        // that has a value.
        if (email.equals("")) {
            cvMail.setVisibility(View.GONE);
        }

        if (phone.equals("")) {
            cvSMS.setVisibility(View.GONE);
        }
        // llPin is shown only after createPin gets status 0.
        llPin = (LinearLayout) findViewById(R.id.llPin);
        cvSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPin("sms");
            }
        });

        cvMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPin("email");
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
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

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Acts only for the gerigit view, restarting from Splash; finish() drops this screen from the
     * stack.
     */
    public void GeriGit(View v) {
        if (v.getId() == R.id.gerigit) {
            startActivity(new Intent(this, Splash.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            finish();
        }
    }

    /**
     * type is "sms" or "email" from the two option listeners and is sent to the server together
     * with the account id.
     */
    private void createPin(String type) {
        Log.e("createPin", "id: "+id+"  - type: "+type);
        // Indeterminate progress dialog, kept in the field so the callbacks can dismiss it.
        dialog = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.purple))
                .build();
        dialog.show();
        WebServices.createPIN(id, type, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                Log.e("createPin", response.getResponseJson().toString());
                // Status 0 counts as success; any other status shows the server message and leaves
                // the PIN field as it was.
                if (response.getStatus() == 0) {
                    Utils.successToast(context, response.getMessage());
                    llPin.setVisibility(View.VISIBLE);
                } else {
                    Utils.errorToast(context, response.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(BaseResponse response) {
                // On failure only the dialog is closed; no message is shown.
                dialog.dismiss();
            }
        });
    }

    private void login() {
        dialog = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.purple))
                .build();
        dialog.show();
        // Sends the username from the intent, not the id that createPin used, together with the
        // typed PIN.
        WebServices.loginViaPin(username, etPin.getText().toString(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    Utils.successToast(context, response.getMessage());
                    JSONObject json = null;
                    try {
                        // Expects result with a users object holding USERNAME, ID and VIPCREDIT,
                        // plus session_key and avatar.buyuk; a missing key throws JSONException,
                        // caught below, which leaves the user on this screen.
                        json = response.getDataJson().getJSONObject("result");
                        JSONObject users = json.getJSONObject("users");
                        User mUser = new User(
                                users.getString("USERNAME"),
                                users.getInt("ID"),
                                json.getString("session_key"),
                                users.getDouble("VIPCREDIT"),
                                json.getJSONObject("avatar").getString("buyuk"));

                        // Saved in Prefs first and then copied into Globals, with the name and id
                        // read back from Prefs, so both stores hold the same session.
                        prefManager.setSessionKey(mUser.getTokenKey());
                        prefManager.setCredit(String.valueOf(mUser.getCredit()));
                        prefManager.setPicUrl(mUser.getProfilePicURL());
                        prefManager.setUserId(String.valueOf(mUser.getUserID()));
                        prefManager.setUserName(mUser.getUserName());

                        Globals.getInstance().setSessionKey(mUser.getTokenKey());
                        Globals.getInstance().setUserName(prefManager.getUserName());
                        Globals.getInstance().setUserId(prefManager.getUserId());
                        Log.e("Login", "successful");
                        Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // NewMainActivity instance, and finish() removes this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Utils.errorToast(context, response.getMessage());
                }
                // Reached on every status, including after a JSON error or after finish(), so the
                // dialog is always dismissed on success.
                dialog.dismiss();
            }

            @Override
            public void onFailure(BaseResponse response) {
                dialog.dismiss();
            }
        });
    }
}
