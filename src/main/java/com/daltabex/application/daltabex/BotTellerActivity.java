/*
 * Offers three images to choose from; tapping one snapshots its current picture as PNG bytes and
 * opens BotTellerDetailActivity with those bytes and a robot_id string. onCreate must create Prefs
 * before initToolbar, because the toolbar's credit label reads the stored credit. The credit label
 * opens BuyCreditPage, while the up arrow and the gerigit view both leave this screen.
 */
package com.daltabex.application.daltabex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.application.R;
import com.daltabex.application.util.Prefs;

import java.io.ByteArrayOutputStream;

public class BotTellerActivity extends AppCompatActivity {
    private final Context context = this;
    private Prefs prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bot_teller);

        prefManager = new Prefs(context);

        initToolbar();
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar calls below have a
        // target.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        // Shows the stored credit followed by a space and the short credit label; for example, a
        // credit of 5 becomes "5 " plus that string.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BotTellerActivity.this, BuyCreditPage.class));
            }
        });
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.falcibot));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Delegates the up arrow to the back action and returns true to report it handled.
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
     * Click handler shared by several views and dispatched on view id; an id not listed here does
     * nothing.
     */
    public void GeriGit(View v) {
        ImageView imageView1;
        ByteArrayOutputStream stream;
        Intent i;
        switch (v.getId()) {
            case R.id.imageView1:
                imageView1 = (ImageView) findViewById(R.id.imageView1);
                // The drawing cache yields a bitmap of what the view currently shows, and that
                // bitmap is what gets passed on.
                imageView1.buildDrawingCache();
                Bitmap bitmap1 = imageView1.getDrawingCache();
                stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 has no effect on the bytes.
                bitmap1.compress(Bitmap.CompressFormat.PNG, 50, stream);
                i = new Intent(this, BotTellerDetailActivity.class);
                // The extra keys "byteArray" and "robot_id" are the ones BotTellerDetailActivity
                // reads back.
                i.putExtra("byteArray", stream.toByteArray());
                // imageView1 maps to robot_id "2", imageView2 to "1" and imageView3 to "4"; the
                // detail screen picks its saved-comment slot by these exact strings.
                i.putExtra("robot_id", "2");
                startActivity(i);
                break;
            case R.id.imageView2:
                imageView1 = (ImageView) findViewById(R.id.imageView2);
                imageView1.buildDrawingCache();
                Bitmap bitmap2 = imageView1.getDrawingCache();
                stream = new ByteArrayOutputStream();
                bitmap2.compress(Bitmap.CompressFormat.PNG, 50, stream);
                i = new Intent(this, BotTellerDetailActivity.class);
                i.putExtra("byteArray", stream.toByteArray());
                i.putExtra("robot_id", "1");
                startActivity(i);
                break;
            case R.id.imageView3:
                imageView1 = (ImageView) findViewById(R.id.imageView3);
                imageView1.buildDrawingCache();
                Bitmap bitmap3 = imageView1.getDrawingCache();
                stream = new ByteArrayOutputStream();
                bitmap3.compress(Bitmap.CompressFormat.PNG, 50, stream);
                i = new Intent(this, BotTellerDetailActivity.class);
                i.putExtra("byteArray", stream.toByteArray());
                i.putExtra("robot_id", "4");
                startActivity(i);
                break;
            case R.id.gerigit:
                finish();
                break;
        }
    }



}
