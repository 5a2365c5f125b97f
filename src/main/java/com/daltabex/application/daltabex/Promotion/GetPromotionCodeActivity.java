/*
 * Takes a phone number and a country calling code and requests a promotion code, but only when the
 * SMS consent box is checked. The country code field starts with a default and is replaced by the
 * picker listener whenever the user selects a country. While the request runs, the progress bar is
 * shown and input is disabled. Status 0 opens VerifyPromotionCodeActivity and closes this screen;
 * any other status or a failure shows the server message and re-enables input.
 */
package com.daltabex.application.daltabex.Promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rilixtech.Country;
import com.rilixtech.CountryCodePicker;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Utils;

public class GetPromotionCodeActivity extends AppCompatActivity {

    private final Context context = this;

    CountryCodePicker ccp;
    /**
     * Always sent as an empty string with every request.
     */
    private final String sim = "";
    private String countryCode = "90"; // varsayılan olarak türkiyenin kodu
    private ProgressBar pb;
    private EditText etPhone;
    private CheckBox cbSMS;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_promotion_code);

        initToolbar();

        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        btnSend = (Button) findViewById(R.id.btnSend);
        cbSMS = (CheckBox) findViewById(R.id.cbSMS);
        etPhone = (EditText) findViewById(R.id.etPhone);
        pb = (ProgressBar) findViewById(R.id.pb);

        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                //selectedCountry.getPhoneCode() dan ülkelerin kodunu alabiliriz
              countryCode = selectedCountry.getPhoneCode();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the box unchecked, only a warning toast appears and no request is sent.
                if (cbSMS.isChecked()) {
                    getPromotionCode();
                } else {
                    Utils.warningToast(context, "Lütfen sms onayı veriniz.");
                }
            }
        });
    }

    public void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
         // getSupportActionBar returns the toolbar installed just above, so this depends on
         // setSupportActionBar running first.
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
     }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    private void getPromotionCode() {
        pb.setVisibility(View.VISIBLE);
        // Input stays disabled until a response arrives; every error path re-enables it, while the
        // success path leaves this screen instead.
        Utils.disableUserInteraction(this);
        // The phone number is sent exactly as typed; it is not trimmed or checked here.
        WebServices.getPromotionCode(countryCode, etPhone.getText().toString(), sim, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    //burada doğrulama koduna yönlendiriyoruz
                    Intent intent = new Intent(GetPromotionCodeActivity.this, VerifyPromotionCodeActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so Back from the verification screen does not
                    // return to it.
                    finish();
                } else {
                    pb.setVisibility(View.GONE);
                    Utils.errorToast(context, response.getMessage());
                    Utils.enableUserInteraction(GetPromotionCodeActivity.this);
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Failures show the message carried in the response object, not a fixed string.
                Utils.errorToast(context, response.getMessage());
                pb.setVisibility(View.GONE);
                Utils.enableUserInteraction(GetPromotionCodeActivity.this);
            }
        });
    }
}
