/*
 * Shows the comment thread of one wall post and lets the user add a comment to it. onCreate
 * configures EasyImage and then calls setupUI, which wires the views and calls getIntents.
 * getIntents reads the post id and builds the adapter over the shared list; only after that does
 * getMessages clear the list and refill it from WebServices.getPostComments. sendMessage posts
 * text under the same id and appends a local Comment when the server accepts it, while
 * onClickCalled passes the "clickDelete" action to deleteMessage. A picked image is compressed in
 * onActivityResult, and its Uri is kept in photoUri while the layout switches from llAddSS to
 * llPhotoAdded.
 */
package com.daltabex.application.daltabex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.R;
import com.daltabex.application.adapter.WallMessageAdapter;
import com.daltabex.application.model.Comment;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;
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

public class WallMessageDetailActivity extends AppCompatActivity {

    /**
     * Holds the activity itself, so anonymous callbacks can hand a Context to the Utils toasts and
     * to the adapter without qualifying the outer class.
     */
    private final Context context = this;

    /**
     * Uri of the compressed picked image, assigned in onImagesPicked.
     */
    private Uri photoUri;
    private RecyclerView rvMessages;
    private WallMessageAdapter adapter;
    /**
     * Post id from the "id" intent extra. Both the comment fetch and the new-comment request are
     * keyed by it.
     */
    String id;
    private Button btnSend, btnDelete;
    private EditText etMessage;
    private View pb_bg;
    private ProgressBar pb;
    /**
     * Shared by the adapter and the network callbacks. It is changed in place and then followed by
     * notifyDataSetChanged, so assigning a new list after setupRecyclerView would leave the
     * adapter showing the old one.
     */
    ArrayList<Comment> list;

    private LinearLayout llAddSS, llPhotoAdded;

    /**
     * Builds a rectangle background with a corner radius of 20 and fills it with roundColor. A
     * stroke of width 2 is added only when the parsed stroke colour is nonzero, so "#00000000"
     * skips it while "#f06292" gives a border matching the pink fill. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public static void setRoundedDrawable(Context context, View view, String roundColor, String roundStrokeColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(20);
        int round = Color.parseColor(roundColor);
        int stroke = Color.parseColor(roundStrokeColor);
        gd.setColor(round);
        if (stroke != 0)
            gd.setStroke(2, stroke);
        view.setBackgroundDrawable(gd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // Must be configured before the chooser opens. Images go into the named folder, taken and
        // picked images are also copied to the public gallery, only single picks are allowed, and
        // onDestroy clears this setup.
        EasyImage.configuration(this)
                .setImagesFolderName("Daltabex")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);
        setupUI();
    }


    public void setupUI() {
        initToolbar();

        // The order in setupUI matters. getIntents sets id and creates the adapter, and
        // getMessages calls adapter.notifyDataSetChanged straight away, so reversing the two calls
        // would throw a NullPointerException.
        pb = (ProgressBar) findViewById(R.id.pb);
        pb_bg = findViewById(R.id.pb_bg);

        etMessage = (EditText) findViewById(R.id.etMessage);
        btnSend = (Button) findViewById(R.id.btnSend);
        llAddSS = (LinearLayout) findViewById(R.id.llAddSS);
        llPhotoAdded = (LinearLayout) findViewById(R.id.llPhotoAdded);
        // Both photo rows start hidden. onImagesPicked later shows llPhotoAdded.
        llAddSS.setVisibility(View.GONE);
        llPhotoAdded.setVisibility(View.GONE);
        // Created before getIntents, because setupRecyclerView hands this list to the adapter.
        list = new ArrayList<>();
        getIntents();
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        llAddSS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EasyImage returns the request type 0 to the callbacks as their type argument.
                EasyImage.openChooserWithGallery(WallMessageDetailActivity.this, getString(R.string.add_visual), 0);
            }
        });
        getMessages();

    }

    /**
     * Dispatches on the action string tur. "clickDelete" sends the given comment id to
     * deleteMessage, "clickBlock" does nothing, and any other value is ignored. A null tur throws
     * a NullPointerException.
     */
    public void onClickCalled(String tur, String id) {
        if (tur.equals("clickDelete")) {
            deleteMessage(id);
        } else if (tur.equals("clickBlock")) {

        }
    }

    /**
     * Status 0 shows the server message as a success toast, and anything else shows it as an
     * error. The list is not touched, so the deleted comment stays on screen until getMessages
     * runs again.
     */
    private void deleteMessage(String id) {

        WebServices.deleteComment(id, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getStatus() == 0) {
                    Utils.successToast(WallMessageDetailActivity.this.context, baseResponse.getMessage());
                } else {
                    Utils.errorToast(WallMessageDetailActivity.this.context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {

            }
        });
    }

    /**
     * Reads the post id and then builds the recycler view, so the adapter exists before
     * getMessages uses it.
     */
    private void getIntents() {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("BUNDLE");
        id = intent.getStringExtra("id");
        setupRecyclerView();
    }

