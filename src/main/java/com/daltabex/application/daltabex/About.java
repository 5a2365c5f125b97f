/*
 * Fetches a server-provided text and shows it. onCreate inflates the layout and binds tvAbout, and
 * only then calls getAbout, because that method's callback writes into the view. getAbout asks
 * WebServices for the usage-terms entry keyed "hakkimizda". A status of 0 renders the result's
 * "aciklama" field as HTML, and any other status shows the server message in an error toast.
 * GeriGit leaves for Splash.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;

public class About extends Splash {

    ProgressDialog pDialog;
    TextView tvAbout;
    final Context context = this;

    public About() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        tvAbout = (TextView) findViewById(R.id.tvAbout);
        getAbout();
    }



    private void getAbout()
    {
        WebServices.getUsageTerms("hakkimizda", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Status 0 is the success case; any other value skips parsing and shows the
                // server's message instead.
                if(baseResponse.getStatus()==0)
                {
                    try {
                        // Reads result.aciklama from the response JSON; if either key is missing,
                        // the exception is only logged and tvAbout keeps its layout text.
                        CharSequence aciklama = Html.fromHtml(baseResponse.getDataJson().getJSONObject("result").getString("aciklama"));
                        tvAbout.setText(aciklama);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                else
                {
                    Toasty.error(context, baseResponse.getMessage()).show();
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void GeriGit(View v) {
        switch (v.getId()) {
            case R.id.gerigit:
                // Starts a fresh Splash and finishes this screen rather than popping back to an
                // earlier one.
                startActivity(new Intent(About.this, Splash.class));
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                finish();
                break;
        }
    }

    public void mesajGoster(String text) {

        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
        toast.show();
    }
}
