/*
 * Password reset screen: the user types an email address, and the button sends it to
 * WebServices.forgotPassword while a progress dialog is shown. The reply status decides which
 * toast appears. Leaving through GeriGit goes back to the Splash screen instead of just closing.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

public class ForgotPasswordActivity extends AppCompatActivity {

    String veri_string;
    ProgressDialog pDialog;

    MaterialDialog dialog;

    EditText inputEmail;
    EditText inputPassword;

    final Context context = this;

    private Prefs prefManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        prefManager = new Prefs(context);


        initToolbar();
        // The click listener reads inputEmail only when the button is clicked, so assigning that
        // field after this call still works.
        GirisKontrol();


        inputEmail = findViewById(R.id.kullaniciadi);

    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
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


    // Giriş kontrolü "giriş" butonu
    public void GirisKontrol() {
        Button kayit = findViewById(R.id.girisyap);
        kayit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputEmail.length() < 7) {
                    Utils.errorToast(context, getString(R.string.empty_mail));
                } else {
                    resetPassword();
                }
            }
        });
    }

    public void GeriGit(View V) {
        if (V.getId() == R.id.gerigit) {
            // Starts Splash explicitly with a slide animation before finishing, rather than
            // relying on the back stack.
            startActivity(new Intent(this, Splash.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            finish();
        }
    }

    private void resetPassword() {
        // Rebuilt on every attempt and stored in the field, so each callback dismisses the dialog
        // of its own request.
        dialog = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.red))
                .build();
        dialog.show();


        WebServices.forgotPassword(inputEmail.getText().toString(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Status 0 reports that the password was sent to the mail and 101 that the address
                // is not valid. Any other status shows the server's own message. All three use
                // errorToast.
                if (response.getStatus() == 0) {
                    Utils.errorToast(context, getString(R.string.pass_to_the_mail));
                } else if (response.getStatus() == 101) {
                    Utils.errorToast(context, getString(R.string.invalid_mail));
                } else {
                    Utils.errorToast(context, response.getMessage());
                }
                dialog.dismiss();

            }

            @Override
            public void onFailure(BaseResponse response) {
                dialog.dismiss();
            }
        });
    }



}
