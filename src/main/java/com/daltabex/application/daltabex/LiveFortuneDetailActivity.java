/*
 * Runs one live fortune session, identified by the fal_id extra, as a chat screen. Messages come
 * from the Firestore document fals/<fal_id> and its messages subcollection, and the user can send
 * text, a tarot card or a photo. onCreate must read the extra first, then get the Firestore
 * instance and build the views before the listeners start. The first fortune snapshot triggers a
 * single server detail fetch, which fills the toolbar, the vote and comment views, and the
 * countdown from the teller's first message. mList and mListIds are parallel lists shared by every
 * listener and the message adapter. All listener registrations and the timer are released in
 * onDestroy.
 */
package com.daltabex.application.daltabex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.adapter.LiveFortuneCommentAdapter;
import com.daltabex.application.adapter.LiveFortuneMessageAdapter;
import com.daltabex.application.model.Comment;
import com.daltabex.application.model.LiveFortuneFeed;
import com.daltabex.application.model.LiveFortuneMessageFeed;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.ui.CircleTransform;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class LiveFortuneDetailActivity extends AppCompatActivity {

    private final String TAG = LiveFortuneDetailActivity.class.getSimpleName();
    private final Context mContext = this;
    private final Boolean ucreteTabiTutBool = true;
    /**
     * Registered in onResume and unregistered in onPause, so it only gets local broadcasts with
     * the action "myFunction" while the activity is in the foreground.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * btnBitir is bound and given its click listener in initToolbar, not in startUI. The finish
     * action therefore stays inactive until the server detail has been parsed.
     */
    private Button btnBitir;
    private LinearLayout llBitirContainer;
    private LinearLayout llNewMessageContainer;
    private EditText etMessage;
    private LinearLayout llSendMessage;
    private ImageView ivShowOld;
    private LinearLayout llAttachment;
    /**
     * lastVisible is the newest message found at load time; the new-message listener starts after
     * it. firstVisible is the oldest message loaded so far and moves backward each time an older
     * page arrives.
     */
    private DocumentSnapshot lastVisible, firstVisible;
    private LinearLayout llBottomContainer, llOyVer;
    /**
     * Holds every snapshot listener this screen attaches, so onDestroy can remove them all. It is
     * created in startUI, so startUI must run before listenFortune and getLastMessage.
     */
    private List<ListenerRegistration> listenerRegistrationList;
    /**
     * Each entry is a map with the keys "loading_type" ("feed"), "feed" (the message object) and
     * "id" (the document id). The adapter receives this same list instance, so the code changes it
     * in place and then notifies the adapter.
     */
    private List<Map<String, Object>> mList;
    /**
     * Kept parallel to mList: index i holds the document id of mList entry i.
     * updateRecyclerViewItem and removeRecyclerViewItem depend on this to find positions with
     * indexOf.
     */
    private List<String> mListIds;
    private LiveFortuneMessageAdapter mAdapter;
    private FirebaseFirestore db;
    private Uri firstImageUri;
    /**
     * listenOldMessageCount counts snapshots delivered to any old-message listener. At 0 the next
     * page query uses startAt, and a value of 1 marks the first page, which scrolls to the bottom.
     * unread_user_message_count mirrors the fortune document and is the base for the +1 written in
     * sendMessage.
     */
    private int listenOldMessageCount = 0,
            unread_user_message_count = 0;
    private RecyclerView recyclerView;
    /**
     * One dialog shared by sendComment, cancelFortune, checkBeforeFinishLiveFortune,
     * finishLiveFortune and deleteFortune. Each shows it before its web call and hides or
     * dismisses it in the callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until the first fortune snapshot arrives. sendMessage checks for that, and chooseCard,
     * pushImageMessageToFireStore, sendComment and voteFortune read its fid, user_id or trcid.
     */
    private LiveFortuneFeed liveFortuneFeed;
    /**
     * tellerName and tellerPhoto are set from the server detail just before initToolbar reads
     * them.
     */
    private String fal_id, tellerPhoto, tellerName;
    /**
     * Holds the finish confirmation dialog so listenFortune can dismiss it whenever the fortune
     * document changes.
     */
    private AlertDialog alertDialog = null;
    private Prefs prefManager;
    private Button btnOyVer;
    private Button btnDelete;
    /**
     * Shared between the server detail, which stores ULIKE here, and the rating bar in
     * showVoteView. Pressing OK there sends whatever value it holds at that moment.
     */
    private float vote = 0;
    private LinearLayout llComment;
    private RecyclerView rvComments;
    private LinearLayout llOyInfoContainer;
    private TextView tvOy;
    /**
     * Backs fortuneCommentAdapter. Comments parsed from the server detail are appended here before
     * the adapter is notified.
     */
    private ArrayList<Comment> commentList;
    private LiveFortuneCommentAdapter fortuneCommentAdapter;
    /**
     * Stays 0 until the first existing fortune snapshot, so the server detail is fetched once per
     * activity instance even though the snapshot listener fires on every change.
     */
    private int getFortuneDetailFromServerCount = 0;


    // Değişkenler
    private TextView textViewCountdown; // Kalan süreyi gösterecek TextView
    private CountDownTimer countDownTimer;
    /**
     * Default is 1,800,000 ms (30 minutes). getFortuneDetailFromServer replaces it with 2,400,000
     * ms when FTYPE is "27", before the countdown is computed.
     */
    private long TIME_LIMIT_MILLIS = 1000 * 60 * 30; // 30 dakika
    /**
     * The five- and one-minute thresholds that onTick compares against the remaining time.
     */
    private static final long FIVE_MINUTE_MILLIS = 1000 * 60 * 5; // 5 dakika
    private static final long ONE_MINUTE_MILLIS = 1000 * 60;      // 1 dakika
    // Toast mesajlarının yalnızca bir kez gösterilmesini sağlamak için bayraklar
    private boolean isFiveMinutesToastShown = false;
    private boolean isOneMinuteToastShown = false;
    /**
     * Set true once the teller's first message has been found and the countdown handled, so later
     * calls do nothing. It is reset to false when the cache query fails.
     */
    private boolean canGetFirstTellerMessage = false;
    private Button btnComment;
    private LinearLayout llCommentDetail;
    /**
     * 1 when the public checkbox in the comment dialog is checked and 2 when it is not.
     * sendComment receives the value held when the dialog's input callback runs.
     */
    private int showComment = 1;

    // Override onCreate methodu
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_fortune_detail);

        // The calls below depend on their order. getExtras sets fal_id before startUI passes it to
        // the adapter. setupFirebase sets db before any query. startUI creates the lists and views
        // that listenFortune and getLastMessage fill.
        prefManager = new Prefs(this);

        // get extras
        getExtras();

        // setup firebase
        setupFirebase();

        // start UI variables
        startUI();

        // setup click listeners
        setupClicks();

        // get fortune detail from firebase
        listenFortune();

        // get last message
        getLastMessage();
    }

    // Override onPause methodu
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    // Override onResume methodu
    @Override
    protected void onResume() {
        super.onResume();
        // Registers the receiver again each time the activity returns to the foreground.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));
    }

    /**
     * Fetches the detail view ("detay") of this fortune from the server, using the trcid and ftype
     * taken from the Firestore document. It sets the vote, comment and delete views, stores the
     * teller's name and photo, builds the toolbar and starts the countdown. listenFortune calls it
     * only once.
     */
    private void getFortuneDetailFromServer(String trcid, String ftype) {
        WebServices.getFortuneDetail(trcid, ftype, "detay", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A response status of 0 counts as success here; any other status shows the
                // server's message as an error toast.
                if (response.getStatus() == 0) {
                    try {
                        JSONObject resultObj = response.getDataJson().getJSONObject("result");
                        // STATUS "1" reveals the bottom container and the vote and delete
                        // controls. Comments are parsed only when a vote (ULIKE) already exists.
                        if (resultObj.getString("STATUS").equals("1")) {
                            llBottomContainer.setVisibility(View.VISIBLE);
                            llOyVer.setVisibility(View.VISIBLE);
                            btnOyVer.setVisibility(View.VISIBLE);
                            btnDelete.setVisibility(View.VISIBLE);
                            // ULIKE is read as an int into the float field, so 4 becomes 4.0. With
                            // 0, the comment and vote info views stay hidden.
                            vote = resultObj.getInt("ULIKE");
                            if (vote == 0) {
                                llComment.setVisibility(View.GONE);
                                llOyInfoContainer.setVisibility(View.GONE);
                            } else {
                                llOyInfoContainer.setVisibility(View.VISIBLE);
                                tvOy.setText(vote + "");
                                llComment.setVisibility(View.VISIBLE);
                                // The "yorumlar" object carries a total count and a "result"
                                // array. When the count is non-zero the write button is hidden and
                                // the list is shown; otherwise the button is offered instead.
                                JSONObject commentsObj = resultObj.getJSONObject("yorumlar");
                                int totalCommentCount = commentsObj.getInt("toplam_yorum_sayisi");
                                if (totalCommentCount != 0) {
                                    btnComment.setVisibility(View.GONE);
                                    llCommentDetail.setVisibility(View.VISIBLE);
                                    JSONArray commentsArr = commentsObj.getJSONArray("result");
                                    // Each array element maps to one Comment: USERNAME, COMMENT,
                                    // gecen_zaman (the pretty date), ID and COMID. The image path
                                    // is always an empty string.
                                    for (int i = 0; i < commentsArr.length(); i++) {
                                        JSONObject commentObj = commentsArr.getJSONObject(i);
                                        Comment comment = new Comment();
                                        comment.setUserName(commentObj.getString("USERNAME"));
                                        comment.setComment(commentObj.getString("COMMENT"));
                                        comment.setImagePath("");
                                        comment.setPrettyDate(commentObj.getString("gecen_zaman"));
                                        comment.setUserID(commentObj.getString("ID"));
                                        comment.setCommentID(commentObj.getString("COMID"));
                                        commentList.add(comment);
                                    }
                                    fortuneCommentAdapter.notifyDataSetChanged();
                                    recyclerView.scrollToPosition(mList.size() - 1);
                                } else {
                                    btnComment.setVisibility(View.VISIBLE);
                                    llCommentDetail.setVisibility(View.GONE);
                                }
                            }
                            // A vote of 5 hides the vote button.
                            if (vote == 5) {
                                btnOyVer.setVisibility(View.GONE);
                            }
                        } else {
                            // Any STATUS other than "1" hides the vote and comment sections.
                            // STATUS "9" then shows llOyVer, the bottom container and the delete
                            // button again, but this method never makes btnOyVer visible in that
                            // case.
                            LiveFortuneDetailActivity.this.llOyVer.setVisibility(View.GONE);
                            LiveFortuneDetailActivity.this.llComment.setVisibility(View.GONE);
                            if (resultObj.getString("STATUS").equals("9")) {
                                llOyVer.setVisibility(View.VISIBLE);
                                llBottomContainer.setVisibility(View.VISIBLE);
                                btnDelete.setVisibility(View.VISIBLE);
                            }
                        }

                        // The teller fields are read after the status branches for every STATUS
                        // value. initToolbar uses them below, so a missing "falci" object leaves
                        // the toolbar unset.
                        JSONObject tellerObj = resultObj.getJSONObject("falci");
                        tellerName = tellerObj.getString("USERNAME");
                        tellerPhoto = tellerObj.getString("avatar");
                        // This must run before getFirstMessageFromTeller, which reads
                        // TIME_LIMIT_MILLIS to compute the remaining time.
                        if (resultObj.getString("FTYPE").equals("27")) {
                            TIME_LIMIT_MILLIS = 1000 * 60 * 40; // 40 dakika
                        }
                        // init the toolbar
                        initToolbar();

                        // start the countdown from the teller's first message
                        getFirstMessageFromTeller();
                    } catch (JSONException e) {
                        // Any missing key throws, which skips every remaining step of this block,
                        // including initToolbar and the countdown.
                        e.printStackTrace();
                    }

                } else {
                    Utils.errorToast(mContext, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                Utils.errorToast(mContext, mContext.getResources().getString(R.string.internet_connection_error));
            }
        });
    }

    /**
     * Adds a document listener on fals/<fal_id>. Each event replaces liveFortuneFeed, updates the
     * unread count, closes the finish dialog if it is open, and switches the bottom views by
     * status.
     */
    private void listenFortune() {
        // listen any change on fortune detail
        listenerRegistrationList.add(db.collection("fals")
                .document(fal_id)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot,
                                        @Nullable FirebaseFirestoreException e) {
                        // On a listen error the event is logged and ignored; the previous state
                        // stays on screen.
                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            return;
                        }

                        // When the snapshot is null or the document does not exist, the else
                        // branch calls cancelFortune(false). That asks the server to cancel and
                        // closes the activity when the server reports success.
                        if (snapshot != null && snapshot.exists()) {
                            Log.d(TAG, "Current data: " + snapshot.getData());

                            // Every change replaces the whole object, so the other methods that
                            // read liveFortuneFeed see the latest field values.
                            liveFortuneFeed = snapshot.toObject(LiveFortuneFeed.class);

                            // update current unread message count
                            unread_user_message_count = liveFortuneFeed.getUnread_user_message_count();

                            // dismiss alert dialog
                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();

                            // live fortune status process
                            if (liveFortuneFeed.getStatus().equals("0")) {
                                // Status "0" shows the message input and llBitirContainer and
                                // hides llOyVer. Any other status reverses all three below, and
                                // status "1" also reveals the bottom container.
                                llNewMessageContainer.setVisibility(View.VISIBLE);
                                llBitirContainer.setVisibility(View.VISIBLE);
                                llOyVer.setVisibility(View.GONE);
                            } else if (liveFortuneFeed.getStatus().equals("1")) {
                                llBottomContainer.setVisibility(View.VISIBLE);
                            }
                            if (!liveFortuneFeed.getStatus().equals("0")) {
                                llNewMessageContainer.setVisibility(View.GONE);
                                llBitirContainer.setVisibility(View.GONE);
                                llOyVer.setVisibility(View.VISIBLE);
                            }

                            // Guards the one-time server fetch; the counter is raised right after
                            // the call, before its asynchronous result arrives.
                            if (getFortuneDetailFromServerCount == 0) {
                                // get detail from server
                                getFortuneDetailFromServer(liveFortuneFeed.getTrcid(), liveFortuneFeed.getFtype());
                                getFortuneDetailFromServerCount++;
                            }
                        } else {
                            // fortune document is missing
                            cancelFortune(false);
                        }
                    }
                }));
    }

    // get last message to determine first limit and listen old
    private void getLastMessage() {
        // get last message
        Query last = db.collection("fals").document(fal_id)
                .collection("messages")
                .orderBy("created_at", Query.Direction.DESCENDING)
                .limit(1);

        // read from cache
        Source source = Source.CACHE;

        // clear message arrays
        mList.clear();
        // The message lists are emptied before the cache read, so the listeners always start from
        // an empty list.
        mListIds.clear();
        mAdapter.notifyDataChanged();

        // listen last message when page load for the first time
        last.get(source).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // If the cache read fails, neither the old-message nor the new-message listener is
                // attached.
                if (task.isSuccessful()) {
                    // get last message for listen first time
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // The query is descending with limit 1, so at most one document is
                        // returned and both pointers hold the newest message. If the cache holds
                        // none, both stay null: no old page is requested, and the new-message
                        // listener covers the whole collection.
                        lastVisible = document;
                        // Worked case with messages m1..m80 cached: both pointers are m80. The old
                        // page starts at m80 inclusive and shows m80..m31. The new listener starts
                        // after m80, so m80 is not listed twice.
                        firstVisible = document;
                    }

                    // if firstVisible is not null meaning there are already messages, then listen old
                    if (firstVisible != null) {
                        // listen old message (first limit should be 50)
                        listenOldMessage(firstVisible, 50);
                    }

                    // listen new message after last visible message
                    listenNewMessages(lastVisible);
                }
            }
        });

    }

    // start the countdown from the teller's first message
    private void getFirstMessageFromTeller() {
        // Finds the earliest message whose from_type is "teller", reading only the local cache,
        // and starts the countdown from its created_at.
        CollectionReference messagesRef = db.collection("fals")
                .document(fal_id)
                .collection("messages");

        // Mesajları `created_at` alanına göre artan sırada al ve yalnızca `from_type` alanı `teller` olanları sınırla
        Query query = messagesRef
                .orderBy("created_at", Query.Direction.ASCENDING)
                .whereEqualTo("from_type", "teller")
                .limit(1);

        // Called once from the server detail. listenNewMessages calls it again, with a 1 s delay,
        // for each added message while no teller message has been found yet.
        query.get(Source.CACHE).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot document : task.getResult()) {
                    // The flag makes the countdown start at most once, even if several delayed
                    // calls finish.
                    if (canGetFirstTellerMessage) break;
                    canGetFirstTellerMessage = true;
                    textViewCountdown.setVisibility(View.VISIBLE);
                    // Mesaj oluşturulma zamanını çek
                    Timestamp timestamp = (Timestamp) document.getData().get("created_at");

                    long messageTimeMillis = timestamp.toDate().getTime(); // Mesaj oluşturulma zamanı
                    long currentTimeMillis = System.currentTimeMillis();   // Şu anki zaman
                    // Worked case: the teller message is 12 minutes old, so elapsed is 720,000 ms
                    // and the remaining time is 1,800,000 − 720,000 = 1,080,000 ms, an 18-minute
                    // countdown.
                    long elapsedTimeMillis = currentTimeMillis - messageTimeMillis;

                    long remainingMillis = TIME_LIMIT_MILLIS - elapsedTimeMillis; // Kalan zamanı hesapla

                    // When the elapsed time has reached the limit, no timer is started, so
                    // onFinish never runs and finishLiveFortune is not called from here.
                    if (remainingMillis > 0) {
                        // Kalan süre varsa, countdown'u başlat
                        startCountdown(remainingMillis);
                    } else {
                        // Süre zaten dolmuşsa
                        textViewCountdown.setText("Canlı Fal süresi doldu.");
                    }
                }
            } else {
                // On a failed read the flag is cleared and the countdown text hidden, so a later
                // added message can retry.
                canGetFirstTellerMessage = false;
                textViewCountdown.setVisibility(View.GONE);
            }
        });

    }

    // firestore listen new messages
    private void listenNewMessages(@Nullable DocumentSnapshot lastVisible) {
        // Builds an ascending query on the messages subcollection. With a null lastVisible it
        // covers every message; otherwise it starts strictly after lastVisible. Messages arrive in
        // order at the bottom of the list.
        Query query;
        if (lastVisible == null) {
            // if lastVisible object is null, then listen without startAfter method
            query = db.collection("fals").document(fal_id)
                    .collection("messages")
                    .orderBy("created_at", Query.Direction.ASCENDING);
        } else {
            // if lastVisible object is not null, then listen with startAfter method
            query = db.collection("fals").document(fal_id)
                    .collection("messages")
                    .orderBy("created_at", Query.Direction.ASCENDING)
                    .startAfter(lastVisible);
        }
        // The first snapshot reports every existing matching document as ADDED; later snapshots
        // report only the changes.
        ListenerRegistration newMessageListener = query
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w(TAG, "listen:error", e);
                            return;
                        }

                        // Each change is handled in the order Firestore reports it.
                        for (DocumentChange dc : snapshots.getDocumentChanges()) {
                            switch (dc.getType()) {
                                // New messages are appended at the end of both parallel lists with
                                // the same map shape used elsewhere.
                                case ADDED:
                                    // insert last item to recyclerview
                                    LiveFortuneMessageFeed newLiveFortuneMessageFeed =
                                            dc.getDocument().toObject(LiveFortuneMessageFeed.class);
                                    // create a map object
                                    Map<String, Object> newMap = new HashMap<>();
                                    newMap.put("loading_type", "feed");
                                    newMap.put("feed", newLiveFortuneMessageFeed);
                                    newMap.put("id", dc.getDocument().getId());

                                    // add the object to main list and notify adapter
                                    mList.add(newMap);
                                    mListIds.add(dc.getDocument().getId());
                                    // notifyDataChanged is this adapter's own refresh method, used
                                    // here for appends.
                                    mAdapter.notifyDataChanged();

                                    // scroll to bottom
                                    recyclerView.scrollToPosition(mList.size() - 1);

                                    // Every added message resets unread_falci_message_count on the
                                    // fortune document to 0, including the user's own messages.
                                    db.collection("fals").document(fal_id)
                                            .update("unread_falci_message_count", 0);
                                    // Retries the teller lookup 1000 ms later while no teller
                                    // message has been found.
                                    if (!canGetFirstTellerMessage) {
                                        new Handler().postDelayed(() -> getFirstMessageFromTeller(), 1000);
                                    }

                                    break;
                                // Edited messages are replaced in place at the position of their
                                // id.
                                case MODIFIED:
                                    // update current recyclerview item
                                    LiveFortuneMessageFeed modifiedLiveFortuneMessageFeed =
                                            dc.getDocument().toObject(LiveFortuneMessageFeed.class);
                                    updateRecyclerViewItem(modifiedLiveFortuneMessageFeed, dc.getDocument());
                                    break;
                                // Deleted messages are removed by id from both lists.
                                case REMOVED:
                                    // remove current recyclerview item
                                    removeRecyclerViewItem(dc.getDocument());
                                    break;
                            }
                        }
                    }
                });

        listenerRegistrationList.add(newMessageListener);
    }

    // listen old message (add to top of the recyclerview)
    private void listenOldMessage(@NonNull DocumentSnapshot firstVisible, int limit) {
        // Loads one page of up to limit older messages, newest first. The first call starts at
        // firstVisible inclusive; later calls start after it, since firstVisible then holds the
        // oldest message already shown. Each call adds a listener that stays attached until
        // onDestroy, so every loaded page remains live.
        Query query;
        if (listenOldMessageCount == 0) {
            // first call: start at firstVisible (inclusive)
            query = db.collection("fals").document(fal_id)
                    .collection("messages")
                    .orderBy("created_at", Query.Direction.DESCENDING)
                    .startAt(firstVisible)
                    .limit(limit);
        } else {
            // later calls: start after firstVisible
            query = db.collection("fals").document(fal_id)
                    .collection("messages")
                    .orderBy("created_at", Query.Direction.DESCENDING)
                    .startAfter(firstVisible)
                    .limit(limit);
        }
        ListenerRegistration oldMessageListener = query
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w(TAG, "listen:error", e);
                            return;
                        }

                        // Incremented on every snapshot from any old-message listener, including
                        // later change events, before it is compared below.
                        listenOldMessageCount++;

                        // Fewer changes than the limit means the page reached the oldest message,
                        // so the "show old" icon is hidden. Worked case: 30 messages and a limit
                        // of 50 give 30 changes, and the icon hides. Exactly 50 keeps it visible.
                        if (snapshots.getDocumentChanges().size() < limit) {
                            // hide old message icon
                            ivShowOld.setVisibility(View.GONE);
                        } else {
                            // show old message icon
                            ivShowOld.setVisibility(View.VISIBLE);
                        }

                        // added message count when user get old messages
                        int addedMessageCount = 0;
                        // The page arrives newest first and each ADDED item is inserted at index
                        // 0. The oldest ends up on top, so the list stays in ascending order.
                        for (DocumentChange dc : snapshots.getDocumentChanges()) {
                            switch (dc.getType()) {
                                // Each old message goes to the front of both lists, and the
                                // adapter is told about a single insert at 0.
                                case ADDED:
                                    // insert first item to recyclerview
                                    LiveFortuneMessageFeed newLiveFortuneMessageFeed =
                                            dc.getDocument().toObject(LiveFortuneMessageFeed.class);
                                    // create a map object
                                    Map<String, Object> newMap = new HashMap<>();
                                    newMap.put("loading_type", "feed");
                                    newMap.put("feed", newLiveFortuneMessageFeed);
                                    newMap.put("id", dc.getDocument().getId());

                                    // add the object to main list and notify adapter
                                    mList.add(0, newMap);
                                    mListIds.add(0, dc.getDocument().getId());
                                    mAdapter.notifyItemInserted(0);

                                    // Updated for each added document, so it ends at the oldest
                                    // message of the page, the start point for the next ivShowOld
                                    // click.
                                    LiveFortuneDetailActivity.this.firstVisible = dc.getDocument();

                                    // Counts the messages put on top, for the scroll below.
                                    addedMessageCount++;
                                    break;
                                case MODIFIED:
                                    // update current recyclerview item
                                    LiveFortuneMessageFeed modifiedLiveFortuneMessageFeed =
                                            dc.getDocument().toObject(LiveFortuneMessageFeed.class);
                                    updateRecyclerViewItem(modifiedLiveFortuneMessageFeed, dc.getDocument());
                                    break;
                                // A removal lowers the count so the scroll target still matches
                                // the number of items added above the previous top.
                                case REMOVED:
                                    // decrease the added message count to determine the top view after message get
                                    addedMessageCount--;
                                    // remove current recyclerview item
                                    removeRecyclerViewItem(dc.getDocument());
                                    break;
                            }
                        }

                        // The very first old-page snapshot jumps to the bottom so the newest
                        // message is visible.
                        if (listenOldMessageCount == 1) {
                            // first listen old method is called, then directly scroll to bottom
                            // scroll to bottom
                            recyclerView.scrollToPosition(mList.size() - 1);
                        } else {
                            // second and further listen old method is called, then scroll to top of the first added item
                            // if added more than one message
                            if (addedMessageCount > 0) {
                                // Worked case: a later page adds 50 messages at positions 0..49,
                                // so the list scrolls to 49, the newest of them, just above what
                                // was the top.
                                recyclerView.scrollToPosition(addedMessageCount - 1);
                            }
                        }
                    }
                });

        listenerRegistrationList.add(oldMessageListener);
    }

    // update recyclerview item when user update single item from specific position
    private void updateRecyclerViewItem(LiveFortuneMessageFeed modifiedLiveFortuneMessageFeed, QueryDocumentSnapshot document) {
        // Finds the row by document id. It rebuilds the map in the same shape, keeping mList and
        // mListIds aligned.
        int position = mListIds.indexOf(document.getId());

        // create a map object
        Map<String, Object> newMap = new HashMap<>();
        newMap.put("loading_type", "feed");
        newMap.put("feed", modifiedLiveFortuneMessageFeed);
        newMap.put("id", document.getId());

        mList.set(position, newMap);
        mListIds.set(position, document.getId());
        mAdapter.notifyItemChanged(position);
    }

    // remove recyclerview item when user update single item from specific position
    private void removeRecyclerViewItem(QueryDocumentSnapshot document) {
        // Removes the same index from both parallel lists so they stay aligned.
        int position = mListIds.indexOf(document.getId());
        mList.remove(position);
        mListIds.remove(position);
        mAdapter.notifyItemRemoved(position);
    }

    private void startUI() {
        // The ProgressDialog is created here, so any web call that shows it needs startUI to have
        // run first.
        progressDialog = new ProgressDialog(mContext);

        llBitirContainer = findViewById(R.id.llBitirContainer);
        llNewMessageContainer = findViewById(R.id.llNewMessageContainer);
        etMessage = findViewById(R.id.etMessage);
        llSendMessage = findViewById(R.id.llSendMessage);
        ivShowOld = findViewById(R.id.ivShowOld);
        llAttachment = findViewById(R.id.llAttachment);

        // init message listener list
        listenerRegistrationList = new ArrayList<>();

        // init the array lists
        mList = new ArrayList<>();
        // mListIds and commentList are created here with mList, before the adapters that receive
        // them.
        mListIds = new ArrayList<>();
        commentList = new ArrayList<>();

        // init the recyclerview
        recyclerView = findViewById(R.id.recyclerView);
        // when the list's bottom moves up, scroll to the last item
        recyclerView.addOnLayoutChangeListener((v, newLeft, newTop, newRight, newBottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // When the list's bottom edge moves up, it waits 50 ms and then scrolls to the last
            // item.
            if (newBottom < oldBottom) {
                recyclerView.postDelayed(() -> recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1), 50);
            }
        });

        // init comments recyclerview (yorumlar)
        rvComments = findViewById(R.id.comments_recycler_view);

        // init the adapter
        mAdapter = new LiveFortuneMessageAdapter(mContext, mList, fal_id); // pass this mList to adapter construction
        // fortuneCommentAdapter receives commentList, which the server detail fills before
        // notifying it.
        fortuneCommentAdapter = new LiveFortuneCommentAdapter(this, commentList);

        // setup the recycler view
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // mAdapter was built above on the same mList instance, so listeners change mList and only
        // notify. fal_id must already be set by getExtras.
        recyclerView.setAdapter(mAdapter);

        rvComments.setLayoutManager(new LinearLayoutManager(mContext));
        rvComments.setHasFixedSize(true);
        rvComments.setAdapter(fortuneCommentAdapter);

        // init start views
        llBottomContainer = findViewById(R.id.llBottomContainer);
        // These views are bound here, so the server detail and listener callbacks that toggle them
        // need startUI to have run first.
        llOyVer = findViewById(R.id.llOyVer);
        llComment = findViewById(R.id.llComment);
        btnOyVer = findViewById(R.id.btnOyVer);
        btnDelete = findViewById(R.id.btnDelete);
        llOyInfoContainer = findViewById(R.id.llOyInfoContainer);
        tvOy = findViewById(R.id.tvOy);
        textViewCountdown = findViewById(R.id.textViewCountdown); // TextView'ı bağla
        btnComment = findViewById(R.id.btnComment);
        llCommentDetail = findViewById(R.id.llCommentDetail);
    }

    /**
     * Attaches click handlers for sending, loading older messages, attachments, voting, deleting
     * and commenting. btnBitir is wired separately in initToolbar.
     */
    private void setupClicks() {
        llSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendMessage runs its check against etMessage itself, so the field must be
                // cleared only after sendMessage, as done here; clearing it first would block
                // every send.
                String message = etMessage.getText().toString();
                sendMessage(message);

                // delete current message from editText
                etMessage.setText("");
            }
        });

        // After the first page, listenOldMessageCount is above 0, so this requests up to 50
        // messages older than firstVisible.
        ivShowOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show old message
                listenOldMessage(firstVisible, 50);
            }
        });

        llAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers two items; index 0 sends a card and any other index opens the photo
                // chooser.
                AlertDialog.Builder builder = new AlertDialog.Builder(LiveFortuneDetailActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                        LiveFortuneDetailActivity.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Kart Çek");
                arrayAdapter.add("Fotoğraf Gönder");
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        // Chosen by position, not by the item text.
                        if (which == 0)
                            chooseCard();
                        else
                            choosePhoto();
                    }
                });
                builder.show();
            }
        });

        // The vote dialog stores the rating in the vote field and submits it.
        btnOyVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVoteView();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before deleteFortune, which calls the server and returns
                // to NewMainActivity on success.
                new MaterialDialog.Builder(LiveFortuneDetailActivity.this)
                        .title(R.string.fortune_will_be_deleted)
                        .content(R.string.are_you_sure)
                        .positiveText(R.string.yes)
                        .positiveColorRes(R.color.red)
                        .negativeColorRes(R.color.black)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                deleteFortune();
                            }
                        })
                        .show();
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // inputRange(5, 500) sets the accepted input length in this MaterialDialogs input
                // dialog. The checkbox prompt starts checked, matching the default showComment of
                // 1.
                MaterialDialog dialog = new MaterialDialog.Builder(LiveFortuneDetailActivity.this)
                        .title(R.string.comment)
                        .content(R.string.empty_string)
                        .inputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                        .inputRange(5, 500)
                        .positiveText(R.string.send)
                        .input(R.string.comment_hint,
                                R.string.empty_string,
                                false,
                                (dialog1, input) -> {
                                    // showComment is read when the input callback runs, so the
                                    // checkbox state at that moment decides the type.
                                    sendComment(input.toString(), showComment);
                                }).checkBoxPromptRes(R.string.public_comment, true, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Checked maps to 1 and unchecked to 2.
                                if (isChecked) {
                                    showComment = 1;
                                } else {
                                    showComment = 2;
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Rejects comments over 500 characters with a toast, then posts the comment for
     * liveFortuneFeed's trcid with the given visibility type.
     */
    private void sendComment(String comment, int showCommentType) {
        if (comment.length() > 500) {
            Utils.errorToast(LiveFortuneDetailActivity.this, "Yorum en fazla 500 karakter olabilir. Şu an: " + comment.length());
            return;
        }

        progressDialog.show();
        WebServices.fortuneSendComment(liveFortuneFeed.getTrcid(), comment, showCommentType, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // On success the activity finishes and restarts with its own intent, which reloads
                // the detail and its comments.
                if (response.getStatus() == 0) {
                    Utils.successToast(mContext, getResources().getString(R.string.message_sent_success));
                    finish();
                    startActivity(getIntent());
                } else {
                    Utils.errorToast(mContext, response.getMessage());
                }
                // hide() keeps the dialog object for later reuse by other calls.
                progressDialog.hide();
            }

            @Override
            public void onFailure(BaseResponse response) {
                Utils.errorToast(mContext, mContext.getResources().getString(R.string.internet_connection_error));
                progressDialog.hide();
            }
        });
    }

    /**
     * Asks the server to cancel this fortune. isTimeout is passed through; the only call here,
     * from listenFortune, passes false.
     */
    private void cancelFortune(Boolean isTimeout) {
        progressDialog.show();

        WebServices.cancelLiveFortune(fal_id, isTimeout, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    Toasty.error(
                            mContext,
                            "Falınız oluşturulurken bir hata oluştu. Bu nedenle falınız iptal edilip kredisi hesabınıza geri yüklendi.",
                            Toast.LENGTH_LONG,
                            true)
                            .show();

                    // The activity closes only when the server reports status 0; otherwise the
                    // error is shown and the screen stays.
                    finish();
                } else {
                    Utils.errorToast(mContext, response.getMessage());
                }
                progressDialog.hide();
            }

            @Override
            public void onFailure(BaseResponse response) {
                Utils.errorToast(mContext, mContext.getResources().getString(R.string.internet_connection_error));
                progressDialog.hide();
            }
        });
    }

    /**
     * Writes a "single card" message holding one card from Utils.chooseTarotCards(1) under the
     * document named by liveFortuneFeed's fid. It arrives back through listenNewMessages as ADDED.
     * Unlike sendMessage, it updates no counters and sends no notification.
     */
    private void chooseCard() {
        LiveFortuneMessageFeed newLiveFortuneMessageFeed = new LiveFortuneMessageFeed();

        // getInstance returns the default Firestore instance, the same one setupFirebase stored.
        db = FirebaseFirestore.getInstance();
        DocumentReference cardRef = db.collection("fals")
                .document(liveFortuneFeed.getFid())
                .collection("messages")
                .document();

        // A batch with a single set; document() above generates a new random id.
        WriteBatch batch = db.batch();

        newLiveFortuneMessageFeed
                .setFrom(liveFortuneFeed.getUser_id())
                .setCards(Utils.chooseTarotCards(1))
                .setType("single card");

        batch.set(cardRef, newLiveFortuneMessageFeed);

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // show sent toast
                Utils.successToast(mContext, "mesaj gönderildi.");
            }
        });
    }

    /**
     * Requests CAMERA and READ_EXTERNAL_STORAGE through Dexter and opens the EasyImage chooser
     * only when all of them are granted. The result comes back through onActivityResult.
     */
    private void choosePhoto() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // The final argument 0 is the type value that EasyImage passes back to
                            // the callbacks.
                            EasyImage.openChooserWithGallery(LiveFortuneDetailActivity.this, getString(R.string.add_visual), 0);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The user's answer in showPermissionRationale decides whether Dexter
                        // continues or cancels the request.
                        showPermissionRationale(token);
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                    }
                })
                .check();
    }

    /**
     * Shows a rationale before the permission request goes on: OK continues it, and Cancel, or
     * dismissing the dialog, cancels it through the token.
     */
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(this).setTitle("permission_rationale_title")
                .setMessage("permission_rationale_message")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on any dismissal, including after either button.
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage decodes the result of its own chooser and calls back with the picked files, an
        // error or a cancel.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // files is not empty, take action
                File compressedFile = null;
                try {
                    // The compressor writes a scaled copy of the first picked file.
                    compressedFile = new Compressor(LiveFortuneDetailActivity.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));
                } catch (IOException er) {
                    er.printStackTrace();
                    return;
                }

                // Only the first picked file is compressed, to at most 512×512 pixels at quality
                // 40, and uploaded. Nothing is uploaded if compression throws.
                firstImageUri = Uri.fromFile(compressedFile);

                // Wraps the single compressed image in a list, the form the upload call takes.
                List<Uri> imageUris = new ArrayList<>();
                imageUris.add(firstImageUri);
                uploadImageToServer(imageUris);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                //Cancel handling
                if (source == EasyImage.ImageSource.CAMERA) {
                    // A cancelled camera capture can leave an empty photo file behind, so it is
                    // deleted here.
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(LiveFortuneDetailActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    /**
     * Uploads the images to the server for this fortune. On status 0, the returned "result"
     * object, which carries the image URLs, is written to Firestore as a message.
     */
    private void uploadImageToServer(List<Uri> imageUris) {
        WebServices.canliFalaResimliMesajGonder(fal_id, imageUris, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    try {
                        // get data object
                        JSONObject resultObj = response.getDataJson().getJSONObject("result");

                        // push image message to firestore
                        pushImageMessageToFireStore(resultObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.errorToast(mContext, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                Utils.errorToast(mContext, mContext.getResources().getString(R.string.internet_connection_error));
            }
        });
    }

    /**
     * Turns the server's image_urls array into a message in the fortune's messages subcollection.
     * It becomes "single image" for one URL and "multiple images" for more, and arrives back
     * through listenNewMessages.
     */
    private void pushImageMessageToFireStore(JSONObject resultObj) {
        LiveFortuneMessageFeed newLiveFortuneMessageFeed = new LiveFortuneMessageFeed();

        try {
            db = FirebaseFirestore.getInstance();
            DocumentReference messageRef = db.collection("fals")
                    .document(liveFortuneFeed.getFid())
                    .collection("messages")
                    .document();

            WriteBatch batch = db.batch();

            // With an empty array nothing is added to the batch, and the commit writes nothing.
            if (resultObj.getJSONArray("image_urls").length() > 0) {
                JSONArray imageUrls = resultObj.getJSONArray("image_urls");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < imageUrls.length(); i++) {
                    // Each element is stored as its string form, in server order.
                    list.add(imageUrls.get(i).toString());
                }

                newLiveFortuneMessageFeed
                        .setFrom(liveFortuneFeed.getUser_id())
                        .setImages(list)
                        .setType(list.size() > 1 ? "multiple images" : "single image");

                batch.set(messageRef, newLiveFortuneMessageFeed);
            }

            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // show sent toast
                    Utils.successToast(mContext, "mesaj gönderildi.");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a text message. It atomically raises the unread user count and the character total on
     * the fortune document, creates the message document, and then asks the server to send a
     * notification.
     */
    private void sendMessage(String message) {
        // checkMessage reads etMessage rather than the message argument; both hold the same text
        // when called from the send click.
        boolean result = checkMessage();

        // Nothing is sent before the first fortune snapshot has loaded liveFortuneFeed.
        if (result && liveFortuneFeed != null) {
            // create a live fortune feed object and add new information values
            LiveFortuneFeed newLiveFortuneFeed = new LiveFortuneFeed();
            // Worked case: with unread 2, stored character total 120 and the message "hello", the
            // batch writes 3 and 125.
            newLiveFortuneFeed.setUnread_user_message_count(unread_user_message_count + 1)
                    .setNumber_of_user_message_characters(
                            liveFortuneFeed.getNumber_of_user_message_characters() + message.length()
                    );

            // create a live fortune message feed and add values
            LiveFortuneMessageFeed newLiveFortuneMessageFeed = new LiveFortuneMessageFeed();
            // The sender is the logged-in user id from Prefs, and the type is "text".
            newLiveFortuneMessageFeed
                    .setType("text")
                    .setFrom(prefManager.getUserId())
                    .setMessage(message);

            // create a batch instance
            WriteBatch batch = db.batch();

            // update fortune detail data with new informations
            batch.update(
                    db.collection("fals").document(fal_id),
                    "unread_user_message_count", newLiveFortuneFeed.getUnread_user_message_count(),
                    "number_of_user_message_characters", newLiveFortuneFeed.getNumber_of_user_message_characters()
            );

            // create a message document reference to create a new document
            DocumentReference messageRef = db.collection("fals").document(fal_id)
                    .collection("messages").document();
            // Both writes go in one batch, so the counters and the new message are committed
            // together.
            batch.set(messageRef, newLiveFortuneMessageFeed);

            // commit the batch
            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The notification is requested only after the commit completes.
                    sendNotification(message);
                }
            });
        }
    }

    /**
     * Returns false only when the field is empty. TextUtils.isEmpty treats only null or
     * zero-length text as empty, so whitespace-only text passes.
     */
    private boolean checkMessage() {
        boolean result = true;

        // get fortune message from message editText
        String comment = etMessage.getText().toString();

        // check the whether it is empty
        if (TextUtils.isEmpty(comment)) {
            result = false;
        }

        return result;
    }

    /**
     * Stores the default Firestore instance; every query in this screen goes through db.
     */
    private void setupFirebase() {
        // get default firebase instance
        db = FirebaseFirestore.getInstance();
    }

    /**
     * Called from the server detail once tellerName and tellerPhoto are set. It shows the teller's
     * name and circular photo and wires btnBitir.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // set up toolbar
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        // Uses tellerName, set just before this method runs.
        tvTitle.setText(tellerName);

        LinearLayout llUser = (LinearLayout) toolbar.findViewById(R.id.llUser);

        ImageView ivPhoto = (ImageView) toolbar.findViewById(R.id.ivPhoto);
        // Picasso loads the teller's avatar URL and CircleTransform crops it to a circle.
        Picasso.with(mContext)
                .load(tellerPhoto)
                .transform(new CircleTransform())
                .into(ivPhoto);

        btnBitir = findViewById(R.id.btnBitir);
        // The finish button first asks the server whether finishing is charged.
        btnBitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBeforeFinishLiveFortune(fal_id);
            }
        });
    }

    /**
     * Asks the server whether finishing now is charged, then shows the confirmation built from the
     * answer.
     */
    private void checkBeforeFinishLiveFortune(String fal_id) {
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        WebServices.checkBeforeFinishLiveFortune(fal_id, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    try {
                        // get data object
                        JSONObject resultObj = response.getDataJson().getJSONObject("result");
                        // getBoolean needs the key to be present; the message is optional and
                        // defaults to an empty string.
                        Boolean ucrete_tabi_mi = resultObj.getBoolean("ucrete_tabi_mi");
                        String ucrete_tabi_degil_mesaji = resultObj.optString("ucrete_tabi_degil_mesaji", "");

                        // confirm to finish live fortune
                        confirmToFinish(ucrete_tabi_mi, ucrete_tabi_degil_mesaji);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.errorToast(mContext, response.getMessage());
                }

                // Dismissed after both outcomes, once the confirmation has been created.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A failure closes the progress dialog without any toast.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * When the server reports ucrete_tabi_mi true, a fixed confirmation text is shown; otherwise
     * the server's ucrete_tabi_degil_mesaji is shown. Accepting calls finishLiveFortune.
     */
    private void confirmToFinish(Boolean ucrete_tabi_mi, String ucrete_tabi_degil_mesaji) {
        // create a string for message for free or not
        String message = ucrete_tabi_mi ? "Falınız bitirilecektir ve fal sona erecektir. Emin misiniz?" : ucrete_tabi_degil_mesaji;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Not cancelable, so only the buttons close it, or listenFortune when the fortune document
        // changes.
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // dialog when the fortune is confirmed to finish
                        finishLiveFortune(fal_id);
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.deny), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        // Kept in the field so listenFortune can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks the server to finish the fortune. On status 0, it writes the returned new_status to the
     * Firestore document, shows the server message and opens NewMainActivity with CLEAR_TOP. The
     * countdown's onFinish calls it as well.
     */
    private void finishLiveFortune(String fal_id) {
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        WebServices.finishLiveFortune(fal_id, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    try {
                        // get data object
                        JSONObject resultObj = response.getDataJson().getJSONObject("result");

                        // update live fortune fal status to firestore
                        db.collection("fals").document(fal_id).update("status", resultObj.getString("new_status"));

                        // show success box
                        Utils.successToast(mContext, resultObj.getString("message"));

                        // go to anasayfa
                        startActivity(
                                new Intent(mContext, NewMainActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.errorToast(mContext, response.getMessage());
                }

                // Dismissed whether the response succeeded or not.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(BaseResponse response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Deletes the fortune on the server, with an empty string as the second argument, and returns
     * to NewMainActivity on success.
     */
    private void deleteFortune() {
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        WebServices.deleteFortune(fal_id, "", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The dialog is dismissed first in each branch, before the toast or navigation.
                if (response.getStatus() == 0) {
                    // show success box
                    progressDialog.dismiss();
                    Utils.successToast(mContext, getString(R.string.fortune_removed));

                    // go to anasayfa
                    startActivity(
                            new Intent(mContext, NewMainActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    );
                } else {
                    progressDialog.dismiss();
                    Utils.errorToast(mContext, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                progressDialog.dismiss();
                Utils.errorToast(mContext, getString(R.string.unknown_error));
            }
        });
    }

    /**
     * Reads the required fal_id extra; without it an error is shown and the activity finishes.
     */
    private void getExtras() {
        // get extras
        Bundle bundle = getIntent().getExtras();

        // check fal_id extras
        if (!bundle.containsKey("fal_id")) {
            Utils.errorToast(mContext, "Fal İd bulunamadı");
            finish();
        } else {
            fal_id = bundle.getString("fal_id");
        }
    }

    /**
     * Up navigation opens NewMainActivity with CLEAR_TOP instead of just finishing this screen.
     * Returning true marks the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        startActivity(
                new Intent(mContext, NewMainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        );
        return true;
    }

    /**
     * Shows a rating dialog whose changes are written to the vote field. OK submits the field if
     * it is non-zero, otherwise it asks for a vote.
     */
    public void showVoteView() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.vote2)
                .customView(R.layout.layout_vote, true)
                .positiveText(R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The field may still hold the server's ULIKE if the bar was not touched.
                        // Worked case: with ULIKE 3, OK sends "3.0", since concatenating a float
                        // gives that string.
                        if (vote != 0) {
                            voteFortune(vote + "");
                        } else {
                            Utils.errorToast(mContext, "Oy veriniz.");
                        }
                    }
                })
                .build();

        // The rating bar lives in the custom layout, so it is looked up through the dialog's
        // custom view.
        View customView = dialog.getCustomView();

        MaterialRatingBar ratingBar = customView.findViewById(R.id.ratingBar);

        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                // Each change overwrites the shared vote field.
                vote = (float) rating;

            }
        });

        dialog.show();
    }

    /**
     * Sends the vote string for this fortune's trcid. On status 0 the activity finishes and
     * restarts with its own intent, which reloads the detail.
     */
    private void voteFortune(String vote) {
        WebServices.voteFortune(liveFortuneFeed.getTrcid(), vote, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    // show success box
                    Utils.successToast(mContext, "");

                    // finish and restart this page
                    finish();
                    startActivity(getIntent());
                } else {
                    Utils.errorToast(mContext, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // show error message
                Utils.errorToast(mContext, mContext.getResources().getString(R.string.internet_connection_error));
            }
        });
    }

    /**
     * Removes every Firestore listener collected in listenerRegistrationList and cancels the
     * countdown if one was started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ListenerRegistration listenerRegistration : listenerRegistrationList) {
            listenerRegistration.remove();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Asks the server to notify about the new message text. The response is not acted on.
     */
    private void sendNotification(String message) {
        WebServices.sendNotification(fal_id, message, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                response.getStatus();
            }

            @Override
            public void onFailure(BaseResponse response) {
            }
        });
    }

    /**
     * Counts down from the given remaining time in 1000 ms ticks, updating the text and showing
     * the five- and one-minute toasts once each. When time runs out it finishes the fortune.
     */
    private void startCountdown(long millisInFuture) {
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Kalan süreyi dakika ve saniye olarak hesapla
                long minutes = millisUntilFinished / (1000 * 60);
                // Worked case: 1,079,400 ms gives 17 minutes and a remainder of 59,400 ms, which
                // is 59 seconds, shown as "17:59".
                long seconds = (millisUntilFinished % (1000 * 60)) / 1000;

                // Geri sayım metnini güncelle
                textViewCountdown.setText(
                        "Kalan Süre: " + String.format(
                                Locale.getDefault(),
                                "%02d:%02d",
                                minutes,
                                seconds
                        )
                );

                // Son 5 dakika bildirimi
                if (millisUntilFinished <= FIVE_MINUTE_MILLIS && !isFiveMinutesToastShown) {
                    // The flag keeps this toast to a single showing. If the countdown starts with
                    // five minutes or less left, it appears on the first tick.
                    Toast.makeText(LiveFortuneDetailActivity.this, "Son 5 dakika!", Toast.LENGTH_SHORT).show();
                    isFiveMinutesToastShown = true;
                }

                // Son 1 dakika bildirimi
                if (millisUntilFinished <= ONE_MINUTE_MILLIS && !isOneMinuteToastShown) {
                    // The same single-showing rule applies to the one-minute threshold.
                    Toast.makeText(LiveFortuneDetailActivity.this, "Son 1 dakika!", Toast.LENGTH_SHORT).show();
                    isOneMinuteToastShown = true;
                }
            }

            // After the final text is set, finishLiveFortune runs 1000 ms later, with no
            // confirmation dialog.
            @Override
            public void onFinish() {
                // Süre dolduğunda
                textViewCountdown.setText("Süre Tamamlandı! Fal sonlandırılıyor.");

                // 1 saniye sonra falı bitir
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishLiveFortune(fal_id);
                    }
                }, 1000);
            }
        };

        // The timer is stored in countDownTimer so onDestroy can cancel it.
        countDownTimer.start();
    }
}
