/*
 * Starts a live fortune session in stages. confirmToSend asks the user through a dialog, and
 * sendFortune then calls the WebServices start endpoint. On a zero status, pushFortuneFireStore
 * writes the fortune document, plus a first message for ftype "25" or "26", to Firestore in one
 * batch. A successful commit leads through sendNotification to LiveFortuneDetailActivity, while a
 * failed commit leads to cancelFortune with isRefund set to true. One ProgressDialog is shared and
 * reused by every stage, and mContext must be an Activity because several paths cast and finish
 * it.
 */
package com.daltabex.application.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.daltabex.application.R;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.LiveFortuneDetailActivity;
import com.daltabex.application.util.Utils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartLiveFortune {

    private final String TAG = StartLiveFortune.class.getSimpleName();
    private final String ftype;
    private final String falci_id;
    /**
     * Not cancelable, so the user cannot close it while a request or the Firestore batch is still
     * running; each stage shows it with its own message and closes it again.
     */
    private final ProgressDialog progressDialog;
    /**
     * Sent with the start request; it starts as an empty list, and setImageUries replaces the
     * reference rather than copying the elements.
     */
    private List<Uri> imageUries;
    private FirebaseFirestore db;
    private Context mContext;
    /**
     * Number of tarot cards for ftype "26". It is shown in the confirm prompt, passed to
     * Utils.chooseTarotCards and decides the message type label. It stays 0 unless set before
     * confirming.
     */
    private int tarotRequiredCard = 0;

    public StartLiveFortune(Context context, String ftype, String falci_id) {
        this.mContext = context;
        this.ftype = ftype;
        this.falci_id = falci_id;
        this.imageUries = new ArrayList<>();

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);

        db = FirebaseFirestore.getInstance();

    }

    /**
     * Returns the live list, so adding to it changes what sendFortune uploads.
     */
    public List<Uri> getImageUries() {
        return imageUries;
    }

    public void setImageUries(List<Uri> imageUries) {
        this.imageUries = imageUries;
    }

    public int getTarotRequiredCard() {
        return tarotRequiredCard;
    }

    public void setTarotRequiredCard(int tarotRequiredCard) {
        this.tarotRequiredCard = tarotRequiredCard;
    }

    public void confirmToSend() {

        String message;
        // The prompt depends on ftype. For "26" it starts with the chosen card count, so 3 gives
        // "3 adet kart seçtiniz...". Any ftype other than "25" or "26" gets the generic prompt.
        if (ftype.equals("25")) {
            message = "Resimleriniz falcıya gönderilecek ve canlı fal başlıyacaktır. Başlatmak istediğinize emin misiniz?";
        } else if (ftype.equals("26")) {
            message = getTarotRequiredCard() + " adet kart seçtiniz. Falınızı göndermek ister misiniz?.";
        } else {
            message = "Canlı falı başlatmak istediğinize emin misiniz?";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so only the two buttons close it: accept runs sendFortune, and deny
        // cancels without sending any request.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        sendFortune();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.deny), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * Calls the start endpoint with ftype, falci_id and the image URIs. Status 0 means the fortune
     * was created, and its "result" object is handed to the Firestore step. Any other status still
     * reads "result", opens that fortune's detail screen when it names a fals_fid and
     * devam_eden_fal_sayisi is above 0, and then shows the server message.
     */
    private void sendFortune() {
        progressDialog.setMessage(mContext.getResources().getString(R.string.please_wait));
        progressDialog.show();
        WebServices.startLiveFortune(ftype, falci_id, getImageUries(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    progressDialog.dismiss();

                    try {
                        final JSONObject jsonObject = response
                                .getDataJson()
                                .getJSONObject("result");

                        // The dialog is reopened with a new message after 200 ms on the main
                        // looper, and only then does the Firestore write start. If "result" is
                        // missing, the JSONException is only printed and the flow stops with the
                        // dialog closed.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            progressDialog.setMessage("Krediniz alındı, falınız oluşturuluyor. Lütfen bekleyiniz.");
                            progressDialog.show();
                            pushFortuneFireStore(jsonObject);
                        }, 200);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    try {
                        final JSONObject jsonObject = response
                                .getDataJson()
                                .getJSONObject("result");
                        // getString throws when fals_fid is absent, which skips the navigation but
                        // still reaches the toast below.
                        if (!TextUtils.isEmpty(jsonObject.getString("fals_fid"))) {
                            if (jsonObject.getInt("devam_eden_fal_sayisi") > 0) {
                                openLiveFortuneDetail(jsonObject.getString("fals_fid"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown for every non-zero status, even after openLiveFortuneDetail has
                    // already finished the activity.
                    Utils.errorToast(mContext, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // No fortune id is known on this path, so it only reports the connection error and
                // logs the response.
                progressDialog.dismiss();
                Utils.errorToast(mContext, mContext.getResources().getString(R.string.internet_connection_error));
                Log.e(TAG, "onFailure: " + response.getResponseJson());
            }
        });
    }

    /**
     * Builds a LiveFortuneFeed from the server result and stages it at fals/{fals_fid}. A first
     * message goes into that document's messages subcollection under an auto id for ftype "25"
     * with at least one image URL, and for ftype "26". Because both writes are in one batch, they
     * commit together or not at all. A missing key throws JSONException before the commit, which
     * is only printed, and the progress dialog stays shown.
     */
    private void pushFortuneFireStore(JSONObject object) {
        LiveFortuneFeed liveFortuneFeed = new LiveFortuneFeed();
        final LiveFortuneMessageFeed messageFeed = new LiveFortuneMessageFeed();

        try {
            db = FirebaseFirestore.getInstance();
            final String fortuneId = object.getString("fals_fid");

            // The unread count is set to 1 even when no message is added below, which happens for
            // other ftypes or an empty image_urls.
            liveFortuneFeed.setFid(fortuneId)
                    .setTrcid(object.getString("fals_trcid"))
                    .setUser_id(object.getString("user_id"))
                    .setFalci_id(object.getString("falci_id"))
                    .setFtype(object.getString("ftype"))
                    .setStatus(object.getString("status"))
                    .setUnread_user_message_count(1);

            final DocumentReference reference =
                    db.collection("fals")
                            .document(object.getString("fals_fid"));

            final WriteBatch writeBatch = db.batch();

            writeBatch.set(reference, liveFortuneFeed);
            // ftype here comes from the server result, not from the value passed to the
            // constructor.
            if (object.getString("ftype").equals("25")) {
                if (object.getJSONArray("image_urls").length() > 0) {
                    final JSONArray jsonArray = object.getJSONArray("image_urls");
                    List<String> listdata = new ArrayList<String>();

                    // Each element goes through toString, so entries that are not strings keep
                    // their JSON text.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        listdata.add(jsonArray.get(i).toString());
                    }

                    // One URL gives "single image", and two or more give "multiple images".
                    messageFeed.setFrom(liveFortuneFeed.getUser_id())
                            .setImages(listdata)
                            .setType(listdata.size() > 1 ? "multiple images" : "single image");

                    writeBatch.set(reference.collection("messages").document(), messageFeed);
                }
            } else if (object.getString("ftype").equals("26")) {
                // The cards come from Utils.chooseTarotCards with tarotRequiredCard. A count of 0
                // or 1 gives "single card", and 2 or more gives "multiple cards".
                messageFeed.setFrom(liveFortuneFeed.getUser_id())
                        .setCards(Utils.chooseTarotCards(getTarotRequiredCard()))
                        .setType(getTarotRequiredCard() > 1 ? "multiple cards" : "single card");
                writeBatch.set(reference.collection("messages").document(), messageFeed);
            }

            // A successful commit moves on to the notification step. A failed one cancels the
            // fortune on the server with isRefund set to true.
            writeBatch.commit()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            sendNotification(fortuneId);
                        } else {
                            try {
                                cancelFortune(object.getString("fals_fid"), true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog is dismissed and the user is moved on to the fortune whether or not the
     * notification succeeds.
     */
    private void sendNotification(String fortuneId) {
        WebServices.sendStartNotification(fortuneId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                Log.e(TAG, "sendNotification onSuccess: " + response.getDataJson());
                progressDialog.dismiss();
                // openLiveFortuneDetail finishes the current activity, so this is the last step of
                // a successful start.
                openLiveFortuneDetail(fortuneId);
            }

            @Override
            public void onFailure(BaseResponse response) {
                Log.e(TAG, "sendNotification onFailure: " + response.getDataJson());
                progressDialog.dismiss();
                openLiveFortuneDetail(fortuneId);
            }
        });
    }

    /**
     * Reopens the shared dialog and asks the server to cancel the fortune, passing isRefund
     * through as given. On status 0 it shows a long error toast and finishes the Activity behind
     * mContext. Otherwise it shows the server message and the screen stays open. Both callbacks
     * end with hide, not dismiss.
     */
    private void cancelFortune(String fortuneId, Boolean isRefund) {
        progressDialog.show();
        WebServices.cancelLiveFortune(fortuneId, isRefund, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    Toasty.error(mContext, "Falınız oluşturulurken bir hata oluştu. Bu nedenle falınız iptal edilip kredisi hesabınıza geri yüklendi.", Toast.LENGTH_LONG, true).show();
                    ((Activity) mContext).finish();
                } else {
                    Utils.errorToast(mContext, response.getMessage());
                }
                progressDialog.hide();
            }

            @Override
            public void onFailure(BaseResponse response) {
                Utils.errorToast(mContext, mContext.getResources().getString(R.string.internet_connection_error));
                Log.e(TAG, "onFailure: " + response.getResponseJson());
                progressDialog.hide();
            }
        });
    }

    /**
     * Opens LiveFortuneDetailActivity with the id under the "fal_id" extra and finishes the
     * current screen, so Back does not return to the start flow. If mContext is not an Activity,
     * the cast throws ClassCastException.
     */
    private void openLiveFortuneDetail(String fortuneId) {
        mContext.startActivity(
                new Intent(mContext, LiveFortuneDetailActivity.class).putExtra("fal_id", fortuneId)
        );


        ((Activity) mContext).finish();
    }
}
