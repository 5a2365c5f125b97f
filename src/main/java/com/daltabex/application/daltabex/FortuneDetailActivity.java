/*
 * Shows one submitted fortune request, picked by the intent extras "falid", "trcid" and "faltype",
 * and lets the user act on it. onCreate binds the views and the adapters, starts getFortuneDetail2
 * and builds one shared progress dialog. The detail response then fills the status, teller, dates,
 * action buttons, the photo pager, the card grid, the pre-interpretation message list and a
 * type-specific info text. User actions such as delete, cancel, change teller, pool toggle,
 * accepting or refusing a conditional reading, and sending a message each call a WebServices
 * method and reuse that same progress dialog, then either reload the detail or go back to
 * NewMainActivity. A SharedPreferences file named after the fortune id keeps the "havuz" flag,
 * which sets the pool button's label and the value fortunePool sends. While resumed, the screen
 * listens for the local broadcast "myFunction", and every resume after the first polls
 * getFortuneStatus; both can send the user back to the main screen.
 */
package com.daltabex.application.daltabex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.adapter.FortuneCommentAdapter;
import com.daltabex.application.adapter.GaleriAdapter;
import com.daltabex.application.adapter.ViewPagerAdapter;
import com.daltabex.application.model.FallarinizModel;
import com.daltabex.application.model.UserComment;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.ui.CircleTransform;
import com.daltabex.application.ui.MyGridView;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PopupMenu.OnMenuItemClickListener so showPopup can register the activity itself as
 * the listener for either popup menu it inflates, and onMenuItemClick then handles the chosen
 * item.
 */
