/*
 * Runs a screen where the user fills up to six photo slots, uploads each photo to a fortune record
 * on the server, and then submits that record with a question text. onCreate reads the fortune
 * type, teller name, teller id and an optional record id from the intent extras. Without a record
 * id it asks the server to open a new record and keeps the returned id in fal_id; with one it
 * loads that record's question and images into the slots. Each picked photo is compressed and
 * uploaded by resimGonder against the current fal_id, and the send button goes through
 * KahveFaliOnay, which checks the image count before choosing gonderimTamamla or sendAgain. Every
 * server reply arrives in a WebServices.ResponseHandler callback that branches on the response
 * status.
 */
package com.daltabex.application.daltabex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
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

/**
 * Activity state lives in fields that the click handlers and the server callbacks share, so a
 * field set in one callback, such as fal_id or kacresim, changes what later clicks send or allow.
 */
public class ElFaliActivity extends AppCompatActivity {
    /**
     * Kept final so anonymous callbacks can hand it to Utils; the gonderimBaslat callbacks cast it
     * back to Activity to test isFinishing.
     */
    final Context context = this;
    byte imagenumber1 = 0;
    byte imagenumber2 = 0;
    byte imagenumber3 = 0;
    byte imagenumber4 = 0;
    byte imagenumber5 = 0;
    byte imagenumber6 = 0;
    /**
     * Images uploaded on this screen: raised by one on each upload reply with status 0 and lowered
     * by one on each delete reply with status 0. Images loaded by getFortuneDetail are not counted
     * here.
     */
    int kacresim = 0;
    /**
     * image_handler_id strings in the order getFortuneDetail received them; only getFortuneDetail
     * adds to it. Entry i belongs to slot i+1, so delete button N sends entry N-1.
     */
    ArrayList<String> uzantilar;
    Prefs prefManager;
    /**
     * Read from the "falcid" extra and used only by getTellerFortuneInfo.
     */
    private String tellerID;
    /**
     * File URI of the latest compressed photo, set just before it is handed to resimGonder.
     */
    private Uri photoUri;
    /**
     * Shared by gonderimTamamla, delFortunePic and getFortuneDetail, each of which replaces it
     * with a new dialog; sendAgain and getTellerFortuneInfo use local dialogs of the same name
     * instead.
     */
    private ProgressDialog pDialog;
    /**
     * Progress dialog for the upload in resimGonder, replaced on every upload, including a retried
     * one.
     */
    private ProgressDialog pDialog5;
    private ImageButton addScreenShot1, addScreenShot2, addScreenShot3;
    private ImageButton addScreenShot4, addScreenShot5, addScreenShot6;
    private ImageButton btnDelete1, btnDelete2, btnDelete3;
    private ImageButton btnDelete4, btnDelete5, btnDelete6;
    private EditText questionEditText;
    private CheckBox emailCheckBox;
    private CheckBox smsCheckBox;
    private Button sendButton;
    /**
     * The slot picked by the last add button tap. It is read when the picker result arrives, so
     * the upload lands in whichever slot was tapped last.
     */
    private ImageButton selectedImageButton = null;
    private ImageView selectedImageView = null;
    private String falciadi = "";
    /**
     * Record id sent with uploads, deletes, submit and resend. It comes from the "falid" extra, or
     * for a new record from handleSuccess once the server reply arrives.
     */
    private String fal_id = "";
    /**
     * Read from the "faltype" extra; getTellerFortuneInfo also uses it as a JSON key.
     */
    private String faltype = "";
    private String userid = "";
    /**
     * An empty value sends KahveFaliOnay down the submit path; any other value sends it down the
     * resend path. It is only read from the extras when "falid" is present.
     */
    private String faltrcid = "";
    private TextView tvTellerMessage;
    /**
     * Preview image views for slots 1 to 6, paired by number with addScreenShotN and btnDeleteN.
     */
    ImageView resim11;
    ImageView resim12;
    ImageView resim13;
    ImageView resim14;
    ImageView resim15;
    ImageView resim16;

