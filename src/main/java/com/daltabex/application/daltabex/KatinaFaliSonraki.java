/*
 * Collects a question and delivery choices (email and SMS) and sends a fortune request to the
 * server through WebServices. It runs in one of two modes, chosen by whether the launching Intent
 * carried a "falSorusu" extra. Without it, FaliBaslat calls sendFortune, which posts a new
 * request. With it, sendFortune hands off to sendAgain, which re-sends an existing fortune
 * identified by "falid" together with the stored user id. Both paths handle the reply the same
 * way: status 0 stores the next credit value and opens NewMainActivity, status 105 offers the
 * credit purchase page, and any other status shows the server message.
 */
package com.daltabex.application.daltabex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;

public class KatinaFaliSonraki extends Activity {

    /**
     * These values are filled from the launching Intent's extras and from Prefs in onCreate; any
     * key absent from the extras stays null.
     */
    String faltype, falciadi, faladi, falSorusu, falid, userid, user;
    private final Context context = this;
    RadioGroup radiogrup;
    TextView yazi;
    Prefs prefManager;
    /**
     * Shared by both request methods: each call replaces it with a new dialog, and that request's
     * callbacks dismiss it.
     */
    private ProgressDialog pDialog;
    private EditText questionEditText;
    private CheckBox emailCheckBox, smsCheckBox;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katinafalisonraki);
        prefManager = new Prefs(this);
        // getExtras() returns null when the Intent has no extras, so this screen must be started
        // with at least one extra or these lines throw.
        user= getIntent().getExtras().getString("user");
        faltype=getIntent().getExtras().getString("faltype");
        faladi=getIntent().getExtras().getString("faladi");
        falciadi=getIntent().getExtras().getString("falciadi");
        falSorusu=getIntent().getExtras().getString("falSorusu");
        falid=getIntent().getExtras().getString("falid");
        // The numeric id from Prefs is turned into a String by concatenation, because
        // sendFortuneAgain takes it as text.
        userid = prefManager.getUserId() + "";

        radiogrup = (RadioGroup) findViewById(R.id.cinsiyetRadioGroup);
        yazi = (TextView) findViewById(R.id.act_photos_warning);
        questionEditText = (EditText) findViewById(R.id.questionEditText);
        smsCheckBox = (CheckBox) findViewById(R.id.smsCheckBox);
        emailCheckBox = (CheckBox) findViewById(R.id.emailCheckBox);
        // An existing question means this is a repeat request: hide the extra inputs
        if(falSorusu!=null)
        {
            radiogrup.setVisibility(View.GONE);
            yazi.setVisibility(View.GONE);
            questionEditText.setText(falSorusu);
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    public void FaliBaslat(View v){

        sendFortune();

    }

    private void sendFortune() {
        // The dialog cannot be cancelled, so it stays up until a callback dismisses it; onSuccess
        // and onFailure both do so first.
        pDialog = new ProgressDialog(KatinaFaliSonraki.this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        if(falSorusu==null)
        {
            // Sends the typed question as it is, including an empty string, with the current
            // checkbox states; the reply reaches one of the two callbacks below.
            WebServices.sendFortune(faltype, falciadi, questionEditText.getText().toString(), emailCheckBox.isChecked(), smsCheckBox.isChecked(), new WebServices.ResponseHandler() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    pDialog.dismiss();
                    try {
                        if (baseResponse.getStatus() == 0) {
                            // The remaining credit is stored from result.sonraki_kredi before
                            // navigating, so the next screen reads the updated value.
                            prefManager.setCredit(baseResponse.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
                            Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                            // Passes the id of the newly created fortune (result.fals_FID) on to
                            // the main screen.
                            intent.putExtra("falid", baseResponse.getDataJson().getJSONObject("result").getString("fals_FID"));
                            startActivity(intent);
                            finish();
                        } else if (baseResponse.getStatus() == 105) {
                            // Not enough credit: offer to open the credit purchase page
                            Toasty.error(KatinaFaliSonraki.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
                            // Choosing "yes" opens BuyCreditPage. This screen is not finished, so
                            // the user can come back and send again.
                            new MaterialDialog.Builder(KatinaFaliSonraki.this)
                                    .title(R.string.error)
                                    .content(R.string.do_you_want_to_go_to_credit_page)
                                    .positiveText(R.string.yes)
                                    .positiveColorRes(R.color.red)
                                    .negativeColorRes(R.color.black)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            startActivity(new Intent(KatinaFaliSonraki.this, BuyCreditPage.class));
                                        }
                                    }).show();
                        } else {
                            Utils.errorToast(context, baseResponse.getMessage());
                        }
                    } catch (JSONException e) {
                        // A malformed result is only logged; the dialog is already dismissed, so
                        // the user stays on this screen with no message.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(BaseResponse errorResponse) {
                    // A failed request only closes the dialog; no message is shown, and the inputs
                    // stay as typed for a retry.
                    pDialog.dismiss();
                }
            });
        }
        else{pDialog.hide();sendAgain();}

    }

    private void sendAgain() {
        pDialog = new ProgressDialog(KatinaFaliSonraki.this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        String query = questionEditText.getText().toString();
        // The repeat request is keyed by the user id and the existing fortune id; unlike the first
        // request, it sends no fortune type.
        WebServices.sendFortuneAgain(userid, falid, falciadi, query, emailCheckBox.isChecked(),smsCheckBox.isChecked(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                pDialog.dismiss();
                try {
                    if (baseResponse.getStatus() == 0) {
                        prefManager.setCredit(baseResponse.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
                        Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                        // With CLEAR_TOP, an instance of NewMainActivity already in the task is
                        // brought forward and the activities above it are removed, instead of a
                        // new copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (baseResponse.getStatus() == 105) {
                        // Not enough credit: offer to open the credit purchase page
                        Toasty.error(KatinaFaliSonraki.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
                        new MaterialDialog.Builder(KatinaFaliSonraki.this)
                                .title(R.string.error)
                                .content(R.string.do_you_want_to_go_to_credit_page)
                                .positiveText(R.string.yes)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        startActivity(new Intent(KatinaFaliSonraki.this, BuyCreditPage.class));
                                    }
                                }).show();
                    } else {
                        // This path shows the server message with a plain Toast, where the
                        // first-request path uses Utils.errorToast.
                        Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse errorResponse) {
               pDialog.dismiss();
            }
        });
    }

    public void GeriGit(View v){

        // Only the view with id gerigit closes the screen; clicks from any other view do nothing.
        switch(v.getId()){

            case R.id.gerigit:
                finish();
                break;

        }

    }

}
