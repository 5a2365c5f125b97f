/*
 * Shows a daily horoscope reading behind a rewarded ad and lets the user rate it. onCreate only
 * puts up a blocking progress dialog and loads the ad. The layout is built in setupUI, which runs
 * after the ad is closed, while a failed load or show ends the activity. setupUI wires the
 * toolbar, a banner ad, the web view and the rating controls, then getBurcYorumu fetches the
 * reading, renders its HTML and sets the toolbar title. Tapping the vote button or the rating bar
 * opens a dialog whose rating voteFortune sends along with the reading id that getBurcYorumu
 * stored.
 */
package com.daltabex.application.daltabex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class GunlukBurcActivity extends AppCompatActivity {


    private final String TAG = "GunlukBurcActivity";
    private RewardedAd rewardedAd;
    /**
     * Set to true when the ad reports an earned reward; the dismissal path below runs setupUI
     * without reading it.
     */
    private boolean isRewardOk = false;
    /**
     * The activity itself, kept so the anonymous callbacks can pass it where this would mean the
     * callback object.
     */
    private final Context context = this;
    public WebView webView;
    public String yorum = "";
    RatingBar ratingBar;
    public String myDate = "";
    public ProgressBar pb;
    private String burc_yorum_id;
    /**
     * The user's vote as a string. The server sends "0" when no vote exists, and vote() overwrites
     * it with the chosen rating before the server confirms it.
     */
    private String verilenoy;
    AlertDialog mAlertDialog = null;
    private Button btnVote;
    private TextView tvTitle;
    private ProgressDialog pDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Not cancelable, so the user cannot reach the empty activity before the ad finishes; it
        // stays up while the ad covers the screen and is closed in setupUI or in a failure
        // callback.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Reklam y\u00fckleniyor...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        loadRewardedAd();
    }

    private void loadRewardedAd() {
        // An ad is loaded only when none is held; every callback that finishes with an ad sets the
        // field back to null.
        if (rewardedAd == null) {
            String adUnitId="REWARDED_AD_UNIT_ID";

            RewardedAd.load(this, adUnitId,
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            rewardedAd = null;
                            pDialog.dismiss();
                            Toast.makeText(context, "Reklam yüklenemedi. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
                            finish(); // Reklam yüklenmezse aktiviteyi kapat
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            // The ad is shown as soon as it loads, so loading and showing form one
                            // chain started by onCreate.
                            showRewardedVideo();
                        }
                    });
        }
    }

    private void showRewardedVideo() {
        if (rewardedAd == null) {
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show ends the screen as a failed load does.
                rewardedAd = null;
                pDialog.dismiss();
                Toast.makeText(context, "Reklam yüklenemedi. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // setupUI runs on any dismissal, whether or not onUserEarnedReward fired first.
                rewardedAd = null;
                setupUI(); // Reklam kapatıldıktan sonra UI kurmayı başlat
            }
        });

        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                isRewardOk = true;
            }
        });
    }

    private void setupUI() {
        pDialog.dismiss();
        // The layout is set only here, so every findViewById in this class must run after this
        // line.
        setContentView(R.layout.activity_gunluk_burc);
        // Must come before getBurcYorumu, because its success handler writes to tvTitle, which is
        // looked up here.
        initializeToolbar();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.LARGE_BANNER);
        String adUnitID="BANNER_AD_UNIT_ID";

        adView.setAdUnitId(adUnitID);
        LinearLayout adContainer = findViewById(R.id.adView);
        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        webView = findViewById(R.id.webView);
        pb = findViewById(R.id.pb);

        btnVote = findViewById(R.id.puanver);
        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vote();
            }
        });

        ratingBar = findViewById(R.id.ratingBar);
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // Tints the third layer of the bar's star drawable with the given colour.
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FFD717"), PorterDuff.Mode.SRC_ATOP);
        // Returning true consumes every touch, so the bar never changes its own rating by touch; a
        // finger lift opens the same vote dialog as the button.
        ratingBar.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                vote();
            }
            return true;
        });

        getBurcYorumu();
    }

    private void getBurcYorumu() {
        pb.setVisibility(View.VISIBLE);

        WebServices.getBurcYorumu(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                try {
                    // Status 0 is treated as success; any other status shows the server's message
                    // instead.
                    if (response.getStatus() == 0) {
                        // The reading fields are read one level deeper, from this object's own
                        // "result" entry.
                        JSONObject jsonObject = response.getDataJson().getJSONObject("result");
                        verilenoy = response.getDataJson().getString("oy");

                        // Any value other than "0" counts as an existing vote. It must be an
                        // integer string here, or parseInt throws and the outer catch skips the
                        // rest of the update.
                        if (!verilenoy.equals("0")) {
                            btnVote.setVisibility(View.GONE);
                            ratingBar.setRating(Integer.parseInt(verilenoy));
                            ratingBar.setVisibility(View.VISIBLE);
                        } else {
                            btnVote.setVisibility(View.VISIBLE);
                        }

                        try {
                            Locale trLocale = new Locale("tr", "TR");
                            // Turkish locale gives Turkish month names. A year-month-day value
                            // such as the "tarih" field is reparsed and printed as the day number
                            // followed by the full month name.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", trLocale);
                            Date date = sdf.parse(jsonObject.getJSONObject("result").getString("tarih"));
                            sdf.applyPattern("d MMMM");
                            myDate = sdf.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        yorum = jsonObject.getJSONObject("result").getString("yorum");
                        // Stored for voteFortune; until this succeeds the id is null.
                        burc_yorum_id = jsonObject.getJSONObject("result").getString("id");

                        webView.getSettings().setJavaScriptEnabled(true);
                        // The reading is HTML from the server, loaded with an empty base URL and
                        // with JavaScript enabled just above.
                        webView.loadDataWithBaseURL("", yorum, "text/html", "UTF-8", "");

                        // Html.fromHtml renders the sign name in bold between the formatted date
                        // and the fixed suffix.
                        tvTitle.setText(Html.fromHtml(myDate + " " + "<b>" + jsonObject.getJSONObject("result").getString("burc_adi") + "</b>" + " Burcu Yorumu"));

                    } else {
                        Utils.errorToast(context, response.getMessage());
                    }
                } catch (Exception e) {
                }
                // Runs after both branches and after a swallowed exception, so the progress bar
                // always hides once a response arrives.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseResponse response) {
                pb.setVisibility(View.GONE);
                Utils.errorToast(context, getString(R.string.unknown_error));
            }
        });
    }

    public void initializeToolbar() {
        Toolbar topToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The built-in title is hidden because the title is shown in the custom tvTitle view
            // inside the toolbar.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        tvTitle = topToolBar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.gunluk_burc));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts the same as the back button.
        onBackPressed();
        return true;
    }

    /**
     * Builds a new dialog on each call, so a later tap opens a fresh rating dialog even after a
     * vote has been sent.
     */
    public void vote() {
        LayoutInflater inflater = LayoutInflater.from(context);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(null);
        alertDialog.setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.okey),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        View dialogView = inflater.inflate(R.layout.custom_dialog, null, false);
        alertDialog.setView(dialogView);
        // Kept in a field so the rating listener, created after show(), can dismiss it.
        mAlertDialog = alertDialog.create();
        mAlertDialog.show();

        // A separate bar inside the dialog; the local name hides the activity's ratingBar field
        // within this method.
        RatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FFD717"), PorterDuff.Mode.SRC_ATOP);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                mAlertDialog.dismiss();
                // String.valueOf on a float gives text such as "4.0", which Float.parseFloat reads
                // back in voteFortune.
                verilenoy = String.valueOf(rating);
                voteFortune();
            }
        });
    }

    private void voteFortune() {
        pb.setVisibility(View.VISIBLE);

        // Sends the stored vote with the reading id that getBurcYorumu saved.
        WebServices.voteBurc(verilenoy, burc_yorum_id, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    // After a confirmed vote the screen matches the already-voted state from
                    // getBurcYorumu: button hidden, rating shown.
                    ratingBar.setVisibility(View.VISIBLE);
                    btnVote.setVisibility(View.GONE);
                    ratingBar.setRating(Float.parseFloat(verilenoy));
                    Utils.successToast(context, "Oy verdiğiniz için teşekkür ederiz.");
                } else {
                    Utils.errorToast(context, response.getMessage());
                }
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A transport failure only hides the progress bar; no message is shown and
                // verilenoy keeps the unsent rating.
                pb.setVisibility(View.GONE);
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

    /**
     * Closes the activity only when the clicked view has the gerigit id; other views are ignored.
     */
    public void GeriGit(View v) {
        if (v.getId() == R.id.gerigit) {
            finish();
        }
    }


}
