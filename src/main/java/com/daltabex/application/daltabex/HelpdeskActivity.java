/*
 * Shows the user's support tickets and a form to open a new one. onResume reloads the list through
 * getMessages, which refills the shared tickets list that HelpdeskAdapter reads and sets the
 * empty-state text. HelpdeskAdapter calls back through the two onClickCalled overloads. A
 * screenshot goes from the add button through EasyImage's chooser to onActivityResult, which
 * compresses the picked file and stores its Uri in photoUri. sendMessage uploads whatever photoUri
 * holds when it runs, and clearScreenShot resets it after a successful send or a tap on the
 * preview.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.adapter.HelpdeskAdapter;
import com.daltabex.application.model.HelpdeskTitle;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Support tickets of the logged-in user: the list from kullanici/crm-mesaj-listesi.php and a form
 * for a new ticket with an optional screenshot. Tapping a ticket opens its thread in
 * MessageDetailActivity.
 */
public class HelpdeskActivity extends AppCompatActivity {
    private final Context context = this;
    private Prefs prefManager;
    private ProgressDialog pDialog;
    /**
     * Handed by reference to HelpdeskAdapter in onCreate, so getMessages must clear and refill
     * this same instance rather than replace it before calling notifyDataSetChanged.
     */
    private final List<HelpdeskTitle> tickets = new ArrayList<>();
    private HelpdeskAdapter adapter;
    private ProgressBar pb;
    private TextView tvEmpty;
    private EditText etSubject, etMessage;
    private ImageView ivSelectedImage;
    private Button btnAddScreenShot;
    /**
     * File Uri of the compressed screenshot, or null when none is chosen; sendMessage passes it to
     * sendCrmMessage as it stands, and clearScreenShot sets it back to null.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpdesk);
        prefManager = new Prefs(this);
        initToolbar();

        // Picked and taken pictures are also copied into the public gallery folder, and only one
        // picture can be picked at a time; onDestroy clears this configuration again.
        EasyImage.configuration(this)
                .setImagesFolderName("Daltabex")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        pb = (ProgressBar) findViewById(R.id.pbHelpdesk);
        tvEmpty = (TextView) findViewById(R.id.tvHelpdeskEmpty);
        etSubject = (EditText) findViewById(R.id.etHelpdeskSubject);
        etMessage = (EditText) findViewById(R.id.etHelpdeskMessage);
        ivSelectedImage = (ImageView) findViewById(R.id.ivHelpdeskScreenShot);
        btnAddScreenShot = (Button) findViewById(R.id.btnHelpdeskAddScreenShot);
        btnAddScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final 0 is the type value EasyImage hands back to the DefaultCallback
                // methods in onActivityResult, none of which read it.
                EasyImage.openChooserWithGallery(HelpdeskActivity.this, getString(R.string.add_visual), 0);
            }
        });
        // Tapping the chosen picture drops it again.
        ivSelectedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearScreenShot();
            }
        });

        Button btnSend = (Button) findViewById(R.id.btnHelpdeskSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject is checked trimmed, so spaces alone count as empty, while the
                // message check uses the raw length: nine letters plus a trailing space make ten
                // characters and pass.
                if (etSubject.getText().toString().trim().length() == 0) {
                    etSubject.setError(getString(R.string.helpdesk_empty_subject));
                } else if (etMessage.length() < 10) {
                    etMessage.setError(getString(R.string.give_message_detail));
                } else {
                    sendMessage();
                }
            }
        });

        RecyclerView rvTickets = (RecyclerView) findViewById(R.id.rvHelpdesk);
        rvTickets.setLayoutManager(new LinearLayoutManager(this));
        // Built once and left empty here; onResume runs after onCreate, so its first getMessages
        // call fills the list.
        adapter = new HelpdeskAdapter(context, tickets, true);
        rvTickets.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so answers sent from MessageDetailActivity show up.
        getMessages();
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These calls rely on setSupportActionBar just above, which makes getSupportActionBar
        // return this toolbar's bar, so they must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back and returns to whichever screen started this one.
        onBackPressed();
        return true;
    }

    /** HelpdeskAdapter: "clickPhoto" shows the ticket's picture. */
    public void onClickCalled(String action, String imageUrl) {
        // Any other action string is ignored; the two overloads are told apart by their argument
        // count, and the action is only checked afterwards.
        if (action.equals("clickPhoto")) {
            showImage(this, imageUrl);
        }
    }

