/*
 * Puts a rewarded ad in front of a fortune comment and shows at most one fetched comment per robot
 * per day. onCreate sets no layout; it shows a non-cancellable progress dialog and starts
 * loadRewardedAd, which shows the ad as soon as it loads. A load or show failure dismisses the
 * dialog, shows a toast and finishes. Once the ad is closed, setupUI builds the screen from
 * BotTellerActivity's extras, adds a random cup picture and a banner, and after four seconds
 * either reuses today's saved comment for that robot_id or calls tellerBot, which fetches a new
 * one and stores it with today's date.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;

public class BotTellerDetailActivity extends AppCompatActivity {

    /**
     * Covers the window while the rewarded ad loads; it is dismissed either in setupUI or in a
     * failure callback.
     */
    private ProgressDialog pDialog;
    private final Context context = this;
    private Prefs prefManager;

    private TextView tvComment;
    private ProgressBar pb;
    /**
     * Set in setupUI to today's date as ddMMyyyy and compared as a plain string with each robot's
     * stored last date.
     */
    String todayAsString = "";
    private String robot_id = "";

    private AdView adView;
    private boolean isRewardOk = false;

    /**
     * Holds the loaded ad until it closes or fails to show, then is cleared; loadRewardedAd only
     * requests a new one while this is null.
     */
    private RewardedAd rewardedAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Reklam yükleniyor...");
        pDialog.setIndeterminate(true);
        // Not cancellable, so the user can't dismiss it and reach an activity that has no layout
        // yet.
        pDialog.setCancelable(false);
        pDialog.show();

        loadRewardedAd();
    }

    private void loadRewardedAd() {
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_AD_UNIT_ID",
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A load failure ends the screen: the dialog goes, a toast explains,
                            // and finish() closes the activity without ever calling setupUI.
                            rewardedAd = null;
                            pDialog.dismiss();
                            Toast.makeText(context, "Reklam yüklenemedi. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            // Shown immediately; the progress dialog stays up underneath until
                            // setupUI dismisses it.
                            showRewardedVideo();
                        }
                    });
        }
    }

    private void showRewardedVideo() {
        if (rewardedAd == null) return;

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Reklam açıldı
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
                pDialog.dismiss();
                Toast.makeText(context, "Reklam yüklenemedi. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
                finish();
            }

            // setupUI runs only after the ad is closed, so no view lookups happen before the
            // layout exists. If the ad fails to show, the dialog is dismissed and the screen exits.
            @Override
            public void onAdDismissedFullScreenContent() {
                // Reklam onKapandı
                rewardedAd = null;
                setupUI(); // Sayfa içeriğini başlat
            }
        });

        // Runs when the ad grants its reward; setupUI is triggered by dismissal instead, whether
        // or not this listener has fired.
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                isRewardOk = true;
            }
        });
    }

    // Sayfa içeriğini başlatan metot
    private void setupUI() {
        // First setContentView of this activity, so every findViewById in this method and in
        // initToolbar depends on this line coming first.
        setContentView(R.layout.activity_bot_teller_detail);
        pDialog.dismiss();

        // Prefs must exist before initToolbar, which reads the credit, and before the delayed task
        // reads saved comments.
        prefManager = new Prefs(this);

        initToolbar();


        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);

        tvComment = (TextView) findViewById(R.id.tvComment);
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.VISIBLE);

        tvComment.setMovementMethod(new ScrollingMovementMethod());

        if (getIntent().hasExtra("byteArray")) {
            // Decodes the PNG bytes sent by BotTellerActivity over their full length; without the
            // extra, the layout's own image stays.
            imageView1.setImageBitmap(
                    BitmapFactory.decodeByteArray(
                            getIntent().getByteArrayExtra("byteArray"), 0, getIntent().getByteArrayExtra("byteArray").length));
        }

        // Any non-null value other than "2", "1" or "4" matches no branch below, so the delayed
        // task only hides the progress bar.
        robot_id = getIntent().getStringExtra("robot_id");

        // The range is inclusive, so the cup image number is one of 1 through 9.
        int rndFincan = generateRandomInt(1, 9);
        ImageView fincanImageView = (ImageView) findViewById(R.id.fincanImageView);
        Picasso.with(this).
                load("https://m.app-host.example/images/fincan/" + rndFincan + ".jpg").
                into(fincanImageView);

        // The banner is built in code with a fixed large size and placed inside the adView
        // container from the layout.
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");

        LinearLayout adViewLinearLayout = (LinearLayout) findViewById(R.id.adView);
        adViewLinearLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // A new calendar day yields a different string, which is what lets each robot give a fresh
        // comment once per day.
        todayAsString = new SimpleDateFormat("ddMMyyyy").format(new Date());

        // The 4000 ms delay keeps the progress bar on screen before the comment is shown or
        // requested.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // Each robot_id has its own comment and last-date pair in Prefs; a match with
                // today shows the saved text and an info toast instead of making a new request.
                if (robot_id.equals("2")) {
                    if (prefManager.getGulluLastDate().equals(todayAsString)) {
                        tvComment.setText(prefManager.getGulluComment());
                        Utils.infoToast(context, "Bugün daha önce fal baktırmışsınız.");
                    } else {
                        tellerBot();
                    }
                } else if (robot_id.equals("1")) {
                    if (prefManager.getTarikLastDate().equals(todayAsString)) {
                        tvComment.setText(prefManager.getTarikComment());
                        Utils.infoToast(context, "Bugün daha önce fal baktırmışsınız.");
                    } else {
                        tellerBot();
                    }
                }
                if (robot_id.equals("4")) {
                    if (prefManager.getSabrinaLastDate().equals(todayAsString)) {
                        tvComment.setText(prefManager.getSabrinaComment());
                        Utils.infoToast(context, "Bugün daha önce fal baktırmışsınız.");
                    } else {
                        tellerBot();
                    }
                }
                pb.setVisibility(View.GONE);
            }
        }, 4000);
    }

    /**
     * nextInt(bound) excludes bound, hence the +1: for min 1 and max 9 it draws 0..8 and adds 1,
     * giving 1..9.
     */
    private int generateRandomInt(int min, int max) {
        Random rand = new Random();
        int randomNumber = rand.nextInt((max - min) + 1) + min;
        return randomNumber;
    }


    /**
     * Same toolbar setup as BotTellerActivity; prefManager must already be set because the credit
     * label reads it.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvCredit = toolbar.findViewById(R.id.tvCredit);
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BotTellerDetailActivity.this, BuyCreditPage.class));
            }
        });
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.falcibot));
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back and is reported as handled.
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

    /**
     * Only the gerigit view reacts, and it closes this screen.
     */
    public void GeriGit(View v) {
        switch (v.getId()) {
            case R.id.gerigit:
                finish();
                break;
        }
    }

    /**
     * Requests a comment for robot_id; on status 0 it renders result.yorum as HTML, then saves the
     * view's text with today's date under that robot's Prefs slot.
     */
    private void tellerBot() {
        pb.setVisibility(View.VISIBLE);
        WebServices.tellerBot(robot_id, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                try {

                    pb.setVisibility(View.GONE);
                    if (baseResponse.getStatus() == 0) {
                        CharSequence yorum = Html.fromHtml(baseResponse.getDataJson().getJSONObject("result").getString("yorum"));
                        tvComment.setText(yorum);
                        // toString on the displayed text drops the HTML styling, so a same-day
                        // revisit shows the saved comment as plain text.
                        String dPrevYorum = tvComment.getText().toString();

                        if (robot_id.equals("2")) {
                            prefManager.setGulluComment(dPrevYorum);
                            prefManager.setGulluLastDate(todayAsString);
                        } else if (robot_id.equals("1")) {
                            prefManager.setTarikComment(dPrevYorum);
                            prefManager.setTarikLastDate(todayAsString);
                        } else if (robot_id.equals("4")) {
                            prefManager.setSabrinaComment(dPrevYorum);
                            prefManager.setSabrinaLastDate(todayAsString);
                        }
                    } else
                        Utils.errorToast(context, baseResponse.getMessage());
                } catch (JSONException e) {
                    // A missing result or yorum key is only logged; the progress bar was already
                    // hidden above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // Failure hides the progress bar and shows the server's message; nothing is saved,
                // so the next visit requests again.
                pb.setVisibility(View.GONE);
                Utils.errorToast(context, baseResponse.getMessage());
            }
        });
    }


}