public class FortuneDetailActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Tag for the two progress log calls in initToolbar; the other log calls in this class pass
     * literal tags instead.
     */
    private static final String TAG = "FallarınızDetayActivity";
    /**
     * The activity itself, kept under a Context type so that listeners, anonymous callbacks and
     * Picasso can reach it without writing FortuneDetailActivity.this.
     */
    final Context context = this;
    // defining our UI variables
    Button btnReportProblem, falcidegistir, gerigit, faliptal, puanver, havuzbuton, btnDelete, btnSendAgain, btnMakeComment;
    /**
     * setupUI attaches listeners only to btnReportProblem, btnDelete, btnSendAgain, btnMakeComment
     * and the two timeout buttons; the buttons gerigit, puanver, falcidegistir, havuzbuton and
     * faliptal are handled by GeriGit, which switches on the clicked view's id.
     */
    private Button btnDeleteTimeout, btnSendAgainTimeout;
    /**
     * Indeterminate progress dialog built in onCreate and shared by every network method in the
     * class. Each method calls show before its request and dismiss in its callbacks, so all of
     * them depend on onCreate having assigned it first.
     */
    MaterialDialog dialog;
    /**
     * Grid adapter over tarotList. It is bound once in setupUI, and every card section calls
     * notifyDataSetChanged after it appends to the list.
     */
    private GaleriAdapter galeriAdapter;
    private ScrollView svScroll;
    private TextView bilgiLabel1, bilgiLabel2, tvConditionalInfo, tvReturnCause, tvDate;
    private ImageView falciresmi;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the record's "FTYPE_adi" value once the detail loads. report passes it as the "type"
     * extra, so it is still the empty string if report is opened before the response arrives.
     */
    private String fortuneTypeString = "";
    private LinearLayout llReturn, llUserQuestion, llTimeOut, llMessages;
    private TextView falciadi, faladi, durumu, sirasi;
    private TextView tvUserFortuneQuestion;
    private MyGridView gvTarotCards;
    /**
     * Queue position as the server returns it in "falcida_kacinci_sirada_bekliyor"; "0" hides the
     * sirasi label.
     */
    private String sira;

    /**
     * viewPager shows fallarinizPagerList and viewPager2 shows fallarinizPagerList2; both are set
     * visible only after at least one image has been added to their list.
     */
    private ViewPager viewPager;
    private ViewPager viewPager2;

    /**
     * Backs viewPager. It is filled from "fal_resimleri", from the special-fortune photo sections
     * (category id "4" or info block "4"), and by getImages. getFortuneDetail2 clears it before
     * refilling, so a reload does not duplicate photos.
     */
    private final List<FallarinizModel> fallarinizPagerList = new ArrayList<FallarinizModel>();
    private ViewPagerAdapter PagerAdapter;
    /**
     * Backs viewPager2 and is filled only by getFortuneImages, which clears it first.
     */
    private final List<FallarinizModel> fallarinizPagerList2 = new ArrayList<FallarinizModel>();
    private ViewPagerAdapter PagerAdapter2;
    /**
     * Shared by the tarot, playing-card, katina and special-fortune card sections. Each section
     * appends to the same list, so a record that carries several card arrays shows all of them in
     * one grid, in the order the sections are parsed.
     */
    private final List<FallarinizModel> tarotList = new ArrayList<FallarinizModel>();

    private RecyclerView rvComments;
    private FortuneCommentAdapter adapter;
    /**
     * The same list object is handed to FortuneCommentAdapter, so it must be changed in place with
     * clear and add; assigning a new list would leave the adapter showing the old entries.
     */
    private ArrayList<UserComment> commentList;

    /**
     * Set to fortuneID in onCreate and used as the SharedPreferences file name, so each record
     * keeps its own "havuz" flag apart from the others.
     */
    private String filename = null;
    private SharedPreferences aData = null;
    /**
     * Set from "fal_statu_text". showPopup compares it with the exact string "Yorumlanmış" to pick
     * a menu, so before the detail loads the default options menu appears.
     */
    private String fortuneStatusText = "";


    private static String verilenoy;
    /**
     * Keeps the last dialog opened by Oyverme.
     */
    AlertDialog mAlertDialog = null;

    /**
     * Supplies the user name that sendBeforeInterpretComment sends along with each message.
     */
    Prefs prefManager;

    SharedPreferences.Editor prefEditor;

    /**
     * fortuneID, falintipi and falTrcID come from the extras "falid", "faltype" and "trcid" and
     * are never reassigned. Some endpoints take fortuneID and others take falTrcID, and
     * deleteFortune sends both.
     */
    private String fortuneID;
    private String falintipi;
    private String falTrcID;
    private TextView tvFortuneInfo;
    private TextView tvTRCID;

    /**
     * Set from "FALCID" on each detail load. The avatar click listener reads this field when
     * clicked rather than when created, so it always opens the most recently loaded teller.
     */
    private String tellerID = "";
    /**
     * Ad unit identifier given to the large banner that getFortuneDetail2 creates for fortune
     * types "8" and "4".
     */
    private static final String REKLAM_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while the screen is in
     * the foreground. It shows the intent's "message" extra and sends the user to NewMainActivity.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog cannot be cancelled, so the only way out is the button, which opens
            // NewMainActivity and finishes this screen.
            new MaterialDialog.Builder(FortuneDetailActivity.this)
                    .content(intent.getExtras().getString("message"))
                    .positiveText("Tamam")
                    .cancelable(false).positiveColorRes(R.color.red)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .show();
        }
    };

    /**
     * Reads the extras first, because setupUI writes falTrcID into tvTRCID, and then binds views
     * before anything touches them. The extras bundle must be present, since getExtras is
     * dereferenced directly. The pool label is set from the saved flag, the comment list is wired,
     * and then the detail request and progress dialog are started.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune_detail);

        prefManager = new Prefs(this);

        Intent intent = getIntent();
        fortuneID = intent.getExtras().getString("falid");
        falTrcID = intent.getExtras().getString("trcid");
        falintipi = intent.getExtras().getString("faltype");

        Log.e("FAL_ID", fortuneID);
        Log.e("FAL_TRCID", falTrcID);

        // The toolbar is installed before setupUI, so getSupportActionBar is non-null when
        // initToolbar configures it.
        initToolbar();


        // setupUI must run after setContentView and after falTrcID is read, and before the
        // havuzbuton label below, which needs the bound button.
        setupUI();
        filename = fortuneID;
        // Opens the per-record preference file named by the fortune id, created empty on first
        // use. A missing "havuz" key then reads as false.
        aData = getSharedPreferences(filename, MODE_PRIVATE);

        viewPager = (ViewPager) findViewById(R.id.fotolistesi);
        viewPager2 = (ViewPager) findViewById(R.id.fotolistesi2);

        // Both pager adapters keep references to their lists, so later code only mutates the lists
        // and calls notifyDataSetChanged instead of building new adapters.
        PagerAdapter = new ViewPagerAdapter(FortuneDetailActivity.this, fallarinizPagerList);
        PagerAdapter2 = new ViewPagerAdapter(FortuneDetailActivity.this, fallarinizPagerList2);

        viewPager.setAdapter(PagerAdapter);
        viewPager2.setAdapter(PagerAdapter2);

        // A false or missing "havuz" flag means the record is not in the pool, so the button
        // offers send_to_pool. Otherwise it offers remove_from_pool. fortunePool later flips the
        // flag and this label together.
        if (!(Boolean.valueOf(aData.getBoolean("havuz", false)))) {
            havuzbuton.setText(getString(R.string.send_to_pool));
        } else {
            havuzbuton.setText(getString(R.string.remove_from_pool));
        }


        rvComments = (RecyclerView) findViewById(R.id.rvComments);
        commentList = new ArrayList<>();
        adapter = new FortuneCommentAdapter(this, commentList);

        LinearLayoutManager lmg = new LinearLayoutManager(context);

        rvComments.setLayoutManager(lmg);
        // The list is sized by its layout and not by its content, so adding comments does not ask
        // the RecyclerView to remeasure itself.
        rvComments.setHasFixedSize(true);
        rvComments.setAdapter(adapter);

        try {
            // isInternetAvailable returns true as shown, so this branch runs. The request goes out
            // before the dialog is built, and its callback later dismisses the dialog.
            if (isInternetAvailable()) {
                getFortuneDetail2();

                dialog = new MaterialDialog.Builder(this)
                        .content(R.string.please_wait)
                        .progress(true, 0)
                        .widgetColor(this.getResources().getColor(R.color.red))
                        .build();
                // Shown right after it is built. getFortuneDetail2's success and failure paths
                // both dismiss it.
                dialog.show();
            } else {
                // No-connection path: a non-cancellable dialog whose only button finishes the
                // activity, so the screen never stays open without data.
                new MaterialDialog.Builder(this)
                        .content(R.string.internet_connection_error)
                        .positiveText(R.string.okey)
                        .cancelable(false).positiveColorRes(R.color.red)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                finish();
                            }
                        })
                        .show();
            }
        } catch (InterruptedException e) {
            // These catches exist because isInternetAvailable declares InterruptedException and
            // IOException. They only print the stack trace, and the screen stays open without a
            // request.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds every widget this class uses and attaches the click listeners. It must follow
     * setContentView, and it must follow reading falTrcID because it displays that value. No
     * listener here starts a request until the user acts.
     */
    public void setupUI() {

        Log.e("setupUI", "#REACHED1");

        Log.e("setupUI", "#REACHED2");
        gerigit = (Button) findViewById(R.id.gerigit);
        puanver = (Button) findViewById(R.id.puanver);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnReportProblem = (Button) findViewById(R.id.btnReportProblem);
        btnSendAgain = (Button) findViewById(R.id.btnSendAgain);
        btnMakeComment = (Button) findViewById(R.id.btnMakeComment);
        btnDeleteTimeout = (Button) findViewById(R.id.btnDeleteTimeout);
        btnSendAgainTimeout = (Button) findViewById(R.id.btnSendAgainTimeout);
        llReturn = (LinearLayout) findViewById(R.id.llReturn);
        llTimeOut = (LinearLayout) findViewById(R.id.llTimeOut);
        llUserQuestion = (LinearLayout) findViewById(R.id.llUserQuestion);

        // The grid adapter is bound to the still-empty tarotList here. The card sections of
        // getFortuneDetail2 fill the list later and notify the adapter.
        gvTarotCards = (MyGridView) findViewById(R.id.gvTarotCards);
        galeriAdapter = new GaleriAdapter(this, tarotList);
        gvTarotCards.setAdapter(galeriAdapter);


        falcidegistir = (Button) findViewById(R.id.falcidegistir);
        havuzbuton = (Button) findViewById(R.id.havuzbuton);
        faliptal = (Button) findViewById(R.id.faliptal);

        Log.e("setupUI", "#REACHED4");

        falciresmi = (ImageView) findViewById(R.id.athumbnail);
        svScroll = (ScrollView) findViewById(R.id.svScroll);
        falciadi = (TextView) findViewById(R.id.afalciadi);
        faladi = (TextView) findViewById(R.id.afaladi);
        durumu = (TextView) findViewById(R.id.adurumu);
        sirasi = (TextView) findViewById(R.id.asirasi);
        bilgiLabel1 = (TextView) findViewById(R.id.bilggiiiiiiiiiii);
        bilgiLabel2 = (TextView) findViewById(R.id.bilggiiiiiiiiiiii);

        tvFortuneInfo = (TextView) findViewById(R.id.tvFortuneInfo);


        tvTRCID = (TextView) findViewById(R.id.atrcid);
        // Displays the tracking id from the intent right away, before the detail response arrives.
        tvTRCID.setText(falTrcID);
        tvUserFortuneQuestion = (TextView) findViewById(R.id.tvUserFortuneQuestion);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvConditionalInfo = (TextView) findViewById(R.id.tvConditionalInfo);
        tvReturnCause = (TextView) findViewById(R.id.tvReturnCause);
        llMessages = (LinearLayout) findViewById(R.id.llMessages);


        // Opens ReportProblemActivity through report.
        btnReportProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });


        // Asks for confirmation first. Only the positive button calls deleteFortune, and
        // cancelling leaves the record untouched.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(FortuneDetailActivity.this)
                        .title(R.string.fortune_will_be_deleted)
                        .content(R.string.are_you_sure)
                        .positiveText(R.string.yes).positiveColorRes(R.color.red)
                        .negativeColorRes(R.color.black)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                deleteFortune();
                            }
                        })
                        .show();
            }
        });

        // Resends the request through WarlocksSelect with the shown type name, type code, tracking
        // id and fortune id. The button is shown only in the returned-status branch for types "1",
        // "2", "13" and "5". This screen stays open underneath.
        btnSendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), WarlocksSelect.class);
                intent.putExtra("faladi", faladi.getText().toString());
                intent.putExtra("faltype", falintipi);
                intent.putExtra("faltrcid", falTrcID);
                intent.putExtra("falid", fortuneID);
                startActivity(intent);

            }
        });


        // Opens a text input dialog. With allowEmptyInput set to false, the dialog disables its
        // send button while the field is empty, and the typed text goes to
        // sendBeforeInterpretComment.
        btnMakeComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new MaterialDialog.Builder(FortuneDetailActivity.this)
                        .title(R.string.comment)
                        .content(R.string.empty_string)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                        .positiveText(R.string.send)
                        .input(R.string.comment_hint, R.string.empty_string, false, (dialog, input) -> sendBeforeInterpretComment(input.toString()))
                        .show();

            }
        });

        // Geçerliliği dolmuş fal silme butonu
        btnDeleteTimeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same confirmation as btnDelete. Both end in deleteFortune, which sends fortuneID
                // and falTrcID.
                new MaterialDialog.Builder(FortuneDetailActivity.this)
                        .title(R.string.fortune_will_be_deleted)
                        .content(R.string.are_you_sure)
                        .positiveText(R.string.yes).positiveColorRes(R.color.red)
                        .negativeColorRes(R.color.black)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                deleteFortune();
                            }
                        })
                        .show();
            }
        });

        // Geçerliliği dolmuş fal tekrar gönderme butonu
        btnSendAgainTimeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same extras as btnSendAgain. This one sits in the timeout panel, which opens for
                // status 5 when the type code is 99 or less.
                Intent intent = new Intent(getApplicationContext(), WarlocksSelect.class);
                intent.putExtra("faladi", faladi.getText().toString());
                intent.putExtra("faltype", falintipi);
                intent.putExtra("faltrcid", falTrcID);
                intent.putExtra("falid", fortuneID);
                startActivity(intent);

            }
        });
    }

    /**
     * Turns on the up arrow and hides the title. onSupportNavigateUp then maps the arrow to back
     * navigation.
     */
    public void initToolbar() {

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        Log.e(TAG, "#REACHED 3");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Log.e(TAG, "#REACHED 4");
    }

    /**
     * The toolbar's up arrow behaves exactly like the back key. Returning true marks the
     * navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Picks the menu by exact comparison with "Yorumlanmış": that status gets optionsyorumlanmis,
     * and any other value, including the empty string before the detail loads, gets options. Both
     * menus report to onMenuItemClick.
     */
    public void showPopup(View v) {

        if (fortuneStatusText.equals("Yorumlanmış")) {
            PopupMenu popup = new PopupMenu(FortuneDetailActivity.this, v);
            popup.setOnMenuItemClickListener(FortuneDetailActivity.this);
            popup.inflate(R.menu.optionsyorumlanmis);
            popup.show();
        } else {
            PopupMenu popup = new PopupMenu(FortuneDetailActivity.this, v);
            popup.setOnMenuItemClickListener(FortuneDetailActivity.this);
            popup.inflate(R.menu.options);
            popup.show();
        }

    }

    /**
     * Handles only menuReport and menuDeleteFortune. Delete asks for confirmation before calling
     * deleteFortune. Any other id returns false, so the menu treats it as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuReport:
                report();
                return true;
            case R.id.menuDeleteFortune:
                new MaterialDialog.Builder(this)
                        .title(R.string.fortune_will_be_deleted)
                        .content(R.string.are_you_sure)
                        .positiveText(R.string.yes).positiveColorRes(R.color.red)
                        .negativeColorRes(R.color.black)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                deleteFortune();
                            }
                        })
                        .show();
                return true;

            default:
                return false;
        }
    }

    /**
     * Lets the first onResume skip the status poll, because onCreate has just started the full
     * detail load.
     */
    private boolean isFirstTime = true;

    /**
     * Registers the receiver on every resume to match the unregister in onPause. Each later
     * resume, for example after returning from WarlocksSelect, polls getFortuneStatus, which shows
     * the progress dialog built in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("myFunction"));
        if (!isFirstTime) {
            getFortuneStatus();
        }
        isFirstTime = false;
    }

    /**
     * Unregisters the receiver so broadcasts that arrive while the screen is hidden do not open
     * dialogs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Reads "trcid" from the launching intent again, the same value as falTrcID. fortuneTypeString
     * is empty until the detail has loaded.
     */
    public void report() {
        Intent i = new Intent(context, ReportProblemActivity.class);
        i.putExtra("trcid", getIntent().getExtras().getString("trcid"));
        i.putExtra("type", fortuneTypeString);
        context.startActivity(i);
    }

    /**
     * Shows the custom_dialog layout with a single button that cancels it. Nothing is sent to the
     * server here.
     */
    public void Oyverme() {
        LayoutInflater li = LayoutInflater.from(context);
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
        aBuilder.setTitle(null);

        aBuilder.setCancelable(true).setNegativeButton(getResources().getString(R.string.okey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The layout is inflated without a parent, because the dialog supplies the container.
        aBuilder.setView(li.inflate(R.layout.custom_dialog, null, false));
        mAlertDialog = aBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Loads the fortune record and fills every section of the screen from its "result" object. The
     * success handler dismisses the shared progress dialog, so "dialog" must already be assigned
     * when the response arrives. onCreate starts this call before it builds the dialog, which
     * relies on the callback coming later. The comment list is cleared here, the image and card
     * lists when the record arrives, so a reload replaces them.
     */
    public void getFortuneDetail2() {

        // Cleared before the request, so a reload after sending a message rebuilds the message
        // list from scratch.
        commentList.clear();


        WebServices.getFortuneDetail(falTrcID, falintipi, "detay", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Status 0 is success. Any other status shows the server's message through
                // errorDialogwFinish, which closes the screen on OK.
                if (response.getStatus() == 0) {
                    // Both lists are emptied before the record is parsed, because every section
                    // below appends to them. fallarinizPagerList2 is not touched here.
                    fallarinizPagerList.clear();
                    tarotList.clear();
                    JSONObject result = null;
                    try {
                        // Every getString or getInt on a required key throws JSONException when
                        // the key is missing. That jumps to the outer catch, skips all later
                        // sections, and still scrolls to the top and dismisses the dialog below.
                        result = (JSONObject) response.getDataJson().getJSONObject("result");
                        Log.e("result", result.toString());
                        Log.e("FortuneDetail", "REACHED #1");

                        fortuneStatusText = result.getString("fal_statu_text");

                        durumu.setText(fortuneStatusText);
                        // For example "0" hides the label, and "3" shows " (3)" next to the
                        // status.
                        sira = result.getString("falcida_kacinci_sirada_bekliyor");
                        if (sira.equals("0")) {
                            sirasi.setVisibility(View.GONE);
                        } else
                            sirasi.setText(" (" + sira + ")");

                        // Teller name and avatar come from the nested "falci" object, so a record
                        // without it fails at this line.
                        falciadi.setText(result.getJSONObject("falci").getString("USERNAME"));
                        tellerID = result.getString("FALCID");
                        faladi.setText(result.getString("FTYPE_adi"));

                        fortuneTypeString = result.getString("FTYPE_adi");

                        // Picasso loads the avatar in the background and crops it to a circle with
                        // CircleTransform before putting it in the ImageView.
                        Picasso.with(context).load((result.getJSONObject("falci").getString("avatar"))).transform(new CircleTransform()).into(falciresmi);

                        falciresmi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, WarlockProfileActivity.class);
                                intent.putExtra("warlockId", tellerID);
                                startActivity(intent);
                            }
                        });
                        tvDate.setText(result.getString("DTM"));


                        Log.e("FortuneDetail", "REACHED #2");

                        // Status switch: 9 and -1 show the return section with its cause; 0 shows
                        // cancel, plus change-teller and pool unless the tracking id contains
                        // "FOF-"; 1 hides every action and shows "YDATE"; any other value hides
                        // the return section, and only 5 opens the timeout panel.
                        switch (result.getInt("STATUS")) {
                            case 9:
                            case -1:
                                llReturn.setVisibility(View.VISIBLE);

                                tvReturnCause.setText(result.getString("YORUM"));

                                // Only the value "evet" together with type code 1, 2, 13 or 5
                                // shows the resend button. If the value is anything other than
                                // "evet", the button keeps its layout visibility.
                                if (result.getString("tekrar_gonderilebilir_mi").equals("evet")) {
                                    if (falintipi.equals("1") || falintipi.equals("2") || falintipi.equals("13") || falintipi.equals("5")) {
                                        btnSendAgain.setVisibility(View.VISIBLE);
                                    } else {
                                        btnSendAgain.setVisibility(View.GONE);
                                    }
                                }

                                // The return date is optional. When "falci_iade_tarihi" is
                                // missing, the "DTM" date set above stays and only a log line is
                                // written.
                                try {
                                    tvDate.setText(result.getString("falci_iade_tarihi"));
                                } catch (Exception e) {
                                    Log.e("FortuneDetail", "falci_iade_tarihi bulunamadı.");
                                }

                                break;

                            case 0:
                                llReturn.setVisibility(View.GONE);
                                faliptal.setVisibility(View.VISIBLE);
                                // A substring test, so "FOF-" anywhere in the tracking id hides
                                // change-teller and pool while cancel stays visible.
                                if (!falTrcID.contains("FOF-")) {
                                    falcidegistir.setVisibility(View.VISIBLE);
                                    havuzbuton.setVisibility(View.VISIBLE);
                                }
                                break;

                            case 1:
                                llReturn.setVisibility(View.GONE);
                                falcidegistir.setVisibility(View.GONE);
                                havuzbuton.setVisibility(View.GONE);
                                faliptal.setVisibility(View.GONE);
                                // For status 1 the date shown is "YDATE", which replaces the "DTM"
                                // value set earlier.
                                tvDate.setText(result.getString("YDATE"));
                                break;

                            default:
                                llReturn.setVisibility(View.GONE);

                                // STATUS is read again here, and only 5 counts as timeout. Other
                                // values just keep the return section hidden.
                                if (result.getInt("STATUS") == 5) {
                                    llTimeOut.setVisibility(View.VISIBLE);

                                    // falintipi must be numeric at this point, because
                                    // Integer.parseInt throws NumberFormatException, and that is
                                    // not caught by the JSONException handler. A type code above
                                    // 99 hides resend: for example 120 hides it and 13 shows it.
                                    int fortuneTypeInt = Integer.parseInt(falintipi);

                                    btnDeleteTimeout.setVisibility(View.VISIBLE);
                                    // Özel falda tekrar gönderme seçeneği görünmemeli.
                                    if (fortuneTypeInt > 99) {
                                        btnSendAgainTimeout.setVisibility(View.GONE);
                                    } else {
                                        btnSendAgainTimeout.setVisibility(View.VISIBLE);
                                    }

                                }
                                break;
                        }

                        // "sartli_fal" is required. setConditionalStatus maps 1, 2 and 3 to the
                        // waiting, accepted and refused labels, and value 1 pops the accept/refuse
                        // dialog on every load.
                        int sartliFal = result.getInt("sartli_fal");
                        setConditionalStatus(sartliFal);

                        // Falın başlığı (kullanıcının yazdığı)
                        String userFortuneQuestion = result.getString("mesaji");
                        // A JSON null comes back from getString as the text "null", so both that
                        // and an empty string count as no question and hide the block.
                        if (!(userFortuneQuestion.equals("")) && !(userFortuneQuestion.equals("null"))) {
                            llUserQuestion.setVisibility(View.VISIBLE);
                            tvUserFortuneQuestion.setText(userFortuneQuestion);
                        } else {
                            llUserQuestion.setVisibility(View.GONE);
                        }


                        // Both "fal_oncesi_mesajlar" and its "result" array are required. An empty
                        // array hides the whole messages block.
                        JSONArray beforeCommentList = result.getJSONObject("fal_oncesi_mesajlar").getJSONArray("result");


                        if (beforeCommentList.length() > 0) {
                            llMessages.setVisibility(View.VISIBLE);

                            // When "son_gonderen" equals "kullanıcı" the user must wait for a
                            // reply, so the write button is hidden. Any other sender shows it.
                            if (result.getJSONObject("fal_oncesi_mesajlar").getString("son_gonderen").equals("kullanıcı")) {
                                // son mesajı kullanıcı gönderdiyse mesaj yazdırma butonu gizlenir.
                                btnMakeComment.setVisibility(View.GONE);
                            } else {
                                // mesaj yazdırma butonu gösterilir.
                                btnMakeComment.setVisibility(View.VISIBLE);
                            }


                            // Okunmamış mesajlar okundu işaretlenir.
                            if (result.getJSONObject("fal_oncesi_mesajlar").getInt("falci_okunmamis_mesaj_sayisi") > 0) {
                                // Reports the messages as read through readMessages without
                                // waiting. The list below is built whatever that call returns.
                                readMessages();
                            }

                            // Each entry becomes a UserComment with an empty avatar and user id,
                            // the sender's id in "fsc_FALCID" as a Long, and the message text and
                            // elapsed-time text from the server.
                            for (int i = 0; i < beforeCommentList.length(); i++) {
                                JSONObject commentObject = beforeCommentList.getJSONObject(i);


                                String username = commentObject.getString("username");
                                String message = commentObject.getString("fsc_message");
                                String time = commentObject.getString("gecen_zaman");
                                Long who = commentObject.getLong("fsc_FALCID");
                                String avatar = "";
                                String userid = "";

                                final UserComment userComment = new UserComment(avatar, username, message, time, who, userid);
                                commentList.add(userComment);
                            }
                            // One notify after the loop redraws the whole list at once, instead of
                            // once per message.
                            adapter.notifyDataSetChanged();

                        } else {
                            llMessages.setVisibility(View.GONE);
                        }

                        // Types 8 and 4 never offer change-teller or pool and show a large banner
                        // ad instead. The AdView is created once and kept across reloads.
                        if ("8".equals(falintipi) || "4".equals(falintipi)) {
                            // For these two types change-teller and pool are hidden here, even if
                            // the status switch showed them.
                            falcidegistir.setVisibility(View.GONE);
                            havuzbuton.setVisibility(View.GONE);

                            if (adView == null) {
                                adView = new AdView(FortuneDetailActivity.this);
                                adView.setAdSize(AdSize.LARGE_BANNER);
                                adView.setAdUnitId(REKLAM_ID);

                                // The container with id adView starts out hidden in the layout and
                                // is made visible only when the banner is added to it.
                                LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
                                layout.setVisibility(View.VISIBLE);
                                layout.addView(adView);


                                AdRequest adRequest = new AdRequest.Builder().build();

                                adView.loadAd(adRequest);
                            }


                        }


                        // Fal resimleri
                        try
                        {
                            // Customer photos are optional. A missing array only logs, and a
                            // malformed item is skipped by the inner catch while the other items
                            // are still added.
                            JSONArray fal_resimleri = result.getJSONArray("fal_resimleri");
                            int len = fal_resimleri.length();
                            for (int i = 0; i < len; i++) {
                                try {
                                    JSONObject json_data = fal_resimleri.getJSONObject(i);
                                    FallarinizModel tarotlistesimodel = new FallarinizModel();
                                    tarotlistesimodel.setfalciresim(json_data.getString("image_src"));
                                    tarotlistesimodel.setfalciadi(fortuneID);
                                    fallarinizPagerList.add(tarotlistesimodel);
                                    // The pager becomes visible only once at least one photo has
                                    // been added, so an empty array leaves it as the layout set
                                    // it.
                                    viewPager.setVisibility(View.VISIBLE);
                                    viewPager.setClickable(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (fallarinizPagerList != null)
                                PagerAdapter.notifyDataSetChanged();
                        } catch (Exception pagerException) {
                            Log.e("new_fortune_detail", "Fal resimleri bulunamadı.");
                        }


                        try {
                            // Optional virtual-cup text. It is shown only when
                            // "sanal_fincan_kelimeleri_text" exists, and otherwise a log line is
                            // written.
                            String sanal_fincan_kelimeleri_text = result.getString("sanal_fincan_kelimeleri_text");
                            tvFortuneInfo.setVisibility(View.VISIBLE);
                            tvFortuneInfo.setText(sanal_fincan_kelimeleri_text);
                        } catch (Exception fortuneTextException) {
                            Log.e("new_fortune_detail", "Sanal Fincan kelimeleri bulunamadı.");
                        }


                        try {
                            // Tarot cards go into tarotList with "yon" as the label and "resim" as
                            // the image. If the array is missing, the catch logs and the grid
                            // keeps its previous visibility.
                            JSONArray tarot_kartlari = result.getJSONArray("tarot_kartlari");

                            String info = "";

                            for (int i = 0; i < tarot_kartlari.length(); i++) {
                                JSONObject json_data = tarot_kartlari.getJSONObject(i);
                                FallarinizModel tarotlistesimodel = new FallarinizModel();
                                tarotlistesimodel.setfalciadi(json_data.getString("yon"));
                                tarotlistesimodel.setfalciresim(json_data.getString("resim"));


                                tarotList.add(tarotlistesimodel);

                                if (i == 0) {
                                    info = info + json_data.getString("title") + " (" + json_data.getString("yon") + ")";
                                } else {
                                    info = info + " - " + json_data.getString("title") + " (" + json_data.getString("yon") + ")";
                                }

                            }

                            gvTarotCards.setVisibility(View.VISIBLE);

                            galeriAdapter.notifyDataSetChanged();

                        } catch (Exception tarotCardsException) {
                            Log.e("new_fortune_detail", "Tarot kartları bulunamadı.");
                        }


                        try {
                            // Playing cards use the same shape as tarot and are appended after any
                            // tarot entries in the shared grid.
                            JSONArray iskambil_kartlari = result.getJSONArray("iskambil_kartlari");

                            String info = "";

                            for (int i = 0; i < iskambil_kartlari.length(); i++) {
                                JSONObject json_data = iskambil_kartlari.getJSONObject(i);
                                FallarinizModel tarotlistesimodel = new FallarinizModel();
                                tarotlistesimodel.setfalciadi(json_data.getString("yon"));
                                tarotlistesimodel.setfalciresim(json_data.getString("resim"));

                                tarotList.add(tarotlistesimodel);

                                if (i == 0) {
                                    info = info + json_data.getString("kart_no") + " (" + json_data.getString("yon") + ")";
                                } else {
                                    info = info + " - " + json_data.getString("kart_no") + " (" + json_data.getString("yon") + ")";
                                }

                            }
                            gvTarotCards.setVisibility(View.VISIBLE);
                            galeriAdapter.notifyDataSetChanged();

                        } catch (Exception iskambilCardsException) {
                            Log.e("new_fortune_detail", "İskambil kartları bulunamadı.");
                        }

                        try {
                            // Katina cards are appended to the same grid as well.
                            JSONArray katina_kartlari_array = result.getJSONArray("katina_kartlari_array");

                            String info = "";

                            for (int i = 0; i < katina_kartlari_array.length(); i++) {
                                JSONObject json_data = katina_kartlari_array.getJSONObject(i);
                                FallarinizModel tarotlistesimodel = new FallarinizModel();

                                tarotlistesimodel.setfalciadi(json_data.getString("yon"));
                                tarotlistesimodel.setfalciresim(json_data.getString("resim"));

                                tarotList.add(tarotlistesimodel);

                                if (i == 0) {
                                    info = info + json_data.getString("title") + " (" + json_data.getString("yon") + ")";
                                } else {

                                    // From the second card on, a "deste_tipi" of "element"
                                    // switches the info text to the element-card form with the
                                    // title only. The first card always uses the title and
                                    // direction form.
                                    String stoneString = json_data.getString("deste_tipi");

                                    if (stoneString.equals("element")) {
                                        info = info + " - ELEMENT KARTI: " + json_data.getString("title");
                                    } else {
                                        info = info + " - " + json_data.getString("title") + " (" + json_data.getString("yon") + ")";
                                    }

                                }

                            }

                            gvTarotCards.setVisibility(View.VISIBLE);

                            galeriAdapter.notifyDataSetChanged();


                        } catch (Exception katinaCardsException) {
                            Log.e("new_fortune_detail", "Katina kartları bulunamadı.");
                        }

                        try {
                            // Reading the dream-interpretation fields. A missing object or any
                            // missing key goes to the catch, which only logs.
                            JSONObject ruya_yorumu = result.getJSONObject("ruya_yorumu");


                            String ad_soyad = ruya_yorumu.getString("ad_soyad");
                            String cinsiyet = ruya_yorumu.getString("cinsiyet");
                            String iliski_durumu = ruya_yorumu.getString("iliski_durumu_adi");
                            String d_tarih = ruya_yorumu.getString("d_tarih");
                            String gordukleri = ruya_yorumu.getString("gordukleri");


                            FallarinizModel tarotlistesimodel = new FallarinizModel();

                            tarotlistesimodel.setfalciadi(fortuneID);

                        } catch (Exception ruyaYorumuException) {
                            Log.e("new_fortune_detail", "Rüya yorumu bulunamadı.");
                        }

                        try {
                            // Same pattern for the star-chart fields: any missing key among the
                            // nine lands in the catch and writes a log line.
                            JSONObject yildizname = result.getJSONObject("yildizname");


                            String ad_soyad = yildizname.getString("ad_soyad");
                            String anne_ad = yildizname.getString("anne_ad");
                            String cinsiyet = yildizname.getString("cinsiyet");
                            String iliski_durumu = yildizname.getString("iliski_durumu_adi");
                            String d_tarih = yildizname.getString("d_tarih");
                            String d_saat = yildizname.getString("d_saat");
                            String y_sehir = yildizname.getString("y_sehir");
                            String d_yer = yildizname.getString("d_yer");
                            String meslek = yildizname.getString("meslek");


                            FallarinizModel tarotlistesimodel = new FallarinizModel();

                            tarotlistesimodel.setfalciadi(fortuneID);

                        } catch (Exception yildiznameException) {
                            Log.e("new_fortune_detail", "Yıldız falı bulunamadı.");
                        }


                        // "eski_ozel_fal" is required and chooses between two special-fortune
                        // layouts. true reads "ozel_fal"."kategori" by category id; false reads
                        // "of_bilgiler" blocks "1" to "5".
                        if (result.getBoolean("eski_ozel_fal")) {


                            // In this branch "ozel_fal" and its "kategori" array are required. A
                            // missing one ends parsing through the outer catch.
                            JSONObject ozel_fal = result.getJSONObject("ozel_fal");
                            JSONArray kategori = ozel_fal.getJSONArray("kategori");
                            String bilgi = "";

                            // Categories are matched by id. Ids "1" to "3" add an HTML header plus
                            // one bold "baslik: vals" line per entry to bilgi, "4" adds photos and
                            // "5" adds cards. Ids outside these five are skipped.
                            for (int i = 0; i < kategori.length(); i++) {

                                if (kategori.getJSONObject(i).getString("id").equals("1"))
                                {
                                    // bilgi keeps growing across categories, and the text view is
                                    // reset after every entry. For example, a "1" category with
                                    // two entries and a "2" category with one end up showing both
                                    // headers and all three lines.
                                    bilgi = bilgi + "<strong> Gönderen </strong> <br> ";

                                    JSONArray istenenler = kategori.getJSONObject(i).getJSONArray("istenenler");
                                    for (int j = 0; j < istenenler.length(); j++) {
                                        JSONObject istenen = istenenler.getJSONObject(j);
                                        bilgi = bilgi + "<strong> " + istenen.getString("baslik") + ": " + "</strong>" + istenen.getJSONObject("uye_kayitlar").getString("vals") + "<br>";
                                        tvFortuneInfo.setVisibility(View.VISIBLE);
                                        tvFortuneInfo.setText(Html.fromHtml(bilgi));
                                    }
                                }

                                if (kategori.getJSONObject(i).getString("id").equals("2"))
                                {
                                    bilgi = bilgi + "<br><strong> Bakılan </strong><br> ";

                                    JSONArray istenenler = kategori.getJSONObject(i).getJSONArray("istenenler");
                                    for (int j = 0; j < istenenler.length(); j++) {
                                        JSONObject istenen = istenenler.getJSONObject(j);
                                        bilgi = bilgi + "<strong> " + istenen.getString("baslik") + ": " + "</strong>" + istenen.getJSONObject("uye_kayitlar").getString("vals") + "<br>";
                                        tvFortuneInfo.setVisibility(View.VISIBLE);
                                        tvFortuneInfo.setText(Html.fromHtml(bilgi));
                                    }

                                }

                                if (kategori.getJSONObject(i).getString("id").equals("3"))
                                {
                                    bilgi = bilgi + "<br><strong> Soru </strong> <br> ";

                                    JSONArray istenenler = kategori.getJSONObject(i).getJSONArray("istenenler");
                                    for (int j = 0; j < istenenler.length(); j++) {
                                        JSONObject istenen = istenenler.getJSONObject(j);
                                        bilgi = bilgi + "<strong> " + istenen.getString("baslik") + ": " + "</strong>" + istenen.getJSONObject("uye_kayitlar").getString("vals") + "<br>";
                                        tvFortuneInfo.setVisibility(View.VISIBLE);
                                        tvFortuneInfo.setText(Html.fromHtml(bilgi));
                                    }
                                }

                                // Category "4" takes photos from the first entry's
                                // uye_kayitlar."fal_resimleri" and appends each "url" after any
                                // plain "fal_resimleri" photos already in the pager list.
                                if (kategori.getJSONObject(i).getString("id").equals("4"))
                                {
                                    try {
                                        JSONArray istenenler = kategori.getJSONObject(i).getJSONArray("istenenler");

                                        JSONArray istenen = istenenler.getJSONObject(0).getJSONObject("uye_kayitlar").getJSONArray("fal_resimleri");
                                        for (int j = 0; j < istenen.length(); j++) {
                                            JSONObject resimCek = istenen.getJSONObject(j);
                                            FallarinizModel tarotlistesimodel = new FallarinizModel();
                                            tarotlistesimodel.setfalciresim(resimCek.getString("url"));
                                            tarotlistesimodel.setfalciadi(fortuneID);


                                            fallarinizPagerList.add(tarotlistesimodel);

                                        }
                                        if (fallarinizPagerList.size() > 0) {
                                            viewPager.setVisibility(View.VISIBLE);
                                            viewPager.setClickable(false);
                                            PagerAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception photoException) {
                                        Log.e("new_fortune_detail", "Özel falda Fotoğraf bulunamadı.");
                                    }

                                }


                                // Category "5" adds cards labelled by "deger" with image "url" to
                                // the shared grid list. Its own try keeps a malformed card list
                                // from stopping the other categories.
                                if (kategori.getJSONObject(i).getString("id").equals("5"))
                                {
                                    try {
                                        JSONArray istenenler = kategori.getJSONObject(i).getJSONArray("istenenler");

                                        JSONArray istenen = istenenler.getJSONObject(0).getJSONObject("uye_kayitlar").getJSONArray("secilen_kartlar");
                                        for (int j = 0; j < istenen.length(); j++) {
                                            JSONObject resimCek = istenen.getJSONObject(j);
                                            FallarinizModel tarotlistesimodel = new FallarinizModel();
                                            tarotlistesimodel.setfalciadi(resimCek.getString("deger"));
                                            tarotlistesimodel.setfalciresim(resimCek.getString("url"));
                                            tarotList.add(tarotlistesimodel);

                                        }

                                        if (tarotList.size() > 0) {
                                            gvTarotCards.setVisibility(View.VISIBLE);
                                            tvFortuneInfo.setVisibility(View.VISIBLE);
                                            galeriAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception cardsException) {
                                        Log.e("new_fortune_detail", "Özel falda Tarot kartları bulunamadı.");
                                    }
                                }

                            }

                        } else {

                            Log.e("yeni_ozel_fal", "#REACHED1");

                            // Each numbered block has its own try, so a missing block "2" does not
                            // stop blocks "3" to "5". The text view is filled once at the end from
                            // allInfo.
                            tvFortuneInfo.setVisibility(View.VISIBLE);
                            String allInfo = "";
                            try {

                                JSONObject of_bilgiler = result.getJSONObject("of_bilgiler");
                                JSONObject ofb1 = of_bilgiler.getJSONObject("1");


                                // Block "1" starts with its bold "yorumla_baslik" and then one
                                // bold "baslik_falci: value" line per entry. Blocks "2" and "3" do
                                // the same after two line breaks.
                                allInfo += "<b>" + ofb1.getString("yorumla_baslik") + "</b><br>";

                                JSONArray bilgiler = ofb1.getJSONArray("bilgiler");
                                Log.e("yeni_ozel_fal", "#REACHED3");
                                for (int j = 0; j < bilgiler.length(); j++) {
                                    Log.e("yeni_ozel_fal", "#REACHED4 - " + j);
                                    JSONObject bilgiobjesi = bilgiler.getJSONObject(j);
                                    allInfo += "<b>" + bilgiobjesi.getString("baslik_falci") + ":</b> " + bilgiobjesi.getString("value") + "<br>";
                                }


                            } catch (Exception exception) {


                            }


                            try {

                                JSONObject ofb2 = result.getJSONObject("of_bilgiler").getJSONObject("2");


                                allInfo += "<br><br><b>" + ofb2.getString("yorumla_baslik") + "</b><br>";

                                JSONArray bilgiler = ofb2.getJSONArray("bilgiler");
                                Log.e("yeni_ozel_fal", "#REACHED3");
                                for (int j = 0; j < bilgiler.length(); j++) {
                                    Log.e("yeni_ozel_fal", "#REACHED4 - " + j);
                                    JSONObject bilgiobjesi = bilgiler.getJSONObject(j);
                                    allInfo += "<b>" + bilgiobjesi.getString("baslik_falci") + ":</b> " + bilgiobjesi.getString("value") + "<br>";
                                }


                            } catch (Exception exception) {


                            }


                            try {

                                JSONObject ofb3 = result.getJSONObject("of_bilgiler").getJSONObject("3");


                                allInfo += "<br><br><b>" + ofb3.getString("yorumla_baslik") + "</b><br>";

                                JSONArray bilgiler = ofb3.getJSONArray("bilgiler");
                                Log.e("yeni_ozel_fal", "#REACHED3");
                                for (int j = 0; j < bilgiler.length(); j++) {
                                    Log.e("yeni_ozel_fal", "#REACHED4 - " + j);
                                    JSONObject bilgiobjesi = bilgiler.getJSONObject(j);
                                    allInfo += "<b>" + bilgiobjesi.getString("baslik_falci") + ":</b> " + bilgiobjesi.getString("value") + "<br>";
                                }

                            } catch (Exception exception) {
                            }


                            try {

                                // Block "4" walks its entries only for logging. The photos come
                                // from the first entry's "value" array, one pager page per
                                // "image_url".
                                JSONObject ofb4 = result.getJSONObject("of_bilgiler").getJSONObject("4");

                                JSONArray bilgiler = ofb4.getJSONArray("bilgiler");

                                Log.e("yeni_ozel_fal", "#REACHED3");
                                for (int j = 0; j < bilgiler.length(); j++) {
                                    Log.e("yeni_ozel_fal", "#REACHED4 - " + j);
                                    bilgiler.getJSONObject(j);

                                }

                                JSONArray valueiciarray = bilgiler.getJSONObject(0).getJSONArray("value");


                                for (int j = 0; j < valueiciarray.length(); j++) {

                                    JSONObject photo = valueiciarray.getJSONObject(j);

                                    FallarinizModel tarotlistesimodel = new FallarinizModel();

                                    tarotlistesimodel.setfalciresim(photo.getString("image_url"));
                                    Log.e("image_url", photo.getString("image_url"));

                                    tarotlistesimodel.setfalciadi(fortuneID);
                                    fallarinizPagerList.add(tarotlistesimodel);
                                }

                                if (fallarinizPagerList.size() > 0) {
                                    Log.e("image_url", fallarinizPagerList.size() + "");
                                    viewPager.setVisibility(View.VISIBLE);
                                    viewPager.setClickable(false);
                                    PagerAdapter.notifyDataSetChanged();
                                }

                            } catch (Exception exception) {
                            }

                            try {

                                // Block "5" takes cards from the first entry's "value" array,
                                // labelled by "numarasi" with image "resim", and appends them to
                                // the grid list.
                                JSONObject ofb5 = result.getJSONObject("of_bilgiler").getJSONObject("5");

                                JSONArray bilgiler = ofb5.getJSONArray("bilgiler");

                                Log.e("yeni_ozel_fal", "#REACHED3");
                                for (int j = 0; j < bilgiler.length(); j++) {
                                    Log.e("yeni_ozel_fal", "#REACHED4 - " + j);
                                    bilgiler.getJSONObject(j);

                                }

                                JSONArray valueiciarray = bilgiler.getJSONObject(0).getJSONArray("value");


                                for (int j = 0; j < valueiciarray.length(); j++) {

                                    JSONObject card = valueiciarray.getJSONObject(j);

                                    FallarinizModel tarotlistesimodel = new FallarinizModel();
                                    tarotlistesimodel.setfalciadi(card.getString("numarasi"));
                                    tarotlistesimodel.setfalciresim(card.getString("resim"));

                                    tarotList.add(tarotlistesimodel);
                                }
                                if (tarotList.size() > 0) {


                                    gvTarotCards.setVisibility(View.VISIBLE);
                                    tvFortuneInfo.setVisibility(View.VISIBLE);
                                    galeriAdapter.notifyDataSetChanged();

                                }

                            } catch (Exception exception) {
                            }


                            // Set once after all five blocks. If every block failed, allInfo is
                            // empty and the view shows nothing.
                            tvFortuneInfo.setText(Html.fromHtml(allInfo));

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Scrolls back to the top after the sections have changed size, including when
                    // parsing stopped early.
                    svScroll.smoothScrollTo(0, 0);

                } else {

                    errorDialogwFinish(response.getMessage());
                }
                dialog.dismiss();
            }

            // Transport failure: dismisses the progress dialog and closes the screen through a
            // connection-error dialog.
            @Override
            public void onFailure(BaseResponse baseResponse) {
                dialog.dismiss();
                errorDialogwFinish(getString(R.string.internet_connection_error));
            }
        });
    }

    /**
     * Maps the "sartli_fal" value to a label: 1 waiting, 2 accepted, 3 refused, and any other
     * value hides it. Value 1 also asks the user to accept or refuse, and 2 hides the pool button.
     */
    private void setConditionalStatus(int status) {

        if (status == 1) {
            // Şartlı fal
            tvConditionalInfo.setText(getString(R.string.conditional_fortune_telling) + " (" + getString(R.string.waiting) + ")");
            tvConditionalInfo.setVisibility(View.VISIBLE);

            // The dialog cannot be cancelled, so the user must pick accept or no. Each choice
            // calls the server, and a successful answer reloads the detail, which runs this method
            // again with the new value.
            new MaterialDialog.Builder(FortuneDetailActivity.this)
                    .title(R.string.teller_offered_to_you_a_conditional_telling)
                    .content(getString(R.string.you_will_not_be_able_to_request_a_refund) + "\n"
                            + getString(R.string.you_will_not_be_able_to_vote) + "\n"
                            + getString(R.string.you_will_not_be_able_to_comment_public) + "\n"
                            + "\n"
                            + getString(R.string.do_you_accept)
                    )
                    .positiveText(R.string.accept)
                    .negativeText(R.string.no)
                    .cancelable(false)
                    .onPositive((dialog, which) -> acceptConditionalTelling())
                    .onNegative((dialog, which) -> refuseConditionalTelling())
                    .show();

        } else if (status == 2) {
            // Şartlı fal kabul edilmiş
            tvConditionalInfo.setText(getString(R.string.conditional_fortune_telling) + " (" + getString(R.string.accepted) + ")");
            tvConditionalInfo.setVisibility(View.VISIBLE);
            havuzbuton.setVisibility(View.GONE);
        } else if (status == 3) {
            // Şartlı fal reddedilmiş
            tvConditionalInfo.setText(getString(R.string.conditional_fortune_telling) + " (" + getString(R.string.refused) + ")");
            tvConditionalInfo.setVisibility(View.VISIBLE);
        } else {
            tvConditionalInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message in a non-cancellable dialog whose only button finishes the activity. It is
     * used where the screen cannot go on without data.
     */
    public void errorDialogwFinish(String errorMessage) {
        new MaterialDialog.Builder(FortuneDetailActivity.this)
                .content(errorMessage)
                .cancelable(false)
                .positiveText(getString(R.string.okey))
                .positiveColorRes(R.color.red)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Shows the progress dialog and asks the server for the current status. A non-zero
     * "fals_status" shows its text and sends the user to the main screen; zero just dismisses the
     * dialog and leaves the screen as it is.
     */
    private void getFortuneStatus() {
        dialog.show();

        WebServices.getFortuneStatus(falTrcID, falintipi, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getStatus() == 0) {
                    dialog.dismiss();
                    // Fal durumu değiştiyse kullanıcı ana ekrana yönlendirilir.
                    try {
                        // Any JSON error in reading the status is swallowed. The progress dialog
                        // has already been dismissed, so the screen stays usable.
                        if (baseResponse.getDataJson().getJSONObject("result").getInt("fals_status") != 0) {

                            new MaterialDialog.Builder(FortuneDetailActivity.this)
                                    .title(baseResponse.getDataJson().getJSONObject("result").getString("fals_status_text"))
                                    .content(getString(R.string.click_for_details))
                                    .positiveText(getString(R.string.okey))
                                    .cancelable(false)
                                    .positiveColorRes(R.color.red)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }


                    } catch (Exception ex) {
                    }

                } else {
                    Utils.errorToast(context, baseResponse.getMessage());
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                Utils.errorToast(context, getResources().getString(R.string.message_sent_fail));
                dialog.dismiss();
            }
        });
    }

    /**
     * On success the dialog is left showing, because getFortuneDetail2 dismisses it when the
     * reload answers. Error and failure paths dismiss it here.
     */
    private void acceptConditionalTelling() {
        dialog.show();
        WebServices.acceptConditionalTelling(falTrcID, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getStatus() == 0) {
                    Utils.successToast(context, baseResponse.getMessage());
                    getFortuneDetail2();
                } else {
                    Utils.errorToast(context, baseResponse.getMessage());
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                Utils.errorToast(context, getResources().getString(R.string.message_sent_fail));
                dialog.dismiss();
            }
        });
    }

    /**
     * Mirrors acceptConditionalTelling with the refuse endpoint: a toast, then a reload that
     * dismisses the dialog.
     */
    private void refuseConditionalTelling() {
        dialog.show();
        WebServices.refuseConditionalTelling(falTrcID, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getStatus() == 0) {
                    Utils.successToast(context, baseResponse.getMessage());
                    getFortuneDetail2();
                } else {
                    Utils.errorToast(context, baseResponse.getMessage());
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                Utils.errorToast(context, getResources().getString(R.string.message_sent_fail));
                dialog.dismiss();
            }
        });
    }

    /**
     * Tells the server the teller's messages were read. Both callbacks are empty, so the result
     * never changes the screen.
     */
    private void readMessages() {
        WebServices.MesajOkundu(falTrcID, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {

            }

            @Override
            public void onFailure(BaseResponse baseResponse) {

            }
        });
    }

    /**
     * Click handler for the buttons without their own listener, chosen by view id. Unknown ids
     * fall to the empty default.
     */
    public void GeriGit(View view) {
        switch (view.getId()) {

            case R.id.gerigit: //geri butonu.
                Intent IntentMIA = new Intent(this, NewMainActivity.class);
                startActivity(IntentMIA);
                finish();
                break;


            case R.id.puanver:
                Oyverme();
                break;

            case R.id.falcidegistir:
                // Type "8" and type "4" only show a toast, and codes above 99 show an error. Only
                // other types open FalciDegistirFalcilar. "8" is checked before Integer.parseInt,
                // while "4" parses to 4 and reaches its own check.
                if (falintipi.equals("8")) {
                    Utils.successToast(context, getString(R.string.send_pool_success));
                } else if (Integer.parseInt(falintipi) > 99) {
                    Utils.errorToast(context, getString(R.string.send_pool_error_private));
                } else if (falintipi.equals("4")) {
                    Utils.successToast(context, getString(R.string.send_pool_success));
                } else
                    falcidegistir();


                break;

            case R.id.havuzbuton:
                // Type "8" does nothing and "4" shows an error. Other types ask for confirmation
                // with a message that follows the saved flag, and confirming calls fortunePool.
                if (falintipi.equals("8")) {

                } else if (falintipi.equals("4")) {

                    Utils.errorToast(context, getString(R.string.send_pool_error));

                } else if (!(Boolean.valueOf(aData.getBoolean("havuz", false)))) {
                    HavuzUyari(getResources().getString(R.string.send_pool_success));

                } else {
                    HavuzUyari(getResources().getString(R.string.cancel_pool_success));
                }
                break;

            case R.id.faliptal:
                // The confirmation cannot be cancelled from outside. Only yes calls cancelFortune,
                // and cancel closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage(getResources().getString(R.string.sure_cancel_fortune)).setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                cancelFortune();
                            }
                        })

                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Sends falTrcID under the "falid" key here, whereas WarlocksSelect receives fortuneID under
     * that key. This screen finishes, so returning does not show stale detail.
     */
    public void falcidegistir() {
        Intent intent = new Intent(this, FalciDegistirFalcilar.class);
        intent.putExtra("faltip", falintipi);
        intent.putExtra("falid", falTrcID);
        startActivity(intent);
        finish();
    }

    /**
     * Dismisses the shared progress dialog if one exists, so its window is not left attached to
     * the destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * An empty message only shows a toast and sends nothing. On success the detail is reloaded,
     * which rebuilds the message list and button visibility from the server.
     */
    private void sendBeforeInterpretComment(String message) {
        dialog.show();

        if (message.equals("")) {
            Utils.errorToast(context, getResources().getString(R.string.enter_message));
            return;
        }

        WebServices.sendBeforeInterpretComment(
                falTrcID,
                prefManager.getUserName(),
                message,
                new WebServices.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {

                        dialog.dismiss();
                        if (baseResponse.getStatus() == 0) {

                            getFortuneDetail2();

                            Utils.successToast(context, getResources().getString(R.string.message_sent_success));
                        } else {
                            Utils.errorToast(context, baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        Utils.errorToast(context, getResources().getString(R.string.message_sent_fail));
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Server codes: 0 shows fortune_canceled and opens the main screen with
     * FLAG_ACTIVITY_CLEAR_TOP; 103 shows the server message; 104 shows cannot_be_canceled; any
     * other code shows the server message. A transport failure only dismisses the dialog.
     */
    private void cancelFortune() {
        dialog.show();
        WebServices.cancelFortune(
                fortuneID,
                new WebServices.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        if (baseResponse.getStatus() == 0) {

                            Utils.errorToast(context, getString(R.string.fortune_canceled));

                            dialog.dismiss();
                            Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        } else if (baseResponse.getStatus() == 103) {
                            dialog.dismiss();
                            Utils.errorToast(context, baseResponse.getMessage());
                        } else if (baseResponse.getStatus() == 104) {
                            dialog.dismiss();
                            Utils.errorToast(context, getString(R.string.cannot_be_canceled));
                        } else {
                            dialog.dismiss();
                            Utils.errorToast(context, baseResponse.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Sends the timed-out request to the pool by tracking id. On success a non-cancellable dialog
     * leads to the main screen with FLAG_ACTIVITY_CLEAR_TOP; otherwise a toast is shown.
     */
    private void sendTimeoutFortuneToPool() {
        dialog.show();
        WebServices.sendTimeoutFortuneToPool(falTrcID,
                new WebServices.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        if (baseResponse.getStatus() == 0) {
                            dialog.dismiss();
                            new MaterialDialog.Builder(FortuneDetailActivity.this)
                                    .content(R.string.fortune_removed)
                                    .positiveText(R.string.ok)
                                    .cancelable(false).positiveColorRes(R.color.red)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            dialog.dismiss();
                            Utils.errorToast(context, baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        dialog.dismiss();
                        Utils.errorToast(context, getString(R.string.unknown_error));
                    }
                }
        );
    }

    /**
     * Deletes by both ids. Success shows fortune_removed and then opens the main screen with
     * FLAG_ACTIVITY_CLEAR_TOP; a server error shows its message, and a transport failure shows
     * unknown_error.
     */
    private void deleteFortune() {
        dialog.show();
        WebServices.deleteFortune(fortuneID, falTrcID,
                new WebServices.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        if (baseResponse.getStatus() == 0) {
                            dialog.dismiss();
                            new MaterialDialog.Builder(FortuneDetailActivity.this)
                                    .content(R.string.fortune_removed)
                                    .positiveText(R.string.ok)
                                    .cancelable(false).positiveColorRes(R.color.red)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            dialog.dismiss();
                            Utils.errorToast(context, baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        dialog.dismiss();
                        Utils.errorToast(context, getString(R.string.unknown_error));
                    }
                }
        );
    }

    /**
     * Asks the server to toggle pool membership without a progress dialog. The requested state is
     * the opposite of the saved flag, and the flag and label change only after the server
     * confirms.
     */
    private void fortunePool() {

        String status;

        if (!(Boolean.valueOf(aData.getBoolean("havuz", false)))) {

            // A flag that is false or missing sends "1", a request to join. A flag that is true
            // sends "0", a request to leave.
            status = "1";
        } else {

            status = "0";
        }


        WebServices.fortunePool(fortuneID, status, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getStatus() == 0) {
                    try {
                        // The reply's "sonraki_durum" decides the new state. For example: flag
                        // false, send "1", reply 1, so the flag becomes true and the label becomes
                        // remove_from_pool. Any reply other than 0 or 1 changes nothing.
                        if (baseResponse.getDataJson().getJSONObject("result").getInt("sonraki_durum") == 1) {
                            SharedPreferences.Editor editor = aData.edit();
                            editor.putBoolean("havuz", true);
                            havuzbuton.setText(getString(R.string.remove_from_pool));
                            editor.commit();
                            Utils.successToast(context, getString(R.string.send_pool));
                        } else if (baseResponse.getDataJson().getJSONObject("result").getInt("sonraki_durum") == 0) {
                            // commit writes the flag synchronously, so onCreate and fortunePool
                            // read the new value the next time they run.
                            SharedPreferences.Editor editor = aData.edit();
                            editor.putBoolean("havuz", false);
                            havuzbuton.setText(getString(R.string.send_to_pool));
                            editor.commit();
                            Utils.successToast(context, getString(R.string.cancel_pool));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (baseResponse.getStatus() == 104) {
                    // Code 104 shows pool_ten_minutes_error and code 103 shows
                    // send_pool_error_private. Other non-zero codes and transport failures are
                    // silent.
                    Utils.errorToast(context, getString(R.string.pool_ten_minutes_error));
                } else if (baseResponse.getStatus() == 103) {
                    Utils.errorToast(context, getString(R.string.send_pool_error_private));
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {

            }
        });
    }

    /**
     * Confirmation before fortunePool. Positive starts the request and closes the dialog, and
     * negative only closes it.
     */
    public void HavuzUyari(String mesaj) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(mesaj).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                fortunePool();
                                dialog.cancel();

                            }
                        })

                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Created at most once by getFortuneDetail2. The null check there stops a reload from adding a
     * second banner.
     */
    private AdView adView;

    /**
     * Returns true without checking anything. Its throws clause is what makes onCreate catch
     * InterruptedException and IOException.
     */
    public boolean isInternetAvailable() throws InterruptedException, IOException {

        return true;
    }


    /**
     * Reads the second element of the top-level response array as the image list. If that fails,
     * result stays an empty array, so the cleared list stays empty. Each valid "image_src" becomes
     * a page of viewPager2.
     */
    public void getFortuneImages() {

        WebServices.getFortuneImages(fortuneID, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                JSONArray result = new JSONArray();
                dialog.dismiss();

                try {
                    result = (JSONArray) baseResponse.getResponseJson().getJSONArray(1);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                fallarinizPagerList2.clear();

                for (int i = 0; i < result.length(); i++) {
                    try {

                        JSONObject jObj = result.getJSONObject(i);
                        FallarinizModel tarotlistesimodel = new FallarinizModel();

                        tarotlistesimodel.setfalciresim(jObj.getString("image_src"));
                        tarotlistesimodel.setfalciadi(fortuneID);

                        // The label above the second pager is shown once any image entry parses,
                        // and otherwise keeps its layout visibility.
                        bilgiLabel2.setVisibility(View.VISIBLE);
                        fallarinizPagerList2.add(tarotlistesimodel);

                        viewPager2.setVisibility(View.VISIBLE);
                        viewPager2.setClickable(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (fallarinizPagerList2 != null)
                    PagerAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads comment images into fallarinizPagerList from the second element of the response array,
     * then chains getFortuneImages. That way the second pager loads after the first, and it is the
     * chained call that dismisses the dialog on success.
     */
    public void getImages() {

        WebServices.getCommentImages(fortuneID, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                JSONArray result = new JSONArray();

                try {
                    result = (JSONArray) baseResponse.getResponseJson().getJSONArray(1);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                fallarinizPagerList.clear();

                for (int i = 0; i < result.length(); i++) {
                    try {

                        JSONObject jObj = result.getJSONObject(i);
                        FallarinizModel tarotlistesimodel = new FallarinizModel();

                        tarotlistesimodel.setfalciresim(jObj.getString("image_src"));
                        tarotlistesimodel.setfalciadi(fortuneID);

                        bilgiLabel1.setVisibility(View.VISIBLE);
                        fallarinizPagerList.add(tarotlistesimodel);

                        viewPager.setVisibility(View.VISIBLE);
                        viewPager.setClickable(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (fallarinizPagerList != null)
                    PagerAdapter.notifyDataSetChanged();

                getFortuneImages();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // On failure the chain stops here: getFortuneImages is not called and the dialog
                // is dismissed.
                System.out.println("FAILURE");
                dialog.dismiss();
            }
        });
    }

}