    /** HelpdeskAdapter: "clickMessage" opens the ticket's thread. */
    public void onClickCalled(String action, String crmId, String answers, String message, String date, String imageUrl) {
        if (action.equals("clickMessage")) {
            Intent intent = new Intent(context, MessageDetailActivity.class);
            intent.putExtra(MessageDetailActivity.EXTRA_CRM_ID, crmId);
            intent.putExtra(MessageDetailActivity.EXTRA_ANSWERS, answers);
            intent.putExtra(MessageDetailActivity.EXTRA_MESSAGE, message);
            intent.putExtra(MessageDetailActivity.EXTRA_DATE, date);
            intent.putExtra(MessageDetailActivity.EXTRA_IMAGE_URL, imageUrl);
            startActivity(intent);
        }
    }

    /** A picture in a dialog; an empty URL shows nothing. Shared with MessageDetailActivity. */
    static void showImage(Context context, String imageUrl) {
        if (imageUrl == null || imageUrl.equals("")) return;
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        new MaterialDialog.Builder(context)
                .customView(imageView, true)
                .positiveText(R.string.close)
                .positiveColorRes(R.color.red)
                .show();
        // Picasso fills the view after the dialog is already shown, so the dialog opens empty and
        // the picture appears once loaded; FIT_CENTER with adjustViewBounds keeps its aspect
        // ratio.
        Picasso.with(context).load(imageUrl).into(imageView);
    }

    /**
     * The list reply: result[] of tickets {durum, user, tarih_pretty_date, mesaj, avatar, konu,
     * crm_id, cevaplar[]}, as Splash reads the login-less list. Status 41 logs out.
     */
    private void getMessages() {
        // The bar is hidden again in both callbacks, so every outcome of the request removes it.
        pb.setVisibility(View.VISIBLE);
        WebServices.getCrmMessages(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                pb.setVisibility(View.GONE);
                if (baseResponse.getStatus() == 0) {
                    // Cleared only on status 0, so a failed or non-zero reply leaves the previous
                    // list on screen.
                    tickets.clear();
                    // A JSON error stops the loop at that item; tickets parsed before it stay in
                    // the list and are still shown.
                    try {
                        JSONArray result = baseResponse.getDataJson().getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            tickets.add(new HelpdeskTitle(result.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    // Set after parsing, so both a reply with an empty result and one that fails
                    // on its first item show the empty text.
                    tvEmpty.setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (baseResponse.getStatus() == 41) {
                    Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                    // The logged-out state is saved before Splash starts; CLEAR_TOP closes any
                    // screens above an existing Splash in the task, and finish removes this screen
                    // too.
                    Prefs.logOut();
                    Intent i = new Intent(context, Splash.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Utils.errorToast(context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // A network failure only hides the bar; the list keeps its old contents and no
                // message is shown.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /** A new ticket: subject, text and the optional screenshot, as ReportProblemActivity sends. */
    private void sendMessage() {
        // Each send creates a new non-cancelable dialog, so the user cannot send again until one
        // of the callbacks dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        // In this call the message comes before the subject, and photoUri is read now, so a
        // picture chosen after the tap is not part of this request.
        WebServices.sendCrmMessage(etMessage.getText().toString(), etSubject.getText().toString(), null, null,
                photoUri, context, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (pDialog != null) pDialog.dismiss();
                if (baseResponse.getStatus() == 0) {
                    Utils.successToast(context, getString(R.string.message_sent_success));
                    etSubject.setText("");
                    etMessage.setText("");
                    // On success the form is reset and the list is reloaded so the new ticket
                    // appears; on a non-zero status the typed text and picture are kept for
                    // another try.
                    clearScreenShot();
                    getMessages();
                } else {
                    Utils.errorToast(context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                if (pDialog != null) pDialog.dismiss();
            }
        });
    }

    /**
     * Undoes what onImagesPicked sets up: the preview is hidden again and the add button is shown.
     */
    private void clearScreenShot() {
        photoUri = null;
        ivSelectedImage.setImageDrawable(null);
        ivSelectedImage.setVisibility(View.GONE);
        btnAddScreenShot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Only the first file is used, which matches the single-pick setting in onCreate;
                // it is shrunk to at most 512 by 512 pixels at quality 40 before upload.
                File compressedImage;
                try {
                    compressedImage = new Compressor(HelpdeskActivity.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    // The picture is sent as it is when it cannot be shrunk.
                    compressedImage = imageFiles.get(0);
                }
                // The preview and the upload both use the compressed file, or the original when
                // compression failed.
                photoUri = Uri.fromFile(compressedImage);
                ivSelectedImage.setVisibility(View.VISIBLE);
                btnAddScreenShot.setVisibility(View.GONE);
                Picasso.with(context).load(photoUri).into(ivSelectedImage);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Only a cancelled camera shot leaves a file behind; it is deleted so unused
                // photos do not pile up.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(HelpdeskActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The static EasyImage configuration set in onCreate is cleared, and an open progress
        // dialog is dismissed before super.onDestroy so its window is not leaked.
        EasyImage.clearConfiguration(this);
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        super.onDestroy();
    }
}
