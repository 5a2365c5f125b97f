/*
 * Sends the entered promotion code to the server for verification. While the request runs, the
 * progress bar is shown and input is disabled. On status 0, a success toast appears along with a
 * dialog offering to rate the app. Either dialog choice opens NewMainActivity with CLEAR_TOP and
 * finishes this screen; the positive choice also opens the app's store page after a 10 ms delay.
 * Any non-zero status or a failure shows the server message and re-enables input so the user can
 * try again.
 */
package com.daltabex.application.daltabex.Promotion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.NewMainActivity;
import com.daltabex.application.util.Utils;

public class VerifyPromotionCodeActivity extends AppCompatActivity {

    private final Context context = this;

    private Button btnSend;
    private EditText etCode;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_promotion_code);

        initToolbar();

        btnSend = (Button) findViewById(R.id.btnSend);
        etCode = (EditText) findViewById(R.id.etCode);
        pb = (ProgressBar) findViewById(R.id.pb);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a new request; taps are blocked only by the interaction lock set
                // inside verifyPromotionCode.
                verifyPromotionCode();
            }
        });
    }

    public void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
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
    private void verifyPromotionCode() {
        pb.setVisibility(View.VISIBLE);
        // The lock is lifted on error and failure paths; on success the screen is replaced, so it
        // is not released here.
        Utils.disableUserInteraction(this);

        // The code is sent exactly as typed, including an empty string.
        WebServices.verifyPromotionCode(etCode.getText().toString(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    pb.setVisibility(View.GONE);
                    Utils.successToast(context, getString(R.string.success));
                    try {
                        // Positive and negative both return to NewMainActivity; only the positive
                        // button also leads to the store page.
                        new MaterialDialog.Builder(VerifyPromotionCodeActivity.this)
                                .title(R.string.credit_success)
                                .content(R.string.credit_added_to_your_account_successfuly_do_you_want_to_rate)
                                .positiveText(R.string.yes)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The main screen is started before the store page, so
                                        // leaving the store returns to the main screen rather than
                                        // this one.
                                        Intent intent1 = new Intent(getApplicationContext(), NewMainActivity.class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent1);
                                        final Handler handler = new Handler();
                                        // The store intent is posted 10 ms later through a Handler
                                        // instead of being started immediately after
                                        // NewMainActivity.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                String appPackageName = getPackageName();
                                                try {
                                                    // The market: scheme needs an installed app that
                                                    // handles it; if none exists,
                                                    // ActivityNotFoundException switches to the web URL
                                                    // for the same package name.
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                                // Finishing after the store launch keeps this screen
                                                // out of the back stack.
                                                finish();
                                            }
                                        }, 10);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Intent intent1 = new Intent(getApplicationContext(), NewMainActivity.class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent1);
                                        // Cancel skips the store page but still replaces this
                                        // screen with the main one.
                                        finish();
                                    }
                                })
                                .show();
                    } catch (Exception e){
                        // If the dialog cannot be built or shown, only this toast appears; input
                        // stays disabled and the screen stays open.
                        Utils.errorToast(context,getString(R.string.internet_connection_error));
                    }
                } else {
                    pb.setVisibility(View.GONE);
                    // A rejected code keeps the user on this screen with input enabled, so the
                    // code can be corrected and sent again.
                    Utils.errorToast(context, response.getMessage());
                    Utils.enableUserInteraction(VerifyPromotionCodeActivity.this);
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Failure shows the response message and restores input, just like a rejected
                // code.
                Utils.errorToast(context, response.getMessage());
                pb.setVisibility(View.GONE);
                Utils.enableUserInteraction(VerifyPromotionCodeActivity.this);
            }
        });
    }
}
