/*
 * Opening screen of a Katina card fortune: it shows the fortune and teller names, loads the
 * teller's note for the fortune type, and on next forwards the identifiers to KatinaFaliSonraki
 * and closes itself. In re-send mode onCreate disables the button, and getFortuneDetail runs
 * alongside getTellerFortuneInfo. Only a status-0 detail reply stores falSorusu and enables the
 * button, and every other outcome finishes the screen, so in that mode next never runs without the
 * old question.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Katina card fortune (type "13"): introduces the reading and the teller's note, then "next"
 * opens KatinaFaliSonraki, which sends it. Extras: "falciadi" (teller username), "falcid" (teller
 * id), "faltype", "faladi" (fortune name); for a re-send also "falid" (the fortune's fid, which
 * KatinaFaliSonraki passes to sendFortuneAgain as fals_fid) and "faltrcid" (its trcid, used here
 * to fetch the old question with fortuneDetail).
 */
public class KatinaFali extends AppCompatActivity {
    private final Context context = this;
    private ProgressDialog pDialog;
    private Prefs prefManager;
    private String falciadi, tellerID, faltype, faladi, falid, faltrcid;
    /** The previous question in re-send mode; stays null for a new fortune. */
    private String falSorusu;
    private TextView tvTellerMessage;
    private Button btnNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_katina_fali);
        prefManager = new Prefs(this);

        falciadi = getIntent().getStringExtra("falciadi");
        tellerID = getIntent().getStringExtra("falcid");
        faltype = getIntent().getStringExtra("faltype");
        // A missing faltype falls back to "13", so the note lookup and the forwarded extras always
        // have a type key.
        if (faltype == null) faltype = "13";
        faladi = getIntent().getStringExtra("faladi");
        falid = getIntent().getStringExtra("falid");
        faltrcid = getIntent().getStringExtra("faltrcid");

        initToolbar();

        TextView tvFortuneName = (TextView) findViewById(R.id.tvKatinaFortuneName);
        // A null or empty fortune name falls back to the generic title string.
        tvFortuneName.setText(faladi == null || faladi.equals("") ? getString(R.string.katina_title) : faladi);
        TextView tvTeller = (TextView) findViewById(R.id.tvKatinaTeller);
        // A missing teller name is formatted as an empty string instead of the text "null".
        tvTeller.setText(getString(R.string.katina_teller, falciadi == null ? "" : falciadi));
        tvTellerMessage = (TextView) findViewById(R.id.tvTellerMessage);

        btnNext = (Button) findViewById(R.id.btnKatinaNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        getTellerFortuneInfo();
        // Re-send mode: the old question is fetched first, and "next" waits for it.
        if (falid != null && faltrcid != null) {
            btnNext.setEnabled(false);
            getFortuneDetail();
        }
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        // The credit shown is the Prefs value at creation time and is not refreshed while this
        // screen stays open.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(KatinaFali.this, BuyCreditPage.class));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void next() {
        Intent intent = new Intent(context, KatinaFaliSonraki.class);
        // The user id comes from Prefs, not from this screen's extras.
        intent.putExtra("user", prefManager.getUserId());
        intent.putExtra("faltype", faltype);
        intent.putExtra("faladi", faladi);
        intent.putExtra("falciadi", falciadi);
        // Its presence switches KatinaFaliSonraki to re-send mode.
        if (falSorusu != null) intent.putExtra("falSorusu", falSorusu);
        // Forwarded even when null, so in new-fortune mode getStringExtra returns null for falid
        // on the next screen.
        intent.putExtra("falid", falid);
        startActivity(intent);
        // Finishing drops this screen from the back stack, so Back from KatinaFaliSonraki skips
        // it.
        finish();
    }

    /** The teller's note for this type: result.fallar[faltype].fal_mesaji, as TarotFali reads it. */
    private void getTellerFortuneInfo() {
        WebServices.getTellerFortuneInfo(tellerID, faltype, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                try {
                    if (response.getStatus() == 0) {
                        // Each getJSONObject throws when its key is missing, for example when
                        // fallar has no entry for faltype, and the catch below then leaves the
                        // note view as it was.
                        String falMesaji = response.getDataJson().getJSONObject("result")
                                .getJSONObject("fallar")
                                .getJSONObject(faltype)
                                .getString("fal_mesaji");
                        // A note that is only a newline is treated like an empty one and hides the
                        // view.
                        if (!falMesaji.equals("") && !falMesaji.equals("\n")) {
                            tvTellerMessage.setVisibility(View.VISIBLE);
                            tvTellerMessage.setText(falMesaji);
                        } else {
                            tvTellerMessage.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed note request changes nothing, and the screen stays usable.
            @Override
            public void onFailure(BaseResponse response) {
            }
        });
    }

    /** The old question of the fortune being re-sent: result.fals_mesaji of fortuneDetail(trcid). */
    private void getFortuneDetail() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();
        WebServices.fortuneDetail(faltrcid, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A null dialog means onDestroy has already run, so the reply is dropped instead
                // of touching a finished screen.
                if (pDialog == null) return;
                pDialog.dismiss();
                try {
                    if (response.getStatus() == 0) {
                        JSONObject falInfo = response.getDataJson().getJSONObject("result");
                        // getString throws when fals_mesaji is missing; the catch below then
                        // closes the screen and the button stays disabled.
                        falSorusu = falInfo.getString("fals_mesaji");
                        btnNext.setEnabled(true);
                    } else {
                        Utils.errorToast(context, response.getMessage());
                        // A re-send needs the existing fortune.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A network failure also closes the screen, with no message.
                if (pDialog == null) return;
                pDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the dialog also makes a reply that arrives later return early in
        // getFortuneDetail's callbacks.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
