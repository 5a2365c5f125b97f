/*
 * Lets the user redeem a code received by SMS for credits. It shows the instructions, then sends
 * the entered code through WebServices.payWithSms. On status 0 it stores the new credit balance
 * from the reply in Prefs and shows a purchase-complete dialog. Any other status shows an
 * invalid-code dialog. From the success dialog the user can go to the fortunes list; from the
 * failure dialog, to the main screen.
 */
package com.daltabex.application.singleton;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.util.Prefs;

import org.json.JSONException;

public class PayWithSms extends AppCompatActivity {
    private Button buttonSend;
    private EditText editTextPassword;
    private ProgressDialog pDialog;
    private TextView bilgg;
    private String veri_string;
    Prefs prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paywithsms);
        prefManager = new Prefs(this);
        // initToolbar reads prefManager, so prefManager must exist first.
        initToolbar();

        bilgg = (TextView) findViewById(R.id.textInfo);
        // The instructions are built from inline HTML and rendered by Html.fromHtml as coloured
        // and bold text.
        CharSequence kredi_mesaj = Html.fromHtml("<font color=#868686>5 TL'ye 5 Kredi için</font> <font style=color=#232323><b>TMK5</b></font><br /><font color=#868686>10 TL'ye 10 Kredi için</font> <font style=color=#232323><b>TMK10</b></font><br /><font color=#868686>20 TL'ye 20 Kredi için</font> <font style=color=#232323><b>TMK20</b></font><br /><font color=#868686>yazıp</font> <b>6662</b><font color=#868686>'e SMS gönderin</font><br /><font color=#868686>Gelen mesajı 'evet' yazarak cevaplayın<br /><div></div><font color=#868686>Gönderilen Şifreyi aşağıdaki alana girin.</font><br /><font color=#868686>Krediniz hemen hesabınıza geçsin.</font>");

        bilgg.setText(kredi_mesaj);
        editTextPassword = (EditText) findViewById(R.id.eTextPassword);

        buttonSend = (Button) findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payWithSms();
            }
        });
    }

    public void initToolbar() {
        // initiate toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tvCredit = toolbar.findViewById(R.id.tvCredit);
        // Shows the balance stored in Prefs, read once. It is not updated when a purchase on this
        // screen saves a new balance.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayWithSms.this, BuyCreditPage.class));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void payWithSms() {

        // Each tap creates a new dialog. setCancelable(false) keeps Back from closing it while the
        // request is in flight.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(PayWithSms.this.getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();

        // The code text is sent exactly as typed; empty input is sent too.
        WebServices.payWithSms(editTextPassword.getText().toString(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                pDialog.hide();
                try {

                    // Status is the errno from the reply's first element. Zero counts as accepted.
                    // Any other value, including Const.INT_NULL when parsing failed, shows the
                    // invalid-code dialog.
                    if (response.getStatus() == 0) {

                        // Reads data.result.sonraki_kredi and stores it as given. If that field is
                        // missing, the JSONException skips both saving the balance and showing the
                        // success dialog.
                        prefManager.setCredit(response.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
                        hata();
                    } else {
                        hata2();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Failure only hides the progress dialog; no message is shown.
                pDialog.hide();
            }
        });

    }

    /**
     * Shows the purchase-complete dialog. setCancelable(false) means it closes only through one of
     * its two buttons.
     */
    public void hata() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Kredi Alımınız Gerçekleşmiştir.")
                .setCancelable(false)
                .setPositiveButton("Fal Baktır",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {


                                Intent i = new Intent(PayWithSms.this, FortunesListActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, an existing FortunesListActivity
                                // in the task is brought forward and everything above it, this
                                // screen included, is finished. Otherwise a new instance starts on
                                // top of this screen.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        })
                .setNegativeButton("Ana Sayfa",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Only closes the dialog; this screen stays open.
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows the invalid-code dialog. The retry button closes it and leaves the entered code in the
     * field for editing.
     */
    public void hata2() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Girdiğiniz Şifre Geçersizdir.")
                .setCancelable(false)
                .setPositiveButton("Tekrar Dene",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(PayWithSms.this.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // finish() after the CLEAR_TOP start closes this screen even when
                                // NewMainActivity was not already on the stack.
                                Intent i = new Intent(PayWithSms.this, NewMainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
