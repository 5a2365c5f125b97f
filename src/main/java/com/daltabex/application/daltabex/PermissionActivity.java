/*
 * Asks for the phone state and accounts permissions behind an explanation screen. onCreate
 * finishes at once when both are already granted. Otherwise the allow button requests only the
 * ones still missing, and the result callback shows a toast and finishes. The later button
 * finishes without asking.
 */
package com.daltabex.application.daltabex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daltabex.application.R;
import com.daltabex.application.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Started by BuyCreditPage when the gift-credit check lacks READ_PHONE_STATE or GET_ACCOUNTS:
 * explains why they are needed, asks for the missing ones, then finishes.
 */
public class PermissionActivity extends AppCompatActivity {
    /**
     * Matched in onRequestPermissionsResult, so results of other requests are ignored.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 125;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS
    };
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so when everything is granted the screen is never shown.
        if (missingPermissions().isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_permission);

        TextView tvList = (TextView) findViewById(R.id.tvPermissionList);
        // Two fixed bullets, one per entry in PERMISSIONS, shown whichever of them is missing.
        tvList.setText("\u2022 " + getString(R.string.phone_state) + "\n\u2022 " + getString(R.string.user_info));

        Button btnAllow = (Button) findViewById(R.id.btnPermissionAllow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rechecked at tap time: if only GET_ACCOUNTS is still missing, only it is
                // requested.
                List<String> missing = missingPermissions();
                if (missing.isEmpty()) {
                    finish();
                } else {
                    ActivityCompat.requestPermissions(PermissionActivity.this,
                            missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
                }
            }
        });
        Button btnLater = (Button) findViewById(R.id.btnPermissionLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns the entries of PERMISSIONS not yet granted, in array order; an empty list means all
     * are granted.
     */
    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) return;
        // Decided by a fresh check rather than grantResults, so granting one of the two still
        // counts as denied. The screen finishes whatever the answer.
        if (missingPermissions().isEmpty()) {
            Utils.successToast(context, getString(R.string.permission_granted));
        } else {
            Utils.warningToast(context, getString(R.string.permissions_denied));
        }
        finish();
    }
}