    /**
     * Wires the views, reads the extras, and starts the server calls that need no user input:
     * either opening a record or loading an existing one, plus fetching the teller's message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elfali);

        // The picker allows a single image, and both camera shots and gallery picks are copied
        // into a public gallery folder; onDestroy clears this configuration again.
        EasyImage.configuration(this)
                .setImagesFolderName("Daltabex")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        // Must be created before initToolbar, which reads the stored credit from it.
        prefManager = new Prefs(this);
        initToolbar();

        // Set up views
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

        // Load Data
        userid = String.valueOf(prefManager.getUserId());
        // Created empty here; only getFortuneDetail fills it, and the delete handlers read it at
        // click time.
        uzantilar = new ArrayList<>();

        // setupClicks calls setOnClickListener on the add and delete buttons, so it must run after
        // those views are found above.
        setupClicks();

        // These views must be found before gonderimBaslat below, which reads both check boxes at
        // once.
        tvTellerMessage = findViewById(R.id.tvTellerMessage);
        questionEditText = findViewById(R.id.questionEditText);
        smsCheckBox = findViewById(R.id.smsCheckBox);
        emailCheckBox = findViewById(R.id.emailCheckBox);

        // getExtras() is expected to be present; a missing key makes the matching field null.
        faltype = getIntent().getExtras().getString("faltype");
        falciadi = getIntent().getExtras().getString("falciadi");
        fal_id = getIntent().getExtras().getString("falid");
        tellerID = getIntent().getExtras().getString("falcid");

        // A present "falid" means an existing record: its details are loaded through faltrcid.
        // Otherwise a new record is opened on the server.
        if (fal_id != null) {
            faltrcid = getIntent().getExtras().getString("faltrcid");
            getFortuneDetail();
        } else {
            gonderimBaslat();
        }

        // Runs on both paths to fetch the message shown above the slots.
        getTellerFortuneInfo();
        // Asks for the camera first with request code 3; onRequestPermissionsResult then chains
        // the media or storage request with code 2.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
        }
    }

    /**
     * Attaches handlers to the send button and to each slot's add and delete buttons.
     */
    private void setupClicks() {
        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(view -> {
            // The button is disabled for 2000 ms after a tap, whatever the outcome, so repeated
            // taps in that window cannot start another submit.
            sendButton.setEnabled(false);
            KahveFaliOnay();
            // Created on the main thread inside onClick, so the Handler posts the re-enable back
            // to the main looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    sendButton.setEnabled(true);
                }
            }, 2000);
        });

        // Each add button opens the EasyImage chooser with type 0 and then records its own slot.
        // The result comes back later through onActivityResult, which reads the recorded slot.
        addScreenShot1.setOnClickListener(view -> {
            System.out.println("RESİM EKLENDİ1");
            imagenumber1 = 0;
            EasyImage.openChooserWithGallery(this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot1;
            selectedImageView = resim11;
        });

        addScreenShot2.setOnClickListener(view -> {
            System.out.println("RESİM EKLENDİ1");
            imagenumber2 = 0;
            EasyImage.openChooserWithGallery(this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot2;
            selectedImageView = resim12;
        });

        addScreenShot3.setOnClickListener(view -> {
            imagenumber3 = 0;
            System.out.println("RESİM EKLENDİ1");
            EasyImage.openChooserWithGallery(this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot3;
            selectedImageView = resim13;
        });

        addScreenShot4.setOnClickListener(view -> {
            System.out.println("RESİM EKLENDİ1");
            imagenumber4 = 0;
            EasyImage.openChooserWithGallery(this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot4;
            selectedImageView = resim14;
        });

        addScreenShot5.setOnClickListener(view -> {
            System.out.println("RESİM EKLENDİ1");
            imagenumber5 = 0;
            EasyImage.openChooserWithGallery(this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot5;
            selectedImageView = resim15;
        });

        addScreenShot6.setOnClickListener(view -> {
            imagenumber6 = 0;
            EasyImage.openChooserWithGallery(this, getString(R.string.add_visual), 0);
            selectedImageButton = addScreenShot6;
            selectedImageView = resim16;
        });

        // Each delete button sends the handler id stored for its slot and at once swaps the
        // preview and delete button back to the add button, without waiting for the server reply.
        btnDelete1.setOnClickListener(view -> {
            delFortunePic(uzantilar.get(0));
            resim11.setVisibility(View.GONE);
            addScreenShot1.setVisibility(View.VISIBLE);
            btnDelete1.setVisibility(View.GONE);
        });

        btnDelete2.setOnClickListener(view -> {
            delFortunePic(uzantilar.get(1));
            resim12.setVisibility(View.GONE);
            addScreenShot2.setVisibility(View.VISIBLE);
            btnDelete2.setVisibility(View.GONE);
        });

        btnDelete3.setOnClickListener(view -> {
            delFortunePic(uzantilar.get(2));
            resim13.setVisibility(View.GONE);
            addScreenShot3.setVisibility(View.VISIBLE);
            btnDelete3.setVisibility(View.GONE);
        });

        btnDelete4.setOnClickListener(view -> {
            delFortunePic(uzantilar.get(3));
            resim14.setVisibility(View.GONE);
            addScreenShot4.setVisibility(View.VISIBLE);
            btnDelete4.setVisibility(View.GONE);
        });

        btnDelete5.setOnClickListener(view -> {
            delFortunePic(uzantilar.get(4));
            resim15.setVisibility(View.GONE);
            addScreenShot5.setVisibility(View.VISIBLE);
            btnDelete5.setVisibility(View.GONE);
        });

        btnDelete6.setOnClickListener(view -> {
            delFortunePic(uzantilar.get(5));
            resim16.setVisibility(View.GONE);
            addScreenShot6.setVisibility(View.VISIBLE);
            btnDelete6.setVisibility(View.GONE);
        });
    }

    @Override
    protected void onDestroy() {
        // The EasyImage configuration set in onCreate is cleared before the activity is torn down.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    /**
     * Code 3 is the camera request and code 2 the follow-up media or storage request. Any refusal
     * sends the user to NewMainActivity and closes this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // On API 33 and higher READ_MEDIA_IMAGES is requested, and on older versions
                // WRITE_EXTERNAL_STORAGE; both use code 2, so one branch below handles either
                // answer.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 2);
                    }
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }

            } else {
                startActivity(new Intent(this, NewMainActivity.class));
                finish();
            }
        }
        if (requestCode == 2) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, NewMainActivity.class));
                finish();
            }
        }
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
     * Gate for the send button. On the submit path, with faltrcid empty, it accepts at least three
     * uploaded images or at least three loaded handler ids; on the resend path it accepts only
     * kacresim of 3 or more.
     */
    public void KahveFaliOnay() {
        if (faltrcid.equals("")) {
            // Example: kacresim 1 with uzantilar.size() 3 passes through the second test, while
            // kacresim 2 with an empty list shows the error toast.
            if (kacresim >= 3 || uzantilar.size() >= 3) {
                gonderimTamamla();
            } else {
                Utils.errorToast(context, getString(R.string.at_least_three_images));
            }
        } else {
            // Loaded images do not count here. Example: with four loaded images and kacresim 0,
            // the error toast appears until three new uploads succeed.
            if (kacresim >= 3) {
                sendAgain();
            } else {
                Utils.errorToast(context, getString(R.string.at_least_three_images));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage decodes the activity result and calls exactly one of the three callbacks
        // below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                // Picker errors are only printed; no slot or counter changes.
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                File compressedImage = null;
                try {
                    // Only the first file is used, since multiple pick is turned off. Compressor
                    // scales it down to fit 512 by 512 at quality 40.
                    compressedImage = new Compressor(ElFaliActivity.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));
                } catch (IOException e) {
                    // If compression fails, nothing is uploaded and the slot keeps its add button.
                    e.printStackTrace();
                    return;
                }
                // Compression succeeded when this point is reached, so compressedImage is not
                // null here.
                photoUri = Uri.fromFile(compressedImage);
                // Uploads to the fal_id current at this moment, into the slot stored by the last
                // add button tap.
                resimGonder(fal_id, photoUri, selectedImageButton, selectedImageView);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A canceled camera shot can leave a file behind, so it is deleted; a canceled
                // gallery pick needs no cleanup.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ElFaliActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    /**
     * Closes the screen only for a view whose id is gerigit; any other view is ignored.
     */
    public void GeriGit(View view) {
        if (view.getId() == R.id.gerigit) {
            finish();
        }
    }

    /**
     * Submits the record with the question text. Status 0 stores the new credit from
     * result.sonraki_kredi and returns to NewMainActivity with CLEAR_TOP. Const.INT_NULL offers a
     * retry, and 105 offers the credit page. Any other status shows the server message.
     */
    private void gonderimTamamla() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        WebServices.falGonderimTamamla(faltype, fal_id, questionEditText.getText().toString(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                pDialog.dismiss();
                try {
                    if (response.getStatus() == 0) {
                        // If result or sonraki_kredi is missing, the JSONException skips the
                        // navigation and the user stays on this screen with the dialog closed.
                        prefManager.setCredit(response.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
                        Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (response.getStatus() == Const.INT_NULL) {
                        // Retry calls gonderimTamamla again with a fresh dialog; Cancel only
                        // closes this dialog and leaves the screen open.
                        pDialog.dismiss();
                        new MaterialDialog.Builder(ElFaliActivity.this)
                                .title(R.string.error)
                                .content(R.string.internet_connection_error)
                                .positiveText(R.string.retry)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        gonderimTamamla();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    }
                                })
                                .show();
                    } else if (response.getStatus() == 105) {
                        // Not cancelable, so the user must pick one button: Yes opens
                        // BuyCreditPage and Cancel closes this screen, and both finish the
                        // activity.
                        Toasty.error(ElFaliActivity.this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
                        new MaterialDialog.Builder(ElFaliActivity.this)
                                .title(R.string.error)
                                .content(R.string.do_you_want_to_go_to_credit_page)
                                .positiveText(R.string.yes)
                                .cancelable(false)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(ElFaliActivity.this, BuyCreditPage.class));
                                        finish();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        ElFaliActivity.this.finish();
                                    }
                                })
                                .show();
                    } else {
                        Utils.errorToast(context, response.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Transport failures end in a toast that shows the retry text.
                pDialog.dismiss();
                Utils.errorToast(context, getString(R.string.retry));
            }
        });
    }

    /**
     * Opens a new record on the server with the type, teller name and check box states. Because it
     * runs from onCreate, the check boxes are read in their initial state.
     */
    private void gonderimBaslat() {
        // progress(true, 0) makes the dialog an indeterminate spinner.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(ElFaliActivity.this).content(R.string.please_wait).progress(true, 0).widgetColor(getResources().getColor(R.color.red)).show();
        WebServices.falGonderimBaslat(faltype, falciadi, emailCheckBox.isChecked(), smsCheckBox.isChecked(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The reply can arrive after the screen has started closing, so the dismiss and
                // all follow-up dialogs are skipped in that case.
                if (!((Activity) context).isFinishing()) {
                    progressDialog.dismiss();
                    try {
                        if (response.getStatus() == 0) {
                            handleSuccess(response);
                        } else if (response.getStatus() == Const.INT_NULL) {
                            handleInternetConnectionError();
                        } else if (response.getStatus() == 105) {
                            handleInsufficientCredit();
                        } else if (response.getStatus() == 39 || response.getStatus() == 40 || response.getStatus() == 41 || response.getStatus() == 42) {
                            // Statuses 39, 40, 41 and 42 all lead to the same logout and login
                            // prompt.
                            handleLoginAgain();
                        } else {
                            handleFailure(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A transport failure only removes the spinner; fal_id stays as it was and no
                // message is shown.
                if (!((Activity) context).isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Stores result.fals_FID as the record id that later uploads, deletes and submit send. A
     * missing key throws to the caller, which only prints it.
     */
    private void handleSuccess(BaseResponse response) throws JSONException {
        fal_id = response.getDataJson().getJSONObject("result").getString("fals_FID");
    }

    /**
     * Retry calls gonderimBaslat again to open the record; Cancel closes the screen.
     */
    private void handleInternetConnectionError() {
        new MaterialDialog.Builder(ElFaliActivity.this)
                .title(R.string.error)
                .content(R.string.internet_connection_error)
                .positiveText(R.string.retry)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        gonderimBaslat();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Shared by the open and resend replies for status 105. Both buttons finish this activity; Yes
     * first starts BuyCreditPage.
     */
    private void handleInsufficientCredit() {
        Toasty.error(this, getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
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
                        startActivity(new Intent(ElFaliActivity.this, BuyCreditPage.class));
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * The stored session is cleared before the dialog appears, so the user is logged out even
     * while the prompt is still open.
     */
    private void handleLoginAgain() {
        // The dialog has only a positive button and cannot be canceled, so its only way out is the
        // Splash screen with CLEAR_TOP.
        Prefs.logOut();
        new MaterialDialog.Builder(this)
                .title(R.string.error)
                .content(R.string.login_again)
                .positiveText(R.string.login)
                .positiveColorRes(R.color.red)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(getApplicationContext(), Splash.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    /**
     * For any other status from opening the record, the server message is shown and all six add
     * buttons are disabled, so no image can be picked for upload.
     */
    private void handleFailure(BaseResponse response) {
        Utils.errorToast(context, response.getMessage());
        addScreenShot1.setEnabled(false);
        addScreenShot2.setEnabled(false);
        addScreenShot3.setEnabled(false);
        addScreenShot4.setEnabled(false);
        addScreenShot5.setEnabled(false);
        addScreenShot6.setEnabled(false);
    }

    /**
     * Resends an existing record with the user id, record id, teller name, question text and check
     * box states. Status 0 finishes the flow, 105 offers the credit page, and any other status
     * shows an unknown-error toast.
     */
    private void sendAgain() {
        // Local dialog that hides the pDialog field, so calls that use the field do not affect it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        WebServices.sendFortuneAgain(userid, fal_id, falciadi, questionEditText.getText().toString(), emailCheckBox.isChecked(), smsCheckBox.isChecked(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                pDialog.dismiss();
                try {
                    if (response.getStatus() == 0) {
                        handleSendAgainSuccess(response);
                    } else if (response.getStatus() == 105) {
                        handleInsufficientCredit();
                    } else {
                        handleSendAgainFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Saves the new credit, then stores the returned fals_FID in faltrcid before returning to
     * NewMainActivity. A JSONException on either key stops before the navigation.
     */
    private void handleSendAgainSuccess(BaseResponse response) throws JSONException {
        prefManager.setCredit(response.getDataJson().getJSONObject("result").getString("sonraki_kredi"));
        faltrcid = response.getDataJson().getJSONObject("result").getString("fals_FID");
        Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void handleSendAgainFailure() {
        Utils.errorToast(context, getString(R.string.unknown_error));
    }

    /**
     * Uploads one image to the record fals_FID and fills the given slot when the reply has status
     * 0. The dialog is closed on every branch.
     */
    public void resimGonder(String fals_FID, Uri photoUri, final ImageButton btnImage, final ImageView ivImage) {
        pDialog5 = new ProgressDialog(this);
        pDialog5.setMessage(getResources().getString(R.string.fortune_sending_continue));
        pDialog5.setCancelable(false);
        pDialog5.show();

        WebServices.sendImages(fals_FID, photoUri, context, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Success counts the image for KahveFaliOnay, loads the preview from the local
                // URI, and hides the add button in favor of the preview.
                if (response.getStatus() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fortune_sending_continue), Toast.LENGTH_LONG).show();
                    kacresim++;
                    Picasso.with(context).load(photoUri).into(ivImage);
                    btnImage.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    pDialog5.dismiss();
                } else if (response.getStatus() == Const.INT_NULL) {
                    // On Const.INT_NULL the user can resend the same file to the same slot by
                    // calling resimGonder again with the same arguments.
                    pDialog5.dismiss();
                    new MaterialDialog.Builder(ElFaliActivity.this)
                            .title(R.string.del).content(R.string.resend_image)
                            .positiveText(R.string.yes).positiveColorRes(R.color.red).negativeColorRes(R.color.black)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The retry reuses the captured parameters, not the photoUri
                                    // field, so a newer pick made meanwhile does not replace the
                                    // file being resent.
                                    resimGonder(fals_FID, photoUri, btnImage, ivImage);
                                }
                            })
                            .show();
                } else {
                    pDialog5.dismiss();
                    Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A transport failure leaves the slot's add button visible and kacresim unchanged.
                pDialog5.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Deletes one image of record fal_id by its handler id. Only a reply with status 0 lowers
     * kacresim. Example: kacresim 3 becomes 2, so the resend path in KahveFaliOnay refuses until
     * another upload succeeds.
     */
    private void delFortunePic(String resim_handler_id) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();

        WebServices.delFortunePic(fal_id, resim_handler_id, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A non-zero status shows the server message, but the slot was already reset by
                // the click handler, so the screen and the server can disagree.
                if (response.getStatus() != 0) {
                    Utils.errorToast(ElFaliActivity.this.context, response.getMessage());
                } else {
                    kacresim--;
                }
                pDialog.hide();
            }

            @Override
            public void onFailure(BaseResponse response) {
                pDialog.hide();
            }
        });
    }

    /**
     * Loads an existing record through faltrcid. It puts the question text into the edit box and
     * fills slots 1 to 6 from the record's image list in order, storing each handler id in
     * uzantilar.
     */
    private void getFortuneDetail() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();

        WebServices.fortuneDetail(faltrcid, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                pDialog.hide();
                try {
                    // A missing result, fals_mesaji or fal_resimleri ends the whole fill; the
                    // question text is set only after the loop completes.
                    JSONObject jsonObj = response.getDataJson().getJSONObject("result");
                    // Example: a fortune_question label of "Question" with a message of "Hi"
                    // produces "Question: Hi".
                    String mesaj = getString(R.string.fortune_question) + ": " + jsonObj.getString("fals_mesaji");
                    JSONArray dizi = jsonObj.getJSONArray("fal_resimleri");
                    for (int i = 0; i < dizi.length(); i++) {
                        try {
                            JSONObject fal_resimi = dizi.getJSONObject(i);
                            String resim_linki = fal_resimi.getString("image_src");
                            // The handler id is added before any slot is touched, and entries past
                            // index 5 are still stored even though they get no slot.
                            uzantilar.add(fal_resimi.getString("image_handler_id"));

                            // Index i fills slot i+1: the add button is hidden, and the preview
                            // and delete button are shown.
                            if (i == 0) {
                                addScreenShot1.setVisibility(View.GONE);
                                resim11.setVisibility(View.VISIBLE);
                                Picasso.with(ElFaliActivity.this).load(resim_linki).into(resim11);
                                btnDelete1.setVisibility(View.VISIBLE);
                            }
                            if (i == 1) {
                                addScreenShot2.setVisibility(View.GONE);
                                resim12.setVisibility(View.VISIBLE);
                                Picasso.with(ElFaliActivity.this).load(resim_linki).into(resim12);
                                btnDelete2.setVisibility(View.VISIBLE);
                            }
                            if (i == 2) {
                                addScreenShot3.setVisibility(View.GONE);
                                resim13.setVisibility(View.VISIBLE);
                                Picasso.with(ElFaliActivity.this).load(resim_linki).into(resim13);
                                btnDelete3.setVisibility(View.VISIBLE);
                            }
                            if (i == 3) {
                                addScreenShot4.setVisibility(View.GONE);
                                resim14.setVisibility(View.VISIBLE);
                                Picasso.with(ElFaliActivity.this).load(resim_linki).into(resim14);
                                btnDelete4.setVisibility(View.VISIBLE);
                            }
                            if (i == 4) {
                                addScreenShot5.setVisibility(View.GONE);
                                resim15.setVisibility(View.VISIBLE);
                                Picasso.with(ElFaliActivity.this).load(resim_linki).into(resim15);
                                btnDelete5.setVisibility(View.VISIBLE);
                            }
                            if (i == 5) {
                                addScreenShot6.setVisibility(View.GONE);
                                resim16.setVisibility(View.VISIBLE);
                                Picasso.with(ElFaliActivity.this).load(resim_linki).into(resim16);
                                btnDelete6.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    questionEditText.setText(mesaj);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                pDialog.hide();
            }
        });
    }

    /**
     * Sets up the toolbar with an up arrow and no default title. It shows the stored credit once,
     * followed by the short credit label; tapping the credit opens BuyCreditPage.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        // Read once at creation, so a credit saved later by this screen's replies does not refresh
        // this label here.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElFaliActivity.this, BuyCreditPage.class);
                startActivity(intent);
            }
        });
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        toolbarTitle.setText(getResources().getString(R.string.choose_image_for_hand_fortune));
    }

    /**
     * Sends the toolbar up arrow through the same path as the system back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Fetches the teller's message for this fortune type and shows it above the slots. It uses its
     * own local progress dialog.
     */
    private void getTellerFortuneInfo() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.fortune_sending));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        WebServices.getTellerFortuneInfo(tellerID, faltype, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                pDialog.dismiss();
                try {
                    if (response.getStatus() == 0) {
                        // Reads result.fallar.<faltype>.fal_mesaji; a missing key at any level
                        // throws and leaves the message view as it was.
                        String message = response.getDataJson().getJSONObject("result").getJSONObject("fallar")
                                .getJSONObject(faltype).getString("fal_mesaji");
                        // An empty string or a lone newline counts as no message. Example: "\n"
                        // hides the view, while "Hello" shows it.
                        if (!message.equals("") && !message.equals("\n")) {
                            tvTellerMessage.setVisibility(View.VISIBLE);
                            tvTellerMessage.setText(message);
                        } else {
                            tvTellerMessage.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero status shows the server message and leaves the message view
                        // unchanged.
                        Utils.errorToast(context, response.getMessage());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                pDialog.dismiss();
            }
        });
    }
}