    private void getMessages() {
        // Clearing first means a reload replaces the shown comments rather than adding to them.
        list.clear();
        adapter.notifyDataSetChanged();
        WebServices.getPostComments(id, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Any exception from hiding the progress bar or logging is swallowed, for example
                // when the response JSON is null, so parsing still goes ahead.
                try {
                    pb.setVisibility(View.GONE);
                    Log.e("getPostComments", baseResponse.getResponseJson().toString());
                } catch (Exception e) {

                }
                if (baseResponse.getStatus() == 0) {
                    try {
                        // Each element of data "result" becomes one Comment. A missing or wrongly
                        // typed field throws JSONException, which ends the loop. Comments added
                        // before that point stay in the list but are not announced to the adapter.
                        JSONArray jsonArray = baseResponse.getDataJson().getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Comment comment = new Comment();
                            comment.setPrettyDate(jsonObject.getString("created_at_pretty"));
                            comment.setComment(jsonObject.getString("text"));
                            comment.setUserName(jsonObject.getString("username"));
                            // isNull is true both for a JSON null and for a missing "buyuk" key,
                            // and either case falls back to the "50x50" avatar.
                            if (jsonObject.getJSONObject("avatar").isNull("buyuk")) {
                                comment.setImagePath(jsonObject.getJSONObject("avatar").getString("50x50"));
                            } else {
                                comment.setImagePath(jsonObject.getJSONObject("avatar").getString("buyuk"));
                            }
                            comment.setUserID(jsonObject.getString("users_id"));

                            comment.setCommentID(jsonObject.getString("id"));
                            comment.setSilButonu(jsonObject.getString("sil_butonu"));
                            comment.setBlockButonu(jsonObject.getString("karaliste_menu"));
                            // karaliste_durumu is read with getInt, so a non-numeric value throws
                            // JSONException here.
                            comment.setOnBlacklist(jsonObject.getInt("karaliste_durumu"));
                            list.add(comment);
                        }
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // On failure only the send button is re-enabled, and the list stays empty from the
                // earlier clear.
                btnSend.setEnabled(true);
            }
        });
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come before the getSupportActionBar calls below, otherwise they
        // return null.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnDelete = (Button) toolbar.findViewById(R.id.btnDelete);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The toolbar delete button is hidden and given the pink rounded background.
        btnDelete.setVisibility(View.GONE);

        setRoundedDrawable(context, btnDelete, "#f06292", "#f06292");
    }

    private void setupRecyclerView() {
        adapter = new WallMessageAdapter(context, list);
        rvMessages = (RecyclerView) findViewById(R.id.rvMessages);
        // setHasFixedSize tells the RecyclerView that changes to its items do not change its own
        // size.
        rvMessages.setHasFixedSize(true);
        rvMessages.setAdapter(adapter);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        rvMessages.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(rvMessages.getContext(),
                LinearLayoutManager.VERTICAL);
        rvMessages.addItemDecoration(mDividerItemDecoration);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves like the back button.
        onBackPressed();
        return true;
    }


    /**
     * The text is read when the request is sent. Nothing checks it first, so an empty string is
     * posted as is.
     */
    public void sendMessage() {
        WebServices.sendWallPostComment(id, etMessage.getText().toString(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getStatus() == 0) {
                    try {
                        // On status 0 the comment's date comes from data "yorum", and its user
                        // name comes from Globals rather than from the response.
                        JSONObject jsonObject = baseResponse.getDataJson().getJSONObject("yorum");
                        Comment comment = new Comment();
                        comment.setUserName(Globals.getInstance().getUserName());
                        comment.setPrettyDate(jsonObject.getString("created_at_pretty"));
                        // The text is read again inside the callback, so any edit made while the
                        // request was in flight is what appears in the list.
                        comment.setComment(etMessage.getText().toString());
                        list.add(comment);
                        adapter.notifyDataSetChanged();
                        // The input is cleared only after its text has been copied into the new
                        // Comment.
                        etMessage.setText("");
                        Utils.successToast(WallMessageDetailActivity.this.context, baseResponse.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.errorToast(WallMessageDetailActivity.this.context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the EasyImage setup made in onCreate before the activity is torn down.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // EasyImage handles the results of its own chooser requests and reports them through this
        // callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Nothing is attached when compression throws.
                File file = null;
                try {
                    // Only the first file is compressed, and single picks are enforced in
                    // onCreate. The result is scaled to fit within 512×512 at JPEG-style quality
                    // 40.
                    file = new Compressor(WallMessageDetailActivity.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The Uri is stored before the rows switch, so llPhotoAdded is only shown once
                // photoUri is set.
                photoUri = Uri.fromFile(file);
                llAddSS.setVisibility(View.GONE);
                llPhotoAdded.setVisibility(View.VISIBLE);
                Utils.successToast(WallMessageDetailActivity.this.context, "");

            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Remove the photo left behind by a canceled camera capture
                if (source == EasyImage.ImageSource.CAMERA) {
                    // The canceled photo is deleted only when EasyImage still reports one.
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(WallMessageDetailActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }
}
