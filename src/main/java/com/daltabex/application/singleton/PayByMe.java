/*
 * Lets the user buy credits by mobile payment. On opening, the screen asks the server for the
 * user's phone number and fills it in. The user picks an amount and confirms, which starts the
 * payment; one minute after a successful start, a check call is sent with the refId the server
 * returned. All three calls go through WebServices.MobilOdeme with a different first argument and
 * share one ProgressDialog. Tapping the info text opens the SMS payment screen.
 */
package com.daltabex.application.singleton;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.util.Prefs;

import org.json.JSONException;

public class PayByMe extends AppCompatActivity {
    private EditText phoneNumber;
    private ProgressDialog pDialog;
    private TextView tvInfo;
    private Button buttonConfirm;
    private RadioGroup radioGroup;
    /**
     * Stays 0 until an amount is picked. canConfirm rejects the confirm path while nothing is
     * checked, so the button never sends 0.
     */
    private int credit = 0;
    private final String refId = "";
    Prefs prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("deneme 0");
        setContentView(R.layout.pay_by_me);
        System.out.println("deneme 01");
        prefManager = new Prefs(this);
        // initToolbar reads prefManager, so prefManager must be created first.
        initToolbar();

        // Must exist before the phone-number request at the end of onCreate, which shows it.
        pDialog = new ProgressDialog(this);
        System.out.println("deneme 011");

        phoneNumber = (EditText) findViewById(R.id.editTPhoneNumber);
        tvInfo = findViewById(R.id.tvInfo);
        // Html.fromHtml renders the markup inside the string resource as styled text.
        tvInfo.setText(Html.fromHtml(getString(R.string.paybyme_info)));
        tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PayByMe.this, PayWithSms.class));
            }
        });
        System.out.println("deneme 012");
        buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        System.out.println("deneme 013");
        radioGroup = (RadioGroup) findViewById(R.id.radioGroupCredits);
        System.out.println("deneme 014");
        System.out.println("deneme 02");
        // Maps the checked button id to an amount of 5, 10, 20 or 50. An id outside these four
        // leaves credit at its previous value.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioCredit_50) {
                    credit = 50;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioCredit_5) {
                    credit = 5;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioCredit_10) {
                    credit = 10;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioCredit_20) {
                    credit = 20;
                }
            }
        });
        System.out.println("deneme 03");
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a 10-character phone number with 20 selected sends "basla", that number
                // and "20". MobilOdemeBasla parses "20" back to an int.
                if (canConfirm()) {
                    MobilOdemeBasla("basla", phoneNumber.getText().toString(), credit + "", null);
                }
            }
        });
        System.out.println("deneme 04");
        // Runs on every onCreate, including after the activity is recreated. A late reply
        // overwrites whatever the user has typed into the phone field.
        MobilOdemeTel("get_tel_no", null, null, null);
    }

    public void initToolbar() {
        // initiate toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was called just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tvCredit = toolbar.findViewById(R.id.tvCredit);
        // Shows the balance stored in Prefs, read once when the toolbar is built. The calls on
        // this screen do not refresh it.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayByMe.this, BuyCreditPage.class));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back and returns to the previous screen.
        onBackPressed();
        return true;
    }

    /**
     * Sends amount 0 and uses only the "gsm_no" field of the reply. If that field is missing, the
     * error is printed and the phone field is left as it was.
     */
    private void MobilOdemeTel(String e, String s, String number, String refId) {
        pDialog.setMessage("Bekleyiniz");
        pDialog.show();

        WebServices.MobilOdeme(e, s, 0, refId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // hide keeps the dialog so later calls can reuse it; onDestroy dismisses it.
                pDialog.hide();
                try {
                    phoneNumber.setText(response.getDataJson().getString("gsm_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                pDialog.hide();
                mesajGoster("fail");
            }
        });

    }

    private void MobilOdemeBasla(String e, String s, final String miktar, String refId) {
        pDialog.setMessage("Bekleyiniz");
        pDialog.show();

        // Integer.parseInt throws NumberFormatException on non-numeric text. The only caller
        // passes credit + "", which is always digits.
        WebServices.MobilOdeme(e, s, Integer.parseInt(miktar), refId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(final BaseResponse response) {
                pDialog.hide();

                try {
                    System.out.println("paybyme 1");
                    System.out.println(miktar);
                    System.out.println(response.getMessage());
                    AlertDialog.Builder builder = new AlertDialog.Builder(PayByMe.this);
                    builder.setTitle("Kredi Ödeme");
                    // If the reply lacks "mesaj", the JSONException skips both this dialog and the
                    // scheduled check.
                    builder.setMessage(response.getDataJson().getString("mesaj"));
                    builder.setPositiveButton(PayByMe.this.getResources().getString(R.string.okey), null);
                    // A screen the user has left can't show the dialog; the check below still runs.
                    if (!isFinishing()) {
                        builder.show();
                    }

                    // The Handler binds to the looper of the thread that runs onSuccess, and the
                    // delayed runnable runs on that thread.
                    Handler handler = new Handler();
                    // 60000 ms is one minute. Nothing cancels this post, so the check runs even if
                    // the user has left the screen by then.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // refId is read from the same reply when the runnable runs. If it
                                // is missing, the error is printed and no check is sent.
                                MobilOdemeKontrol("kontrol", null, null, response.getDataJson().getString("refId"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 60000);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                pDialog.hide();
                mesajGoster("fail");
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismiss removes the dialog's window when the activity is destroyed.
        if (pDialog != null)
            pDialog.dismiss();
    }

    /**
     * May run a minute after the user has left the screen, when showing the dialog can throw. The
     * empty catch lets the check request still go out.
     */
    private void MobilOdemeKontrol(String e, String s, String number, String refId) {
        pDialog.setMessage("Bekleyiniz");
        try {
            pDialog.show();
        } catch (Exception err) {
        }

        WebServices.MobilOdeme(e, s, 0, refId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                pDialog.hide();
                // Any reply routed to onSuccess shows the success toast; the payload is not read.
                mesajGoster(getString(R.string.success));
            }

            @Override
            public void onFailure(BaseResponse response) {
                pDialog.hide();
                mesajGoster("fail");
            }
        });
    }

    private Boolean canConfirm() {
        Boolean result = false;
        // Requires exactly 10 characters of raw text; whether they are digits is not checked.
        if (phoneNumber.getText().length() == 10) {
            // -1 is the value RadioGroup returns when no button is checked.
            if (radioGroup.getCheckedRadioButtonId() != -1) {
                result = true;
            } else {
                mesajGoster("Lütfen almak istediğiniz kredi miktarını seçiniz.");
            }
        } else {
            mesajGoster("Lütfen telefon numaranızı giriniz.");
        }
        return result;
    }

    public void mesajGoster(String mesaj) {
        // Uses the application context with LENGTH_LONG, so the toast is not tied to this
        // activity.
        Toast.makeText(getApplicationContext(), mesaj, Toast.LENGTH_LONG).show();
    }

}
