/*
 * Lets the user fill three or six picture slots for a coffee reading and send them. onCreate reads
 * the ftype and falci_id extras and stops early if either is missing. It then sets up the toolbar,
 * which for ftype "1" widens the slot count to six, and only after that sizes the two slot arrays.
 * Tapping a slot records its view id and index, asks for camera and storage permission through
 * Dexter and opens the EasyImage chooser; the picked image returns in onActivityResult, is
 * compressed, shown in the tapped slot and stored at that index. The send button counts slots
 * whose files still exist and, with at least three, hands the non-null URIs to StartLiveFortune.
 */
package com.daltabex.application.daltabex;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.model.StartLiveFortune;
import com.daltabex.application.ui.CircleTransform;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class PrepareCoffeeActivity extends AppCompatActivity {

    private static final String TAG = "PrepareCoffeeActivity";
    private static final int RESULT_GALLERY = 18;
    private static final int RESULT_CAMERA = 19;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 17;

    /**
     * The activity itself, passed to Prefs, Picasso and the toast helpers.
     */
    private final Context mContext = this;
    private Prefs prefManager;
    /**
     * Number of slots; startUI sizes both URI arrays from it, so it must hold its final value (3,
     * or 6 after showAllImageButton) before startUI runs.
     */
    private int allImageButtonCount = 3;//en az üç resim yüklenme zorunluluğu var bilelim.

    @BindView(R.id.ivCoffee1) ImageView ivCoffee1;
    @BindView(R.id.ivCoffee2) ImageView ivCoffee2;
    @BindView(R.id.ivCoffee3) ImageView ivCoffee3;
    @BindView(R.id.ivCoffee4) ImageView ivCoffee4;
    @BindView(R.id.ivCoffee5) ImageView ivCoffee5;
    @BindView(R.id.ivCoffee6) ImageView ivCoffee6;


    private Map<String, Object> fortuneDetailMap;
    private Map<String, Object> tellerDetailMap;
    private String ftype, falci_id;
    private Button btnSend;
    Uri imageUri;
    /**
     * Parallel to uries with the same index per slot: the string form is used by the send check to
     * find the file on disk, the Uri form is what gets sent. An entry stays null until its slot
     * gets a picture.
     */
    String[] stringUries;
    private Uri[] uries;
    private String falci_adi;
    /**
     * Set by checkPermissions on each tap and read later in onImagesPicked, so the picked image
     * lands in the slot tapped last; the id locates the ImageView, the index the array entry.
     */
    int clickedViewId;
    int clickedViewIndex;
    Uri firstImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_coffee);
        prefManager = new Prefs(mContext);
        ButterKnife.bind(this);
        // Taken and picked photos are also copied to a public gallery folder named after the app;
        // single pick means each result carries one file, which onImagesPicked relies on by
        // reading only the first. The configuration is cleared in onDestroy.
        EasyImage.configuration(this)
                .setImagesFolderName(getString(R.string.app_name))
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        getExtras();
        // finish() inside getExtras only marks the activity as finishing, so this return keeps
        // initToolbar from calling equals on a null ftype.
        if (isFinishing()) {
            return;
        }
        // Order matters: initToolbar may call showAllImageButton, raising the slot count to six,
        // and startUI then sizes the arrays from that count; reversed, ftype "1" would get
        // three-entry arrays.
        initToolbar();
        startUI();
    }

    private void startUI() {
        // Every slot starts with the same placeholder image, cropped to a circle.
        Picasso.with(mContext).load(R.drawable.fotogonder).transform(new CircleTransform()).into(ivCoffee1);
        Picasso.with(mContext).load(R.drawable.fotogonder).transform(new CircleTransform()).into(ivCoffee2);
        Picasso.with(mContext).load(R.drawable.fotogonder).transform(new CircleTransform()).into(ivCoffee3);
        Picasso.with(mContext).load(R.drawable.fotogonder).transform(new CircleTransform()).into(ivCoffee4);
        Picasso.with(mContext).load(R.drawable.fotogonder).transform(new CircleTransform()).into(ivCoffee5);
        Picasso.with(mContext).load(R.drawable.fotogonder).transform(new CircleTransform()).into(ivCoffee6);
        // Sized after initToolbar: 3 entries, or 6 when ftype is "1".
        stringUries = new String[allImageButtonCount];
        uries = new Uri[allImageButtonCount];

        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (stringUries.length < 3){
                    Utils.errorToast(mContext, "En az 3 adet resim ekleyin");
                    return;
                }
                int validFileCount = 0;
                int invalidFileCount = 0;

                // A slot counts as invalid when its entry is null or empty, or when its file no
                // longer exists on disk; otherwise it counts as valid.
                for (int i=0; i < stringUries.length; i++){
                    if (stringUries[i] != null && !TextUtils.isEmpty(stringUries[i])) {
                        // Entries come from Uri.fromFile, so getPath yields the compressed file's
                        // path on disk.
                        final File file = new File(Uri.parse(stringUries[i]).getPath());
                        if (file.exists()){
                            validFileCount++;
                        }else {
                            invalidFileCount++;
                        }
                    }else {
                        invalidFileCount++;
                    }
                }

                boolean sending = false;

                if(validFileCount >= 3 )
                    sending = true;
                else {
                    sending = false;
                    Utils.errorToast(mContext, "En az 3 adet resim ekleyin");
                    return;
                }

                // Unfilled slots count here too: with six slots and pictures in slots 0, 2 and 5,
                // valid is 3 and invalid is 3, so after this toast reports 3 of 6 the send still
                // goes ahead with three URIs.
                if (invalidFileCount > 0 ){
                    Utils.errorToast(mContext, stringUries.length + " adet resimden " + invalidFileCount + " tanesi yüklenemedi.");
                }

                if (sending) {
                    Utils.successToast(mContext, "GÖNDER");
                    // Built from the type and teller id read in getExtras.
                    StartLiveFortune fortune = new StartLiveFortune(mContext, ftype, falci_id);
                    // Only the filled slots are sent; an unfilled slot holds no picture.
                    fortune.setImageUries(Arrays.stream(uries).filter(Objects::nonNull).collect(Collectors.toList()));
                    fortune.confirmToSend();
                }

            }
        });
    }

    @OnClick({R.id.ivCoffee1, R.id.ivCoffee2, R.id.ivCoffee3, R.id.ivCoffee4, R.id.ivCoffee5, R.id.ivCoffee6})
    public void checkPermissions(View button) {
        // The switch maps each of the six views to array index 0 to 5; the id and index stay in
        // fields until the picker result comes back.
        clickedViewId = button.getId();
        switch (clickedViewId){
            case R.id.ivCoffee1:{
                clickedViewIndex = 0;
                break;
            }
            case R.id.ivCoffee2:{
                clickedViewIndex = 1;
                break;
            }
            case R.id.ivCoffee3:{
                clickedViewIndex = 2;
                break;
            }
            case R.id.ivCoffee4:{
                clickedViewIndex = 3;
                break;
            }
            case R.id.ivCoffee5:{
                clickedViewIndex = 4;
                break;
            }
            case R.id.ivCoffee6:{
                clickedViewIndex = 5;
                break;
            }
            default:{
                Utils.errorToast(mContext, "Hatalı seçim");
                break;
            }
        }
        // Camera and storage access are requested together; the chooser opens only when every one
        // is granted, and a plain denial leaves the tap with no effect.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // The chooser's result arrives in onActivityResult, where EasyImage
                            // routes it to the callback there.
                            EasyImage.openChooserWithGallery(PrepareCoffeeActivity.this, getString(R.string.add_visual), 0);
                        }
                    }
                    // Dexter waits on this token until the dialog continues or cancels the
                    // request.
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        showPermissionRationale(token);
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
                    @Override public void onError(DexterError error) {
                        Log.e("Dexter", "There was an error: " + error.toString());
                    }
                }).check();
    }

    /**
     * Shows a dialog whose OK button continues the pending permission request and whose cancel
     * button or dismissal cancels it.
     */
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(this).setTitle("permission_rationale_title").setMessage("permission_rationale_message")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.continuePermissionRequest();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                token.cancelPermissionRequest();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage checks whether the result belongs to its chooser and dispatches to the pick,
        // error or cancel callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                File compressedFile = null;
                try {
                    // The image is scaled to fit within 512x512 at quality 40; on IOException the
                    // method returns and the slot keeps its previous picture and URI.
                    compressedFile = new Compressor(PrepareCoffeeActivity.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imagesFiles.get(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                firstImageUri = Uri.fromFile(compressedFile);
                Picasso.with(mContext).load(firstImageUri).transform(new CircleTransform()).into((ImageView) findViewById(clickedViewId));

                // Both arrays are written at the tapped index, so picking again for a slot
                // replaces its earlier image.
                stringUries[clickedViewIndex] = firstImageUri.toString();
                uries[clickedViewIndex] = firstImageUri;
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                //Cancel handling, you might wanna remove taken photo if it was canceled
                if (source == EasyImage.ImageSource.CAMERA) {
                    // A cancelled camera capture can still leave a photo file, which is deleted
                    // here.
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(PrepareCoffeeActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clear any configuration that was done!
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }


    /**
     * A value is only read when its key is present, so a missing key leaves the field null, which
     * the emptiness check below treats as missing.
     */
    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the launching intent has no extras at all; that counts as
        // both extras missing.
        if (extras == null) {
            extras = Bundle.EMPTY;
        }
        if (extras.containsKey("ftype")) {
            ftype = extras.getString("ftype");
        }
        if (extras.containsKey("falci_id")) {
            falci_id = extras.getString("falci_id");
        }
        // The activity finishes when either value is missing or empty, and onCreate stops there.
        if (TextUtils.isEmpty(ftype) || TextUtils.isEmpty(falci_id)) {
            Utils.errorToast(mContext, "getExtrasError");
            this.finish();
        }
    }

    /**
     * Makes the toolbar the action bar with an up arrow and no built-in title, shows the stored
     * credit (a tap opens BuyCreditPage) and sets the heading from ftype, which must be non-null
     * here.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        tvCredit.setText(prefManager.getCredit());

        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, BuyCreditPage.class));
            }
        });

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);

        // Only ftype "1" reveals six slots; "8" and "25" change just the heading, and any other
        // value leaves the heading as laid out.
        if (ftype.equals("1")) {
            tvTitle.setText(getResources().getString(R.string.choose_image_for_coffee_fortune));
            showAllImageButton();
        }
        if (ftype.equals("8")){
            tvTitle.setText(getResources().getString(R.string.choose_image_for_free_coffee_fortune));
        }

        if ( ftype.equals("25")) {
            tvTitle.setText(getResources().getString(R.string.choose_image_for_live_coffee_fortune));
        }
    }

    /**
     * Makes slots 4 to 6 visible and raises the count to 6; it does not resize the arrays, so it
     * has to run before startUI.
     */
    private void showAllImageButton() {
        //tüm resim buttonları göster
        ivCoffee4.setVisibility(View.VISIBLE);
        ivCoffee5.setVisibility(View.VISIBLE);
        ivCoffee6.setVisibility(View.VISIBLE);
        allImageButtonCount = 6;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
