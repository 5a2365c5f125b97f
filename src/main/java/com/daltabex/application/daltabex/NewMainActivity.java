package com.daltabex.application.daltabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.NecessaryThings.NecessaryThingsActivity;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen of a logged-in user: every login and every sent fortune comes back here. It shows
 * the credit and the server's announcement, and leads to the screens that only it reaches.
 * A "falid" extra (the id of a fortune just sent) opens the user's fortunes list on top of it.
 */
public class NewMainActivity extends AppCompatActivity {
    private static final String TAG = "NewMainActivity";
    private final Context context = this;
    private Prefs prefManager;
    private TextView tvCredit, tvAnnouncement, tvWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new Prefs(this);

        // Without a stored session key the home screen cannot work: back to Splash, as
        // FortunesActivity does.
        if (prefManager.getSessionKey() == null || prefManager.getSessionKey().equals("")) {
            goToSplash();
            return;
        }
        // The in-memory session is lost when the process dies, so it is restored from prefs.
        Globals.getInstance().setSessionKey(prefManager.getSessionKey());
        Globals.getInstance().setUserName(prefManager.getUserName());
        Globals.getInstance().setUserId(prefManager.getUserId());
        Globals.getInstance().setLanguage(prefManager.getLanguage());

        // The layout is inflated only after the session check, so the Splash path never builds
        // views.
        setContentView(R.layout.activity_new_main);
        initToolbar();

        tvWelcome = (TextView) findViewById(R.id.tvWelcome);
        tvWelcome.setText(getString(R.string.home_welcome, prefManager.getUserName()));
        tvAnnouncement = (TextView) findViewById(R.id.tvAnnouncement);

        // Each screen opens on top of this one, so Back returns here.
        open(R.id.btnMyFortunes, FortunesActivity.class);
        open(R.id.btnNewFortune, FortunesListActivity.class);
        open(R.id.btnTellers, WarlocksPage.class);
        open(R.id.btnWall, WallPage.class);
        open(R.id.btnProfile, ProfileActivity.class);
        open(R.id.btnNecessaryThings, NecessaryThingsActivity.class);
        open(R.id.btnBuyCredit, BuyCreditPage.class);
        open(R.id.btnHelpdesk, HelpdeskActivity.class);

        Button btnLogout = (Button) findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askLogout();
            }
        });

        getAnnouncement();

        // A fortune was just sent: show it in the user's fortunes list. Only on the first
        // creation, so turning the screen does not open the list again.
        if (savedInstanceState == null && getIntent().getStringExtra("falid") != null) {
            Utils.successToast(context, getString(R.string.fortune_sent_success));
            startActivity(new Intent(context, FortunesActivity.class));
        }
    }

    /**
     * The button id must exist in activity_new_main.
     */
    private void open(int buttonId, final Class<?> screen) {
        Button button = (Button) findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, screen));
            }
        });
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BuyCreditPage.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tvCredit is null when onCreate left early for Splash. Then nothing is shown or
        // requested.
        if (tvCredit == null) return;
        // The stored credit shows at once; the server's value replaces it when it arrives, so a
        // purchase or a sent fortune made on another screen is reflected on return.
        showCredit();
        getUserCredit();
    }

    private void showCredit() {
        // Example: stored credit "15" shows as "15 " followed by the short credit label.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
    }

    /**
     * Reads result.VIPCREDIT from kullanici/profil.php (the same script and result object that
     * ProfileActivity.getUserInfo reads) and stores it with Prefs.setCredit.
     */
    private void getUserCredit() {
        WebServices.getUserCredit(prefManager.getUserId(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // A response arriving after the screen is finishing is ignored, and nothing is
                // written to Prefs.
                if (isFinishing()) return;
                if (baseResponse.getStatus() == 0) {
                    try {
                        JSONObject result = baseResponse.getDataJson().getJSONObject("result");
                        // Stored in Prefs so showCredit, and other screens reading Prefs, see the
                        // same value.
                        prefManager.setCredit(result.getString("VIPCREDIT"));
                        showCredit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (baseResponse.getStatus() == 41) {
                    sessionExpired(baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                Log.e(TAG, "getUserCredit failed");
            }
        });
    }

    /**
     * Shows result.mesaj (HTML, under an optional result.baslik title) from genel/bildirim.php; an
     * empty or missing text, or any status other than 0, keeps the announcement hidden.
     */
    private void getAnnouncement() {
        WebServices.getAnnouncement(prefManager.getUserId(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (isFinishing()) return;
                if (baseResponse.getStatus() == 0) {
                    JSONObject result = baseResponse.getDataJson().optJSONObject("result");
                    // isNull also catches a JSON null, which optString would turn into the text
                    // "null".
                    String mesaj = result == null || result.isNull("mesaj") ? "" : result.optString("mesaj", "");
                    String baslik = result == null || result.isNull("baslik") ? "" : result.optString("baslik", "");
                    if (!mesaj.trim().equals("")) {
                        // Example: baslik "News", mesaj "Hi" gives "<b>News</b><br/>Hi". Without a
                        // title only mesaj is shown.
                        tvAnnouncement.setText(Html.fromHtml(baslik.trim().equals("") ? mesaj : "<b>" + baslik + "</b><br/>" + mesaj));
                        tvAnnouncement.setVisibility(View.VISIBLE);
                    } else {
                        tvAnnouncement.setVisibility(View.GONE);
                    }
                } else if (baseResponse.getStatus() == 41) {
                    sessionExpired(baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
            }
        });
    }

    /**
     * Log-out asks first. "Forget me" also tells the server to drop this user from the device's
     * remembered users (beni_unut=1); the plain log-out sends beni_unut=0.
     */
    private void askLogout() {
        new MaterialDialog.Builder(this)
                .title(R.string.home_logout)
                .content(R.string.home_logout_question)
                .positiveText(R.string.home_logout)
                .positiveColorRes(R.color.red)
                .neutralText(R.string.home_logout_forget_me)
                .neutralColorRes(R.color.red)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.black)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // "0" ends the session but keeps this user remembered on the device.
                        logout("0");
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        logout("1");
                    }
                })
                .show();
    }

    private void logout(String forgetMe) {
        // Not cancelable, so the user cannot act before the logout call returns.
        final MaterialDialog progress = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
        progress.show();
        WebServices.logout(forgetMe, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                progress.dismiss();
                // Whatever the server answers, the local session ends here.
                goToSplash();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                progress.dismiss();
                // The local session ends on failure too.
                goToSplash();
            }
        });
    }

    /** Status 41: the session has expired; same handling as FortunesActivity. */
    private void sessionExpired(String message) {
        // Long toast so the server's reason is readable before Splash opens.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        goToSplash();
    }

    private void goToSplash() {
        // Clears the stored session first, so Splash and this screen's session check see the user
        // as logged out.
        Prefs.logOut();
        Intent i = new Intent(getApplicationContext(), Splash.class);
        // CLEAR_TOP drops screens above an existing Splash. finish() then removes this one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
