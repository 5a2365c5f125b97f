/*
 * Loads one fortune's image list from the server and shows it in a pager. onCreate wires an
 * adapter to the images list and checks the falid extra, then getImages fills that list and tells
 * the adapter. The adapter holds the same list instance, so images is cleared and refilled in
 * place rather than replaced.
 */
package com.daltabex.application.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.daltabex.application.R;
import com.daltabex.application.adapter.ViewPagerAdapterDetay;
import com.daltabex.application.model.FallarinizModel;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen, swipeable gallery of one fortune's images. Started from the image pagers of the
 * fortune detail screen with the extra "falid", the fortune id (fals_fid).
 */
public class GaleriDetay extends AppCompatActivity {

    /**
     * Shared with the adapter; assigning a new list here would leave the pager showing the old
     * one.
     */
    private final List<FallarinizModel> images = new ArrayList<>();
    private ViewPagerAdapterDetay adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_galeri_detay);

        ViewPager viewPager = findViewById(R.id.vpGaleriDetay);
        progressBar = findViewById(R.id.pbGaleriDetay);
        adapter = new ViewPagerAdapterDetay(this, images);
        viewPager.setAdapter(adapter);

        String falid = getIntent().getStringExtra("falid");
        // getFortuneImages logs the id, and a null log message throws, so there is nothing to load.
        if (falid == null || falid.isEmpty()) {
            // Finishes before any request starts, so the progress bar is never shown.
            finish();
            return;
        }
        getImages(falid);
    }

    private void getImages(final String falid) {
        progressBar.setVisibility(View.VISIBLE);
        WebServices.getFortuneImages(falid, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                progressBar.setVisibility(View.GONE);
                // Like the detail screen, the images are read from index 1 of the reply array.
                JSONArray result = new JSONArray();
                // result starts as an empty array, so a reply without an array at index 1 still
                // reaches the loop below and ends in the empty-list toast.
                try {
                    result = baseResponse.getResponseJson().getJSONArray(1);
                } catch (JSONException e) {
                    Log.e("GaleriDetay", "No image list in reply: " + e);
                }

                images.clear();
                for (int i = 0; i < result.length(); i++) {
                    // Each item is parsed on its own: an entry without image_src is skipped and
                    // the rest are still shown.
                    try {
                        JSONObject image = result.getJSONObject(i);
                        FallarinizModel model = new FallarinizModel();
                        model.setfalciresim(image.getString("image_src"));
                        // Every model gets the same falid, stored through setfalciadi beside its
                        // image_src.
                        model.setfalciadi(falid);
                        images.add(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called once after the whole list is rebuilt, so the pager redraws a single time.
                adapter.notifyDataSetChanged();

                if (images.isEmpty()) {
                    Utils.infoToast(GaleriDetay.this, "Resim bulunamadı.");
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // On failure only the spinner is hidden; the list keeps what it held, which is
                // empty on the first load, and no toast is shown.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
