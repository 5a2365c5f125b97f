package com.daltabex.application.daltabex.NecessaryThings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.FortunesListActivity;
import com.daltabex.application.daltabex.KullanimKosullari;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.util.Prefs;

public class NecessaryThingsActivity extends AppCompatActivity {
    private final Context context = this;
    private static final String TAG = "GerekliSeylerActivity";
    private Button btnBlacklist;
    private Button btnFortuneHistory;
    private Button btnPaymentHistory;
    private Button btnTeller;
    private Button btnPrivacy;
    private Button btnSSS;
    Prefs prefManager;
    /**
     * Dismissed and cleared in onDestroy when set.
     */
    private ProgressDialog pDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_necessary_things);
        prefManager = new Prefs(this);
        // Called after prefManager is created because it reads the stored credit.
        initToolbar();
        btnBlacklist = (Button) findViewById(R.id.btnBlackList);
        btnBlacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NecessaryThingsActivity.this,BlacklistActivity.class));
            }
        });
        btnFortuneHistory = (Button) findViewById(R.id.btnFortuneHistory);
        btnFortuneHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NecessaryThingsActivity.this,FortuneHistoryActivity.class));
            }
        });
        btnPaymentHistory = (Button) findViewById(R.id.btnPaymentHistory);
        btnPaymentHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NecessaryThingsActivity.this,PaymentHistoryActivity.class));
            }
        });
        btnPrivacy = (Button) findViewById(R.id.btnPrivacy);
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NecessaryThingsActivity.this,KullanimKosullari.class));
            }
        });
        btnSSS = (Button) findViewById(R.id.btnSSS);
        btnSSS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NecessaryThingsActivity.this,FAQActivity.class));
            }
        });
        btnTeller = (Button) findViewById(R.id.btnTeller);
        btnTeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not cancelable, so only the neutral button closes it, which is why that callback
                // dismisses explicitly.
                new MaterialDialog.Builder(NecessaryThingsActivity.this)
                        .title(R.string.become_teller)
                        .content(R.string.become_teller_content)
                        .cancelable(false)
                        .neutralColorRes(R.color.purple)
                        .neutralText(R.string.okey)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Log.e(TAG, "#REACHED 3");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        // Label is the stored credit, a space, then the short unit string; a stored "12" shows as
        // "12" followed by that unit.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NecessaryThingsActivity.this, BuyCreditPage.class));
            }
        });
        ImageView ivTellersDetail = (ImageView) toolbar.findViewById(R.id.ivYourFortunes);
        ivTellersDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NecessaryThingsActivity.this, NewMainActivity.class);
                // CLEAR_TOP means that if NewMainActivity is already in the back stack, the
                // activities above it, this one included, are finished and it is brought forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        Button btnNewFortuneToolbar = (Button) toolbar.findViewById(R.id.btnNewFortuneToolbar);
        btnNewFortuneToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NecessaryThingsActivity.this, FortunesListActivity.class));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        hidePDialog();
    }


    private void hidePDialog() {
        // The null check and reset make a second call a no-op.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Works with any Context, not only this activity.
     */
    public void startNewActivity(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Not installed: open the store page instead
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // Needed because the given context may not be an Activity; it also starts the target in
        // its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
