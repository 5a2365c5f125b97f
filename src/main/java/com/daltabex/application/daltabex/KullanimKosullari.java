/*
 * Shows the terms of use and the privacy notice, both loaded from the server as HTML. onCreate
 * sets up the toolbar with an up arrow and then starts two independent requests to getUsageTerms,
 * one per document key. Each callback writes result.aciklama into its own TextView, so the two
 * replies never overwrite each other. The back button in the layout returns to Splash.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;

public class KullanimKosullari extends AppCompatActivity {


    private final String TAG = "KullanimKosullari";
    final Context context = this;
    ProgressDialog pDialog;
    TextView tvGizlilikPolitikasi;
    TextView tvKullanimKosullari;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kullanim_kosullari);
        initToolbar();
        tvKullanimKosullari = (TextView)findViewById(R.id.tvKullanimKosullari);
        tvGizlilikPolitikasi = (TextView)findViewById(R.id.tvGizlilikPolitikasi);

        getKullanimKosullari();
        getGizlilikPolitikasi();



    }

    public void initToolbar(){

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        Log.e(TAG, "#REACHED 3");
        // After setSupportActionBar with a Toolbar, getSupportActionBar() returns that toolbar's
        // action bar, so these calls do not hit null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Log.e(TAG, "#REACHED 4");
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow behaves exactly like the system back button.
        onBackPressed();
        return true;
    }


    @Override
    protected void onResume(){

        super.onResume();


    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    private void getKullanimKosullari(){
        WebServices.getUsageTerms("kullanim_kosullari", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Only status 0 is treated as success; any other status shows the server message
                // in an error toast.
                if(baseResponse.getStatus() == 0){
                    try {
                            // Html.fromHtml turns the server's HTML into styled text, so markup
                            // shows as formatting rather than as raw tags.
                            tvKullanimKosullari.setText(Html.fromHtml(baseResponse.getDataJson().getJSONObject("result").getString("aciklama")));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }else {
                    Toasty.error(context, baseResponse.getMessage()).show();
                }



            }

            // A failed request is ignored: no message is shown and the text view keeps its
            // previous content.
            @Override
            public void onFailure(BaseResponse errorResponse) {

            }
        });
    }
    private void getGizlilikPolitikasi(){
        WebServices.getUsageTerms("gizlilik_bildirimi", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {

                try {
                    // The status is not checked here; if result.aciklama is missing, the
                    // JSONException is only printed and the view keeps its previous content.
                    tvGizlilikPolitikasi.setText(Html.fromHtml(baseResponse.getDataJson().getJSONObject("result").getString("aciklama")));

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(BaseResponse errorResponse) {

            }
        });
    }

    public void GeriGit(View v){

        switch(v.getId()){

            case R.id.gerigit:
                // Opens Splash with a push-up animation and finishes this screen;
                // overridePendingTransition must follow startActivity to apply to that transition.
                startActivity(new Intent(KullanimKosullari.this
                        ,Splash.class));
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                finish();
                break;

        }

    }

    /**
     * Shows a long toast through the application context, so the toast does not hold a reference
     * to this activity.
     */
    public void mesajGoster(String mesaj) {
        Toast.makeText(getApplicationContext(), mesaj,
                Toast.LENGTH_LONG).show();
        return;
    }

}
