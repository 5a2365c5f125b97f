/*
 * Drives a screen where the user photographs or picks up to six cup images and uploads each one as
 * soon as it is chosen. The images are then submitted with an optional question as a fortune
 * request. For a new request, the activity first asks the server for a submission id (fal_id) and
 * later completes the submission. A request opened with an existing id instead loads its stored
 * images and is resent. Uploads and deletions keep two running tallies, the count kacresim and the
 * handle list uzantilar, which the send check reads. Camera and storage permissions are asked in
 * sequence, and refusing them closes the screen.
 */
package com.daltabex.application.daltabex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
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
import com.daltabex.application.rest.WebServices.ResponseHandler;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;
import com.daltabex.application.util.Const;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class KahveFali2 extends AppCompatActivity {
    /**
     * These codes let onRequestPermissionsResult tell which of the chained permission prompts is
     * answering.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 30;
    private static final int READ_MEDIA_IMAGES_PERMISSION_REQUEST_CODE = 31;
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 32;
    /**
     * Listeners and server callbacks run inside anonymous classes, so they use this field as their
     * Context. Some callbacks also cast it back to Activity to call isFinishing.
     */
    private final Context context = this;
    byte imagenumber1= 0, imagenumber2=0, imagenumber3=0, imagenumber4=0, imagenumber5=0, imagenumber6=0;
    private EditText questionEditText;
    private Button sendButton;
    private Button btnGoToVirtualFortune;
    private ProgressDialog pDialog;
    private CheckBox smsCheckBox;
    private CheckBox emailCheckBox;
    private TextView tvTellerMessage;
    /**
     * These hold the target slot for the next picked image. An add button sets them, and
     * onActivityResult passes them to resimGonder when the chooser returns.
     */
    private ImageButton selectedImageButton = null, selectedDeleteButton = null;
    private ImageView selectedImageView = null;
    /**
     * faltrcid stays empty for a new request, and KahveFaliOnay uses that emptiness to choose
     * between completion and sendAgain. fal_id is null when the Intent had no "falid" extra, until
     * gonderimBaslat stores the server's id.
     */
    private String falciadi="", fal_id="", faltype="", userid="", faltrcid="";
    private ImageButton addScreenShot1, addScreenShot2, addScreenShot3, addScreenShot4, addScreenShot5, addScreenShot6,
            btnDelete1, btnDelete2, btnDelete3, btnDelete4, btnDelete5, btnDelete6;
    ImageView resim11, resim12, resim13, resim14, resim15, resim16;
    /**
     * Holds the image_handler_id values of attached images. A handle is added on a successful
     * upload or detail load and removed on a successful delete.
     */
    private ArrayList<String> uzantilar;
    private ProgressDialog pDialog5;
    /**
     * Counts attached images. Uploads and detail loads raise it, and a successful delete lowers
     * it; the resend path checks only this count.
     */
    private int kacresim=0;
    private boolean isRewardOk = false;
    private String tellerID;
    private Prefs prefManager;
    private Uri photoUri;
    /**
     * Holds a preloaded ad, or null when none has loaded or after one has been shown or failed to
     * show; showRewardedVideo falls back to direct sending on null.
     */
    private RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four values come from the launching Intent. getExtras() must be non-null and
        // "faltype" must be present, because faltype.equals is later called with no null check.
        // "falid" may be absent, and setupUI treats that as a new request.
        faltype = getIntent().getExtras().getString("faltype");
        falciadi = getIntent().getExtras().getString("falciadi");
        fal_id = getIntent().getExtras().getString("falid");
        tellerID = getIntent().getExtras().getString("falcid");

        // Preload rewarded ad when creating the activity
        if (faltype.equals("8")) {
            // Loading starts at creation so the ad can arrive while the user picks images. If it
            // is not ready when send is pressed, the request goes out without it.
            loadRewardedAd(); // Preload ad
        }
        // Setup layout and initial UI
        setupUI();
    }

    private void loadRewardedAd() {
        // Skips a second load while a reference is held, so repeated calls keep a single ad.
        if (rewardedAd == null) {
            RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            // The reference is set asynchronously, so until this runs
                            // showRewardedVideo sees null.
                            rewardedAd = ad; // Ad loaded, store the reference
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            rewardedAd = null; // Ad failed to load
                        }
                    });
        }
    }

    private void showRewardedVideo() {
        // Null covers both a failed load and one still in progress, so the user is never held up
        // waiting for the ad.
        if (rewardedAd == null) {
            gonderimTamamla(); // If ad fails to load, just proceed with the normal flow
            return;
        }

        // Show the preloaded ad
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Ad is visible, show a toast saying the message will be sent after the ad finishes
                Toast.makeText(context, "Falınız reklam bittikten sonra gönderilecektir.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // With the reference cleared, the next press of send finds null and goes straight
                // to gonderimTamamla.
                rewardedAd = null; // Reset the ad
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Sending happens on dismissal, whether or not the reward listener fired, so
                // closing the ad early still submits the request.
                rewardedAd = null; // Reset the ad after it is dismissed
                gonderimTamamla(); // Once the ad is dismissed, send the message
            }
        });

        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                isRewardOk = true;
            }
        });
    }


    private void setupUI() {
        // The layout must be inflated before any of the findViewById calls below.
        setContentView(R.layout.activity_coffee_fortune);
        prefManager = new Prefs(context);

        // Configure the Easy Image picker
        EasyImage.configuration(this)
                .setImagesFolderName("Daltabex")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        // Setup Send Button
        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(v -> {
            sendButton.setEnabled(false);  // Disable the button to prevent multiple clicks
            KahveFaliOnay();  // Call the method to handle the confirmation
            new Handler().postDelayed(() -> sendButton.setEnabled(true), 2000);  // Re-enable after 2 seconds
        });

        // Setup Virtual Fortune Button
        btnGoToVirtualFortune = findViewById(R.id.btnGoToVirtualFortune);
        btnGoToVirtualFortune.setOnClickListener(v -> {
            // Opens the teller chooser for fortune type "3". CLEAR_TOP closes any activities above
            // an existing instance of that chooser in the task.
            Intent intent = new Intent(context, WarlocksSelect.class);
            intent.putExtra("faltype", "3");
            intent.putExtra("faladi", getString(R.string.virtual_demitasse));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        // Initialize views by finding them by ID
        tvTellerMessage = findViewById(R.id.tvTellerMessage);
        addScreenShot1 = findViewById(R.id.addScreenShot1);
        addScreenShot2 = findViewById(R.id.addScreenShot2);
        addScreenShot3 = findViewById(R.id.addScreenShot3);
        addScreenShot4 = findViewById(R.id.addScreenShot4);
        addScreenShot5 = findViewById(R.id.addScreenShot5);
        addScreenShot6 = findViewById(R.id.addScreenShot6);
        btnDelete1 = findViewById(R.id.btnDelete1);
        btnDelete2 = findViewById(R.id.btnDelete2);
        btnDelete3 = findViewById(R.id.btnDelete3);
        btnDelete4 = findViewById(R.id.btnDelete4);
        btnDelete5 = findViewById(R.id.btnDelete5);
        btnDelete6 = findViewById(R.id.btnDelete6);
        resim11 = findViewById(R.id.resim11);
        resim12 = findViewById(R.id.resim12);
        resim13 = findViewById(R.id.resim13);
        resim14 = findViewById(R.id.resim14);
        resim15 = findViewById(R.id.resim15);
        resim16 = findViewById(R.id.resim16);

        // Get user ID from preferences
        userid = prefManager.getUserId() + "";
        uzantilar = new ArrayList<>();

        // Set up button listeners for image selection (add screenshot buttons)
        setupClicks();

        // Initial setup of the questionEditText and checkboxes
        questionEditText = findViewById(R.id.questionEditText);
        smsCheckBox = findViewById(R.id.smsCheckBox);
        emailCheckBox = findViewById(R.id.emailCheckBox);

        // Check if fal_id is not null to get fortune details
        if (fal_id != null) {
            faltrcid = getIntent().getExtras().getString("faltrcid", "");
            getFortuneDetail();  // Fetch the detailed fortune info if available
        } else {
            gonderimBaslat();  // Start the coffee fortune process
        }

        // Initialize the toolbar
        initToolbar();

        // Handle specific fortune type "8" (rewarded ad related stuff)
        if (faltype.equals("8")) {
            // Type "8" keeps only slots 1–3 and no question field. Combined with the three-image
            // minimum in KahveFaliOnay, this means exactly three images are needed.
            resim14.setVisibility(View.GONE);
            resim15.setVisibility(View.GONE);
            resim16.setVisibility(View.GONE);
            addScreenShot4.setVisibility(View.GONE);
            addScreenShot5.setVisibility(View.GONE);
            addScreenShot6.setVisibility(View.GONE);
            questionEditText.setVisibility(View.GONE);
            btnGoToVirtualFortune.setVisibility(View.GONE);
        }

        // Get additional information about the teller
        getTellerFortuneInfo();

        // Check for necessary permissions
        checkPermissions();
    }

    private void checkPermissions() {
        // Either missing permission opens the explanatory dialog, but the request chain itself
        // always begins with the camera.
        if (isCameraPermissionDenied() || isStoragePermissionDenied()) {
            showPermissionDialog();
        }
    }

    private boolean isCameraPermissionDenied() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean isStoragePermissionDenied() {
        // From Android 13, image access is covered by READ_MEDIA_IMAGES, so which permission is
        // checked depends on the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // For Android 13 and above (API level 33+)
            return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED;
        } else {
            // For Android 12 and below (API level < 33)
            return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED;
        }
    }

    public void showPermissionDialog() {
        // The dialog is not cancelable, so the user must choose. Choosing No leads to a dialog
        // whose only button finishes the activity.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_permission);

        Button noButton = dialog.findViewById(R.id.no_button);
        noButton.setOnClickListener(v -> {
            dialog.dismiss();
            showRejectPermissionDialog();
        });

        Button yesButton = dialog.findViewById(R.id.yes_button);
        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
            requestCameraPermission();
        });

        dialog.show();
    }

    /**
     * Only the camera is requested here. Storage is requested from onRequestPermissionsResult once
     * the camera is granted, so the two system prompts appear one after the other.
     */
    private void requestCameraPermission() {
        // Request camera permission
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    private void requestExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ - Request READ_MEDIA_IMAGES permission
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, READ_MEDIA_IMAGES_PERMISSION_REQUEST_CODE);
        } else {
            // Android 12 and below - Request WRITE_EXTERNAL_STORAGE permission
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    private void showRejectPermissionDialog() {
        // Closing this dialog finishes the activity; no path from it returns to the picker.
        new MaterialDialog.Builder(this)
                .title(R.string.permissions_denied_for_fortune)
                .content(R.string.daltabex_cannot_proceed_without_access_to_the_camera_for_capturing_cup_images_please_grant_the_necessary_permissions)
                .cancelable(false)
                .negativeColorRes(R.color.black)
                .negativeText(R.string.close)
                .onNegative((dialog, action) -> finish())
                .show();
    }

    private void showGoToSettingsDialog() {
        // Close falls back to the reject dialog, which finishes the activity. Settings opens the
        // system app-details screen and also finishes.
        new MaterialDialog.Builder(this)
                .title(R.string.go_to_settings)
                .content(R.string.make_sure_the_camera_and_files_and_media_permissions_are_granted_for_daltabex_application)
                .cancelable(false)
                .negativeColorRes(R.color.black)
                .negativeText(R.string.close)
                .positiveColorRes(R.color.red)
                .positiveText(R.string.settings)
                .onNegative((dialog, action) -> showRejectPermissionDialog())
                .onPositive((dialog, action) -> goToAppSettings())
                .show();
    }

    private void goToAppSettings() {
        // Navigate to application settings
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI points the settings screen at this app's own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        // Because the activity finishes, returning from settings lands on the previous screen.
        // Reopening this one runs the permission check again.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which comes from an interrupted request, is treated the
        // same as a denial.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The second prompt is chained only after the camera has been granted.
                requestExternalStoragePermission();
            } else {
                showGoToSettingsDialog();
            }
        }
        // Only the storage request code that matches this API level is handled. A grant needs no
        // action because images are picked later, on demand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ handling for READ_MEDIA_IMAGES
            if (requestCode == READ_MEDIA_IMAGES_PERMISSION_REQUEST_CODE) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showGoToSettingsDialog();
                }
            }
        } else {
            // Android 12 and below handling for WRITE_EXTERNAL_STORAGE
            if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showGoToSettingsDialog();
                }
            }
        }
    }


    public void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been given the
        // layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The title is shown through the toolbar's own tvTitle view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        TextView tvCredit = toolbar.findViewById(R.id.tvCredit);
        // Shows the balance stored in preferences at setup time. gonderimTamamla and sendAgain
        // store a new balance but leave the screen on success, so this label is not refreshed.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KahveFali2.this, BuyCreditPage.class));
            }
        });
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        // Fortune types other than "1" and "8" keep the title text set in the layout.
        if (faltype.equals("1")) {
            tvTitle.setText(getResources().getString(R.string.choose_image_for_coffee_fortune));
        } else if (faltype.equals("8")) {
            tvTitle.setText(getResources().getString(R.string.choose_image_for_free_coffee_fortune));
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Each add button records its slot as the upload target. Those fields are read only when the
     * chooser result reaches onActivityResult later, so setting them after opening the chooser is
     * still in time.
     */
    private void setupClicks() {
        addScreenShot1.setOnClickListener(v ->{
            imagenumber1 = 0;
            // The last argument is the request type that the picker passes back to its callbacks,
            // and those callbacks do not use it here.
            EasyImage.openChooserWithGallery(KahveFali2.this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot1;
            selectedDeleteButton = btnDelete1;
            selectedImageView = resim11;
        });

        addScreenShot2.setOnClickListener(v -> {
            imagenumber2 = 0;

            EasyImage.openChooserWithGallery(KahveFali2.this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot2;
            selectedDeleteButton = btnDelete2;
            selectedImageView = resim12;
        });

        addScreenShot3.setOnClickListener(v -> {
            imagenumber3 = 0;

            EasyImage.openChooserWithGallery(KahveFali2.this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot3;
            selectedDeleteButton = btnDelete3;
            selectedImageView = resim13;
        });

        addScreenShot4.setOnClickListener(v -> {
            imagenumber4 = 0;

            EasyImage.openChooserWithGallery(KahveFali2.this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot4;
            selectedDeleteButton = btnDelete4;
            selectedImageView = resim14;
        });

        addScreenShot5.setOnClickListener(v -> {
            imagenumber5 = 0;

            EasyImage.openChooserWithGallery(KahveFali2.this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot5;
            selectedDeleteButton = btnDelete5;
            selectedImageView = resim15;
        });

        addScreenShot6.setOnClickListener(v -> {
            imagenumber6 = 0;

            EasyImage.openChooserWithGallery(KahveFali2.this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot6;
            selectedDeleteButton = btnDelete6;
            selectedImageView = resim16;
        });

        // The slot's views are reset at once, before the server answers. kacresim and uzantilar
        // change only if delFortunePic receives status 0.
        btnDelete1.setOnClickListener(v -> {
            // Each delete button holds the handle of the image shown in its slot as its tag.
            delFortunePic((String) btnDelete1.getTag());
            resim11.setVisibility(View.GONE);
            addScreenShot1.setVisibility(View.VISIBLE);
            btnDelete1.setVisibility(View.GONE);
        });

        // Slot N deletes the handle stored on its own delete button, so upload order does not
        // matter.
        btnDelete2.setOnClickListener(v -> {
            delFortunePic((String) btnDelete2.getTag());

            resim12.setVisibility(View.GONE);
            addScreenShot2.setVisibility(View.VISIBLE);
            btnDelete2.setVisibility(View.GONE);
        });

        btnDelete3.setOnClickListener(v -> {
            delFortunePic((String) btnDelete3.getTag());
            resim13.setVisibility(View.GONE);
            addScreenShot3.setVisibility(View.VISIBLE);
            btnDelete3.setVisibility(View.GONE);
        });

        btnDelete4.setOnClickListener(v -> {
            delFortunePic((String) btnDelete4.getTag());
            resim14.setVisibility(View.GONE);
            addScreenShot4.setVisibility(View.VISIBLE);
            btnDelete4.setVisibility(View.GONE);
        });

        btnDelete5.setOnClickListener(v -> {
            delFortunePic((String) btnDelete5.getTag());

            resim15.setVisibility(View.GONE);
            addScreenShot5.setVisibility(View.VISIBLE);
            btnDelete5.setVisibility(View.GONE);
        });

        btnDelete6.setOnClickListener(v -> {
            delFortunePic((String) btnDelete6.getTag());

            resim16.setVisibility(View.GONE);
            addScreenShot6.setVisibility(View.VISIBLE);
            btnDelete6.setVisibility(View.GONE);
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

    public void KahveFaliOnay() {
        // İlk olarak, falın gönderim başlatma aşamasına girip girmediğini kontrol ediyoruz
        if (faltrcid.equals("")) {

            // En az 3 resim yüklenmiş olmalı
            if (kacresim >= 3 || uzantilar.size() >= 3) {
                // Eğer fal türü 8 ise reklam oynatma işlemine başlanıyor
                if (faltype.equals("8")) {
                    showRewardedVideo(); // Reklam oynatma işlemi
                } else {
                    gonderimTamamla(); // Falın gönderimini tamamlıyoruz
                }
            } else {
                Utils.errorToast(context, getString(R.string.at_least_three_images));

            }
        } else {
            // Falın resim sayısı kontrolünü yapıyoruz
            if (kacresim >= 3) {
                sendAgain(); // Tekraren gönderim yapılacak
            } else {
                Utils.errorToast(context, getString(R.string.at_least_three_images));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity sonucunu işleme
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int requestCode) {
                // Hata mesajlarını işleme
                e.printStackTrace();
            }

            @SuppressLint("CheckResult")
            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int requestCode) {
                File file = null;

                try {
                    // Dosyayı sıkıştırma işlemi
                    file = new Compressor(KahveFali2.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.errorToast(context, getString(R.string.unknown_error));
                    // If compression fails, nothing is uploaded and the slot stays empty.
                    return;
                }

                // Fotoğraf URI'sini sakla ve resme eriş
                photoUri = Uri.fromFile(file);

                // Resim gönderim işlemi
                resimGonder(fal_id, photoUri, selectedImageButton, selectedImageView, selectedDeleteButton);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int requestCode) {
                // A cancelled camera session can leave a created file behind, and that file is
                // deleted here. Gallery sources are left untouched.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(KahveFali2.this);
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
            }
        });
    }


    @SuppressLint("NonConstantResourceId")
    public void GeriGit(View view) {
        // Finishes only for the view whose id is gerigit; any other view is ignored.
        switch (view.getId()) {
            case R.id.gerigit:
                // Geri git butonuna tıklandığında yapılacak işlem
                finish(); // Aktiviteyi kapatır ve bir önceki ekrana döner
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Dismisses only the dialog pDialog references now, which is the one most recently created
        // by gonderimTamamla, delFortunePic, getFortuneDetail or getTellerFortuneInfo.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // Clears the picker configuration that setupUI set.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }


    /**
     * Completes a new request by sending faltype, fal_id and the question. On status 0 it stores
     * the new credit balance and returns to the main screen.
     */
    private void gonderimTamamla() {
        // İlerleme göstergesini başlatıyoruz
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        // Falın gönderimini tamamlamak için servisi kullanıyoruz
        WebServices.falGonderimTamamla(faltype, fal_id, questionEditText.getText().toString(), new ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse obj) {
                // Dismissing can throw if the activity's window is already gone, and that failure
                // is ignored so the status handling still runs.
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                    // İlerleme göstergesi hata aldığında burada işlemler yapılabilir
                }

                try {
                    if (obj.getStatus() == 0) {
                        // Başarılı durumda gerekli işlemleri yapıyoruz
                        prefManager.setCredit(obj.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
                        Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    } else if (obj.getStatus() == Const.INT_NULL) {
                        // İnternet bağlantısı hatasında kullanıcıya bilgi mesajı gösteriyoruz
                        pDialog.dismiss();
                        new MaterialDialog.Builder(KahveFali2.this)
                                .title(R.string.error)
                                .content(R.string.internet_connection_error)
                                .positiveText(R.string.retry)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        gonderimTamamla(); // Yeniden deneme
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // İşlem iptal edildiğinde hiçbir şey yapılmaz
                                    }
                                })
                                .show();

                    } else if (obj.getStatus() == 105) {
                        // Kredi yetersiz olduğunda
                        Toasty.error(KahveFali2.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
                        new MaterialDialog.Builder(KahveFali2.this)
                                .title(R.string.error)
                                .content(R.string.do_you_want_to_go_to_credit_page)
                                .positiveText(R.string.yes)
                                .cancelable(false)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        startActivity(new Intent(KahveFali2.this, BuyCreditPage.class)); // Kredi sayfasına yönlendir
                                        finish();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        finish(); // İşlem iptal edildiğinde aktiviteyi kapat
                                    }
                                })
                                .show();

                    } else {
                        // Diğer hatalarda kullanıcıya hata mesajı gösteriyoruz
                        Toasty.error(KahveFali2.this, obj.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse obj) {
                pDialog.dismiss();
                Utils.errorToast(context, getString(R.string.retry)); // Hata mesajını gösteriyoruz
            }
        });
    }


    /**
     * Creates the server-side submission for a new request. Its id, stored in fal_id, is sent by
     * every later upload, delete and completion call.
     */
    private void gonderimBaslat() {
        // İlerleme göstergesini başlatıyoruz
        MaterialDialog progressDialog = new MaterialDialog.Builder(KahveFali2.this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.red))
                .show();

        // Falın gönderimini başlatmak için servisi kullanıyoruz
        WebServices.falGonderimBaslat(faltype, falciadi, emailCheckBox.isChecked(), smsCheckBox.isChecked(),
                new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse obj) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            Utils.errorToast(context, getString(R.string.unknown_error));
                            finish(); // Hata durumunda aktiviteyi sonlandır
                        }

                        try {
                            if (obj.getStatus() == 0) {
                                // Başarılı durumda fal id'sini kaydediyoruz
                                fal_id = obj.getDataJson().getJSONObject("result").getString("fals_FID");

                            } else if (obj.getStatus() == Const.INT_NULL) {
                                // İnternet bağlantısı hatasında kullanıcıya bilgi mesajı gösteriyoruz
                                new MaterialDialog.Builder(context)
                                        .title(R.string.error)
                                        .content(R.string.internet_connection_error)
                                        .positiveText(R.string.retry)
                                        .positiveColorRes(R.color.red)
                                        .negativeColorRes(R.color.black)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // Retry shows a new progress dialog and requests the
                                                // id again; Cancel closes the screen.
                                                gonderimBaslat(); // Yeniden deneme
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                finish(); // İşlem iptal edildiğinde aktiviteyi kapat
                                            }
                                        })
                                        .show();

                            } else if (obj.getStatus() == 105) {
                                // Kredi yetersiz olduğunda
                                Toasty.error(context, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
                                // The add buttons are disabled so that no images can be chosen
                                // while no submission id exists.
                                disableScreenshots(); // Ekran görüntüleri devre dışı bırakılır
                                // Skips the dialog when the activity is already finishing, so
                                // nothing is shown over a closing window.
                                if (!((Activity) context).isFinishing()) {
                                    new MaterialDialog.Builder(context)
                                            .title(R.string.error)
                                            .content(R.string.do_you_want_to_go_to_credit_page)
                                            .positiveText(R.string.yes)
                                            .cancelable(false)
                                            .positiveColorRes(R.color.red)
                                            .negativeColorRes(R.color.black)
                                            .negativeText(R.string.cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    startActivity(new Intent(context, BuyCreditPage.class)); // Kredi sayfasına yönlendir
                                                    finish();
                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    finish(); // İşlem iptal edildiğinde aktiviteyi kapat
                                                }
                                            })
                                            .show();
                                }

                            } else if (obj.getStatus() == 39 || obj.getStatus() == 40 || obj.getStatus() == 41 || obj.getStatus() == 42) {
                                // Oturum süresi sona erdiğinde kullanıcıyı çıkar
                                Prefs.logOut();
                                try {
                                    new MaterialDialog.Builder(KahveFali2.this)
                                            .title(R.string.error)
                                            .content(R.string.login_again)
                                            .positiveText(R.string.login)
                                            .positiveColorRes(R.color.red)
                                            .cancelable(false)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    Intent intent = new Intent(getApplicationContext(), Splash.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {
                                    Log.e("KahveFali2", "Line 662");
                                }

                            } else {
                                // Diğer hatalarda kullanıcıya hata mesajı gösteriyoruz
                                Toasty.error(context, obj.getMessage(), Toast.LENGTH_SHORT, true).show();
                                disableScreenshots(); // Ekran görüntüleri devre dışı bırakılır
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse obj) {
                        // After a transport failure the add buttons are disabled and no retry is
                        // offered.
                        progressDialog.dismiss();
                        Utils.errorToast(context, getString(R.string.internet_connection_error));
                        disableScreenshots();
                    }
                });
    }

    /**
     * Applies the same insufficient-credit handling as the status-105 branch of gonderimBaslat;
     * sendAgain calls it.
     */
    private void handleInsufficientCredit() {
        // Kredi yetersiz olduğunda kullanıcıyı kredi sayfasına yönlendirmeyi teklif ediyoruz
        Toasty.error(this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
        disableScreenshots();
        if (!((Activity) context).isFinishing()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.error)
                    .content(R.string.do_you_want_to_go_to_credit_page)
                    .positiveText(R.string.yes)
                    .cancelable(false)
                    .positiveColorRes(R.color.red)
                    .negativeColorRes(R.color.black)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startActivity(new Intent(KahveFali2.this, BuyCreditPage.class)); // Kredi sayfasına yönlendir
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish(); // İşlem iptal edildiğinde aktiviteyi kapat
                        }
                    })
                    .show();
        }
    }

    /**
     * Only the add buttons are disabled; the delete buttons and the send button stay active.
     */
    private void disableScreenshots() {
        addScreenShot1.setEnabled(false);
        addScreenShot2.setEnabled(false);
        addScreenShot3.setEnabled(false);
        addScreenShot4.setEnabled(false);
        addScreenShot5.setEnabled(false);
        addScreenShot6.setEnabled(false);
    }

    /**
     * This resends an earlier submission (fal_id) to the teller in falciadi, using the current
     * question and notification choices.
     */
    private void sendAgain() {
        // İlerleme göstergesini başlatıyoruz
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.fortune_sending));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Falı yeniden göndermek için servisi kullanıyoruz
        WebServices.sendFortuneAgain(userid, fal_id, falciadi, questionEditText.getText().toString(),
                emailCheckBox.isChecked(), smsCheckBox.isChecked(), new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse obj) {
                        progressDialog.dismiss();
                        try {
                            if (obj.getStatus() == 0) {
                                // Başarılı durumda gerekli işlemleri yapıyoruz
                                prefManager.setCredit(obj.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
                                // faltrcid is updated from the response just before the activity
                                // finishes.
                                faltrcid = obj.getDataJson().getJSONObject("result").getString("fals_FID");
                                Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            } else if (obj.getStatus() == 105) {
                                // Kredi yetersiz olduğunda
                                handleInsufficientCredit();

                            } else {
                                // Diğer hatalarda kullanıcıya hata mesajı gösteriyoruz
                                Toasty.error(context, obj.getMessage(), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse obj) {
                        // On a transport failure the dialog closes with no message, and send can
                        // be pressed again.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Uploads one compressed image for submission falısmı. On status 0 it hides the add button,
     * shows the preview, stores the returned handle in uzantilar and on the delete button's tag,
     * and raises kacresim by one.
     */
    public void resimGonder(String falısmı, Uri photoUri, ImageButton selectedButton, ImageView selectedView, ImageButton selectedDeleteButton) {
        // İlerleme göstergesini başlatıyoruz
        pDialog5 = new ProgressDialog(this);
        pDialog5.setMessage(getResources().getString(R.string.images_sending));
        pDialog5.setCancelable(false);
        pDialog5.show();

        // Resmi göndermek için servisi kullanıyoruz
        WebServices.sendImages(falısmı, photoUri, context, new ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse obj) {
                if (obj.getStatus() == 0) {
                    // Başarılı durumda kullanıcıya bilgi veriyoruz
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.fortune_sending_continue), Toast.LENGTH_LONG).show();
                    // kacresim is raised before the handle is read, so if reading the handle
                    // throws, the count rises with no handle added to uzantilar.
                    kacresim += 1;
                    // Picasso loads the local file URI of the compressed image into the slot's
                    // preview.
                    Picasso.with(context).load(photoUri).into(selectedView); // Resmi ekliyoruz
                    selectedButton.setVisibility(View.GONE);
                    selectedView.setVisibility(View.VISIBLE);

                    try {
                        selectedDeleteButton.setVisibility(View.VISIBLE); // Sil butonunu görünür yapıyoruz
                        // Görselin image_handler_id'sini saklıyoruz
                        String handle = obj.getDataJson().getString("image_handler_id");
                        uzantilar.add(handle);
                        // This tag is the value the slot's delete button passes to delFortunePic.
                        selectedDeleteButton.setTag(handle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        pDialog5.dismiss();
                    } catch (Exception e) {
                        // İlerleme göstergesi hata aldığında burada işlemler yapılabilir
                    }

                } else if (obj.getStatus() == Const.INT_NULL) {
                    // İnternet bağlantısı hatasında kullanıcıya bilgi mesajı gösteriyoruz
                    if (!((Activity) context).isFinishing()) {
                        pDialog5.dismiss();
                        new MaterialDialog.Builder(context)
                                .title(R.string.error)
                                .content(R.string.resend_image)
                                .positiveText(R.string.yes)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The retry sends the current fal_id field rather than the
                                        // falısmı argument, with the same URI and the same slot.
                                        resimGonder(fal_id, photoUri, selectedButton, selectedView, selectedDeleteButton); // Resmi yeniden gönder
                                    }
                                })
                                .show();
                    }
                } else {
                    // Diğer hatalarda kullanıcıya hata mesajı gösteriyoruz
                    try {
                        pDialog5.dismiss();
                    } catch (Exception e) {
                        // İlerleme göstergesi kapatılırken hata olabilir
                    }
                    Toast.makeText(getApplicationContext(), obj.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(BaseResponse obj) {
                // Başarısızlık durumunda kullanıcıya hata mesajı gösteriyoruz
                try {
                    pDialog5.dismiss();
                } catch (Exception e) {
                    // İlerleme göstergesi kapatılırken hata olabilir
                }
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Asks the server to remove one image handle from fal_id. Only on status 0 are kacresim
     * lowered and the handle removed from uzantilar.
     */
    private void delFortunePic(String imageHandlerId) {
        // İlerleme göstergesini başlatıyoruz
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();

        // Fotoğrafı sunucudan silmek için servisi kullanıyoruz
        WebServices.delFortunePic(fal_id, imageHandlerId, new ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse obj) {
                // Başarılı durumda işlemler
                if (obj.getStatus() != 0) {
                    Utils.errorToast(context, obj.getMessage());
                } else {
                    kacresim = kacresim - 1;
                    // remove(Object) drops the first equal entry and leaves the list unchanged if
                    // the handle is not present.
                    uzantilar.remove(imageHandlerId);
                }
                // hide() keeps the dialog object alive, and onDestroy dismisses it only if pDialog
                // still references it at that point.
                pDialog.hide();
            }

            @Override
            public void onFailure(BaseResponse obj) {
                // Hata durumunda işlemler
                pDialog.hide();
                Toasty.error(KahveFali2.this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT, true).show();
            }
        });
    }


    // Daha önce gönderilmiş falın detaylarını ve resimlerini yükler
    private void getFortuneDetail() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();
        // Kept locally because getTellerFortuneInfo, which setupUI calls right after this method,
        // replaces pDialog; hiding through the field would hide that other dialog instead.
        final ProgressDialog detailDialog = pDialog;

        // Loglama için falın ID'lerini yazdırıyoruz
        Log.e("fal_id", fal_id);
        Log.e("faltrcid", faltrcid);

        // Falın detaylarını almak için servisi kullanıyoruz
        WebServices.fortuneDetail(faltrcid, new ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse obj) {
                detailDialog.hide();
                try {
                    // Cevaptan gelen sonuçları alıyoruz
                    JSONObject result = obj.getDataJson().getJSONObject("result");
                    // Fal mesajını alıyoruz
                    String falmesaji = getString(R.string.fortune_question) + ": " + result.getString("fals_mesaji");
                    // Fal resimlerini dizi olarak alıyoruz
                    JSONArray resimler = result.getJSONArray("fal_resimleri");
                    // Images fill slots in array order, with index 0 to 5 mapping to slots 1 to 6.
                    // For example, three entries fill slots 1–3 and give kacresim 3 with three
                    // handles, which passes the resend check.
                    for (int i = 0; i < resimler.length(); i++) {
                        // Each entry has its own try, so an entry missing a key is skipped without
                        // being counted while the rest still load.
                        try {
                            JSONObject resim = resimler.getJSONObject(i);
                            // Resmin yolunu alıyoruz
                            String image_src = resim.getString("image_src");
                            // Resmin image_handler_id'sini saklıyoruz
                            String handle = resim.getString("image_handler_id");
                            uzantilar.add(handle);

                            // Entries after the sixth are counted and their handles kept, but
                            // there is no slot to show them in.
                            kacresim+=1;
                            // Fal resimlerinin ekleme ve gösterme işlemlerini yapıyoruz
                            if (i == 0) {
                                addScreenShot1.setVisibility(View.GONE);
                                resim11.setVisibility(View.VISIBLE);
                                Picasso.with(KahveFali2.this).load(image_src).into(resim11);
                                btnDelete1.setVisibility(View.VISIBLE);
                                btnDelete1.setTag(handle);
                            }
                            if (i == 1) {
                                addScreenShot2.setVisibility(View.GONE);
                                resim12.setVisibility(View.VISIBLE);
                                Picasso.with(KahveFali2.this).load(image_src).into(resim12);
                                btnDelete2.setVisibility(View.VISIBLE);
                                btnDelete2.setTag(handle);
                            }
                            if (i == 2) {
                                addScreenShot3.setVisibility(View.GONE);
                                resim13.setVisibility(View.VISIBLE);
                                Picasso.with(KahveFali2.this).load(image_src).into(resim13);
                                btnDelete3.setVisibility(View.VISIBLE);
                                btnDelete3.setTag(handle);
                            }
                            if (i == 3) {
                                addScreenShot4.setVisibility(View.GONE);
                                resim14.setVisibility(View.VISIBLE);
                                Picasso.with(KahveFali2.this).load(image_src).into(resim14);
                                btnDelete4.setVisibility(View.VISIBLE);
                                btnDelete4.setTag(handle);
                            }

                            if (i == 4) {
                                addScreenShot5.setVisibility(View.GONE);
                                resim15.setVisibility(View.VISIBLE);
                                Picasso.with(KahveFali2.this).load(image_src).into(resim15);
                                btnDelete5.setVisibility(View.VISIBLE);
                                btnDelete5.setTag(handle);
                            }

                            if (i == 5) {
                                addScreenShot6.setVisibility(View.GONE);
                                resim16.setVisibility(View.VISIBLE);
                                Picasso.with(KahveFali2.this).load(image_src).into(resim16);
                                btnDelete6.setVisibility(View.VISIBLE);
                                btnDelete6.setTag(handle);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only when result and its image array both parse; otherwise the field
                    // keeps its previous text.
                    questionEditText.setText(falmesaji);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse obj) {
                detailDialog.hide();
            }
        });
    }


    /**
     * Shows the teller's message for this fortune type, read from result.fallar under the key
     * faltype.
     */
    private void getTellerFortuneInfo() {
        // İlerleme göstergesini başlatıyoruz
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        // Falcı bilgilerini almak için servisi kullanıyoruz
        WebServices.getTellerFortuneInfo(tellerID, faltype, new ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse obj) {
                // İlerleme göstergesini kapatıyoruz
                pDialog.dismiss();
                try {
                    // A non-zero status leaves the message view as the layout defines it.
                    if (obj.getStatus() == 0) {
                        // Sonuçları alıyoruz
                        JSONObject result = obj.getDataJson().getJSONObject("result");
                        // Falcı açıklamasını alıyoruz
                        String falcı_aciklamasi = result.getJSONObject("fallar").getJSONObject(faltype).getString("fal_mesaji");
                        // Eğer açıklama boş değilse, görünür hale getiriyoruz ve metni ayarlıyoruz
                        if (!falcı_aciklamasi.equals("") && !falcı_aciklamasi.equals("\n")) {
                            tvTellerMessage.setVisibility(View.VISIBLE);
                            tvTellerMessage.setText(falcı_aciklamasi);
                        } else {
                            // Aksi takdirde açıklamayı gizliyoruz
                            tvTellerMessage.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse obj) {
                pDialog.dismiss();
            }
        });
    }

}
