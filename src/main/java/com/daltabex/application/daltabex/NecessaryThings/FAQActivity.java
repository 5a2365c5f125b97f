/*
 * Loads the FAQ text once in onCreate and shows it as HTML in a text view, hiding the progress bar
 * when the request ends either way.
 */
package com.daltabex.application.daltabex.NecessaryThings;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;

/**
 * Frequently asked questions ("SSS"), opened from NecessaryThingsActivity. The text comes from
 * genel/sabitler.php with the key "sss", read like the terms and about texts
 * (data.result.aciklama, HTML).
 */
public class FAQActivity extends AppCompatActivity {
    /**
     * Key passed to getUsageTerms; it selects which stored text the server returns.
     */
    static final String FAQ_KEY = "sss";
    private final Context context = this;
    private TextView tvFaq;
    private ProgressBar pb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initToolbar();
        tvFaq = (TextView) findViewById(R.id.tvFaq);
        // Lets links in the HTML answer be tapped.
        tvFaq.setMovementMethod(LinkMovementMethod.getInstance());
        pb = (ProgressBar) findViewById(R.id.pbFaq);
        getFaq();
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

    private void getFaq() {
        WebServices.getUsageTerms(FAQ_KEY, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Hidden whatever the status, and in onFailure too.
                pb.setVisibility(View.GONE);
                if (baseResponse.getStatus() == 0) {
                    try {
                        // Reads data.result.aciklama. If result or aciklama is missing, the
                        // exception is only logged and the text view keeps whatever the layout
                        // gave it.
                        tvFaq.setText(Html.fromHtml(baseResponse.getDataJson().getJSONObject("result").getString("aciklama")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-zero status shows the server's message; a failed request shows nothing
                    // but removes the progress bar.
                    Toasty.error(context, baseResponse.getMessage()).show();
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                pb.setVisibility(View.GONE);
            }
        });
    }
}
