/*
 * Shows a CRM message thread in a dialog and lets a signed-in user reply to it or delete it. The
 * caller must call setMessage before the dialog is built and setOnMessageSendListener before it
 * closes, because onCreateDialog reads the message and onDismiss calls the listener without null
 * checks. Replies go to the server with an optional image Uri, and each accepted reply is appended
 * to the model's answers, the adapter's list and sendedAnswers. On close, the listener learns
 * whether anything was sent. A deletion reports through onMessageDeleted first and then again
 * through the dismiss callback.
 */
package com.daltabex.application.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.adapter.CrmCommentAdapter;
import com.daltabex.application.model.CrmMessage;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAndSendCrmMessagesFragment extends DialogFragment {
    /**
     * onDismiss reports a send only when this list is non-empty. Each reply accepted by the server
     * is added to it.
     */
    private final ArrayList<CrmMessage> sendedAnswers = new ArrayList<>();
    /**
     * Set in onAttach; used by the image dialog and passed to the send request.
     */
    Context mContext;
    MessageSendListener messageSendListener;
    /**
     * Built in onCreateDialog and reused for both sending and deleting, with its text replaced
     * before each show.
     */
    private ProgressDialog pDialog;
    private CrmMessage crmMessage;
    /**
     * Backs the list view: the thread message first, then its answers.
     */
    private ArrayList<CrmMessage> messages;
    private CrmCommentAdapter fortuneCommentAdapter;
    private ListView commentList;
    private EditText etComment;
    private ImageView ivSelectedImage;
    /**
     * Image to attach to the next reply. Sending, cancelling or deleting resets it to null and
     * brings back the photo icon.
     */
    private Uri uri = null;
    private Button bYorumYap, bCancel, bDeleteMessage;
    private ImageView ivPhoto, ivProfileImage;

    public void setOnMessageSendListener(MessageSendListener messageSendListener) {
        this.messageSendListener = messageSendListener;
    }

    public void setMessage(CrmMessage message) {
        this.crmMessage = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Mesajınız Gönderiliyor...");
        pDialog.setCancelable(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_show_send_crm_message, null);
        ivSelectedImage = (ImageView) dialogView.findViewById(R.id.ivSelectedImage);
        ivPhoto = (ImageView) dialogView.findViewById(R.id.ivPhoto);
        bYorumYap = (Button) dialogView.findViewById(R.id.bYorumYap);
        bCancel = (Button) dialogView.findViewById(R.id.bCancel);
        etComment = (EditText) dialogView.findViewById(R.id.etComment);
        commentList = (ListView) dialogView.findViewById(R.id.lvWallComment);
        ivProfileImage = dialogView.findViewById(R.id.ivProfileImage);

        // The adapter gets a new list: the original message first, followed by its answers. A
        // reply sent later is added both to it and to the message's own answers list.
        messages = new ArrayList<>();
        messages.add(crmMessage);
        messages.addAll(crmMessage.getAnswers());

        fortuneCommentAdapter = new CrmCommentAdapter(getActivity(), messages);
        commentList.setAdapter(fortuneCommentAdapter);

        bDeleteMessage = (Button) dialogView.findViewById(R.id.bDeleteMessage);
        // With no session key (null or empty) the dialog is read-only: the reply, delete, photo,
        // text box and profile image views are hidden, while the thread still shows.
        if (Globals.getInstance().getSessionKey() == null ||
                Globals.getInstance().getSessionKey().equals("")) {
            bDeleteMessage.setVisibility(View.GONE);
            bYorumYap.setVisibility(View.GONE);
            ivPhoto.setVisibility(View.GONE);
            etComment.setVisibility(View.GONE);
            ivProfileImage.setVisibility(View.GONE);
        }
        // Loads the thread message's avatar into the profile image even when that view has just
        // been hidden.
        Picasso.with(getActivity())
                .load(crmMessage.getImageURL())
                .into(ivProfileImage);
        bDeleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMessage();
            }
        });

        bYorumYap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCrmMessage();
            }
        });

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss leads to onDismiss and the listener callback; the attachment reset after
                // it only touches this fragment's fields.
                dismiss();
                uri = null;
                ivPhoto.setVisibility(View.VISIBLE);
                ivSelectedImage.setVisibility(View.GONE);

            }
        });

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Opens a dialog showing the image currently held in uri; mContext must already be set by
     * onAttach.
     */
    public void showLogoutDialog() {

        MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.dialog_show_image, true)
                .positiveText(R.string.close)
                .positiveColorRes(R.color.red)
                .build();

        View view = materialDialog.getCustomView();

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        Picasso.with(getActivity()).load(uri).into(imageView);

        materialDialog.show();
    }

    /**
     * Writes the bitmap into the device's image store through MediaStore and returns the content
     * path it gives back, parsed as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Daltabex", null);
        return Uri.parse(path);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // An empty sendedAnswers means nothing was accepted since the dialog opened: opening and
        // closing without sending calls onCancel, and one accepted reply calls onMessagesSend.
        if (sendedAnswers.size() == 0)
            messageSendListener.onCancel();
        else
            messageSendListener.onMessagesSend();
    }

    private void deleteMessage() {
        // Same progress dialog as sending, with new text; it cannot be cancelled, so the user
        // waits for the answer.
        pDialog.setMessage("Mesajınız Siliniyor.");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        // Sends the thread's id with the fixed status text "silindi".
        WebServices.deleteCrmMessage(crmMessage.getCrmID(), "silindi", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // The listener hears of the deletion before dismiss, and onDismiss then reports
                // again through onCancel or onMessagesSend.
                messageSendListener.onMessageDeleted(crmMessage);
                pDialog.hide();

                uri = null;
                ivPhoto.setVisibility(View.VISIBLE);
                ivSelectedImage.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // On failure only the progress dialog goes away; the thread dialog stays open, so
                // the user can try again.
                pDialog.hide();
            }
        });
    }

    public void sendCrmMessage() {


        // An empty text box stops the send with a toast; a single space is not empty and goes
        // through.
        if (etComment.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Lütfen mesaj giriniz.", Toast.LENGTH_LONG).show();
            return;
        }
        pDialog.setMessage("Mesajınız Gönderiliyor.");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        // The text, the thread id and the optional image uri go to the server; the two null
        // arguments are passed as they are.
        WebServices.sendCrmMessage(etComment.getText().toString(), null,
                null, crmMessage.getCrmID(), uri, mContext, new WebServices.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        pDialog.dismiss();
                        // Here status 0 means the reply was accepted, unlike the remaining-time
                        // requests above that test for 1; any other status shows the server's
                        // message.
                        if (baseResponse.getStatus() == 0) {
                            try {

                                JSONObject jsonObject = baseResponse.getDataJson();
                                // This local CrmMessage shadows the field, so the field is reached
                                // through ShowAndSendCrmMessagesFragment.this below.
                                CrmMessage crmMessage = new CrmMessage();
                                crmMessage.setUser(jsonObject.getString("user"));
                                crmMessage.setDate(jsonObject.getString("tarih_pretty_date"));
                                crmMessage.setMessage(jsonObject.getString("mesaj"));
                                crmMessage.setImageURL(jsonObject.getString("avatar"));

                                // The reply goes into the message model's answers list (kept for
                                // the next opening) and into the adapter's list, to show it now.
                                ShowAndSendCrmMessagesFragment.this.crmMessage.getAnswers().add(crmMessage);
                                messages.add(crmMessage);
                                // Counts the reply so onDismiss reports onMessagesSend.
                                sendedAnswers.add(crmMessage);
                                fortuneCommentAdapter.notifyDataSetChanged();
                                // Reached only after every field parsed; a JSON error leaves the
                                // text in place for another try.
                                etComment.setText("");
                                uri = null;
                                ivPhoto.setVisibility(View.VISIBLE);
                                ivSelectedImage.setVisibility(View.GONE);

                            } catch (JSONException e) {
                            }
                        } else {
                            Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        // A failed request keeps the typed text and the attachment, so the user
                        // can send again.
                        pDialog.dismiss();
                    }
                });
    }

    /**
     * Callbacks for the dialog's owner: each dismiss calls either onMessagesSend or onCancel, and
     * a successful delete calls onMessageDeleted.
     */
    public interface MessageSendListener {
        void onMessagesSend();

        void onCancel();

        void onMessageDeleted(CrmMessage crmMessage);
    }
}
