/*
 * Shows a help-desk ticket as a chat thread and lets the user reply to it. onCreate builds the
 * shared messages list from the intent extras: the ticket first, then each parsed answer. It hands
 * that same list to HelpdeskMessageAdapter, so later appends need only a notify call. A reply goes
 * through sendAnswer with the typed text and photoUri, which the EasyImage callbacks in
 * onActivityResult set and clearScreenShot resets. On a successful send the returned message is
 * appended, and the reply box and screenshot are cleared for the next reply.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.adapter.HelpdeskMessageAdapter;
import com.daltabex.application.model.HelpdeskMessage;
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
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * One support ticket's thread, opened from HelpdeskActivity: the ticket's own message first, then
 * its answers (the cevaplar JSON text), and a reply box with an optional screenshot.
 */
public class MessageDetailActivity extends AppCompatActivity {
    /**
     * Intent keys read in onCreate; the answers extra is parsed as the text of a JSON array of
     * answer objects, and the others are used as plain strings.
     */
    static final String EXTRA_CRM_ID = "crmId";
    static final String EXTRA_ANSWERS = "answers";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_DATE = "date";
    static final String EXTRA_IMAGE_URL = "imageUrl";

    private final Context context = this;
    private Prefs prefManager;
    private ProgressDialog pDialog;
    /**
     * Shared with the adapter by reference, so entries are only appended here and the adapter is
     * then notified.
     */
    private final List<HelpdeskMessage> messages = new ArrayList<>();
    private HelpdeskMessageAdapter adapter;
    private RecyclerView rvMessages;
    private EditText etAnswer;
    private ImageView ivSelectedImage;
    private Button btnAddScreenShot;
    /**
     * Uri of the picked and compressed screenshot passed to sendCrmAnswer; null when none is
     * selected.
     */
    private Uri photoUri;
    /**
     * Ticket id from the extras, passed with every reply.
     */
    private String crmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpdesk_message_detail);
        prefManager = new Prefs(this);
        initToolbar();

        // Configured before any picker can be opened, and onDestroy clears it. Multiple pick is
        // off, which is why onImagesPicked reads only the first file.
        EasyImage.configuration(this)
                .setImagesFolderName("Daltabex")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        Intent intent = getIntent();
        crmId = intent.getStringExtra(EXTRA_CRM_ID);

        // The ticket itself is the user's own message, so it is shown under the user's name.
        messages.add(new HelpdeskMessage(prefManager.getUserName(), intent.getStringExtra(EXTRA_DATE),
                intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_IMAGE_URL)));
        // A null or empty extra means the ticket has no answers yet, so the thread holds only the
        // ticket's own message.
        String answers = intent.getStringExtra(EXTRA_ANSWERS);
        if (answers != null && !answers.equals("")) {
            // If the text is not a JSON array, nothing is added. If a later element is not an
            // object, the answers before it stay and the rest are dropped.
            try {
                JSONArray array = new JSONArray(answers);
                for (int i = 0; i < array.length(); i++) {
                    messages.add(new HelpdeskMessage(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        rvMessages = (RecyclerView) findViewById(R.id.rvMessages);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HelpdeskMessageAdapter(context, messages);
        rvMessages.setAdapter(adapter);

        etAnswer = (EditText) findViewById(R.id.etAnswer);
        ivSelectedImage = (ImageView) findViewById(R.id.ivAnswerScreenShot);
        // Tapping the preview removes the chosen screenshot and brings back the add button.
        ivSelectedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearScreenShot();
            }
        });
        btnAddScreenShot = (Button) findViewById(R.id.btnAnswerAddScreenShot);
        btnAddScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EasyImage.openChooserWithGallery(MessageDetailActivity.this, getString(R.string.add_visual), 0);
            }
        });
        Button btnSend = (Button) findViewById(R.id.btnSendAnswer);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is trimmed, so a reply of only spaces, such as "   ", is refused with
                // an error on the field and a toast, and nothing is sent.
                if (etAnswer.getText().toString().trim().equals("")) {
                    etAnswer.setError(getString(R.string.helpdesk_empty_answer));
                    Utils.warningToast(context, getString(R.string.helpdesk_empty_answer));
                } else {
                    sendAnswer();
                }
            }
        });
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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

    /** HelpdeskMessageAdapter: "clickPhoto" shows the message's picture (none for ""). */
    public void onClickCalled(String action, String imageUrl) {
        if (action.equals("clickPhoto")) {
            HelpdeskActivity.showImage(this, imageUrl);
        }
    }

    /**
     * Sends the reply with genel/crm-cevap-gonder.php. On status 0 the reply data {user,
     * tarih_pretty_date, mesaj, avatar} (as sendCrmMessage's reply) is added to the thread; a
     * missing field falls back to what was typed here.
     */
    private void sendAnswer() {
        // The text is captured at send time, so the fallback for a missing mesaj is exactly what
        // was sent.
        final String text = etAnswer.getText().toString();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss the wait or tap send again until a callback
        // closes it.
        pDialog.setCancelable(false);
        pDialog.show();
        WebServices.sendCrmAnswer(crmId, text, photoUri, context, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (pDialog != null) pDialog.dismiss();
                if (baseResponse.getStatus() == 0) {
                    // A missing data object becomes an empty one, so every isNull check below is
                    // true. The entry then falls back to the user's name, an empty date, the typed
                    // text and no avatar.
                    JSONObject data = baseResponse.getDataJson() == null ? new JSONObject() : baseResponse.getDataJson();
                    messages.add(new HelpdeskMessage(
                            data.isNull("user") ? prefManager.getUserName() : data.optString("user"),
                            data.isNull("tarih_pretty_date") ? "" : data.optString("tarih_pretty_date"),
                            data.isNull("mesaj") ? text : data.optString("mesaj"),
                            data.isNull("avatar") ? "" : data.optString("avatar")));
                    adapter.notifyDataSetChanged();
                    // Scrolls to the new last entry: with the ticket and two answers shown, the
                    // reply lands at index 3.
                    rvMessages.scrollToPosition(messages.size() - 1);
                    etAnswer.setText("");
                    clearScreenShot();
                    Utils.successToast(context, getString(R.string.message_sent_success));
                } else {
                    // On a non-zero status the server's message is shown, and the typed text and
                    // screenshot are kept for another try.
                    Utils.errorToast(context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // Only the dialog is closed on failure; the text and screenshot stay as they were.
                if (pDialog != null) pDialog.dismiss();
            }
        });
    }

    /**
     * Resets all screenshot state together; without nulling photoUri, the next reply would still
     * pass the old Uri to sendCrmAnswer.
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
        // EasyImage checks whether this result comes from its picker and reports through the
        // callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                File compressedImage;
                try {
                    // Shrinks the image to fit within 512 by 512 at quality 40 before upload; if
                    // compression throws, the original file is used instead.
                    compressedImage = new Compressor(MessageDetailActivity.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    compressedImage = imageFiles.get(0);
                }
                // Shows the preview and hides the add button; clearScreenShot reverses both.
                photoUri = Uri.fromFile(compressedImage);
                ivSelectedImage.setVisibility(View.VISIBLE);
                btnAddScreenShot.setVisibility(View.GONE);
                Picasso.with(context).load(photoUri).into(ivSelectedImage);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // For a canceled camera capture, the photo file EasyImage reports for it is
                // deleted if it exists; a canceled gallery pick needs no cleanup.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(MessageDetailActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops the picker configuration set in onCreate and dismisses any open dialog so it does
        // not outlive the activity.
        EasyImage.clearConfiguration(this);
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        super.onDestroy();
    }
}
