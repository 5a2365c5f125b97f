/*
 * Shows a list of tellers for one reading type so the user can move an existing reading to a
 * different teller. getTellers fetches the list with the current sort key and search text, and
 * fills tellerList, which the adapter shares. Each reload clears that list first, and a sequence
 * counter makes sure only the newest reply is shown. Tapping a row asks for confirmation through
 * hata2, then changeTeller sends the reading id and the chosen name to the server. On success the
 * app returns to the main screen.
 */
package com.daltabex.application.daltabex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.daltabex.application.R;
import com.daltabex.application.adapter.FalciDegistirAdapter;
import com.daltabex.application.model.Warlock;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;
import com.daltabex.application.util.Const;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FalciDegistirFalcilar extends AppCompatActivity {
    private static final String TAG = FalciDegistirFalcilar.class.getSimpleName();

    String falid;
    private Prefs prefManager;

    private static String url = "";
    /**
     * Shared by reference with the adapter: getTellers appends to it in place, and every reload
     * clears it, so the adapter always shows this exact list.
     */
    private final List<Warlock> tellerList = new ArrayList<>();
    private ListView listView;
    private FalciDegistirAdapter adapter;
    /**
     * Rounds to one decimal with at least one integer digit; it is used both for the star rating
     * and for the percentage shown as genre.
     */
    private final NumberFormat formatter = new DecimalFormat("#0.0");
    boolean isLoading = false;
    /**
     * Incremented on each getTellers call; each request captures its value so that late replies
     * from older requests can be recognised and dropped.
     */
    private int requestSeq = 0;
    /**
     * Sort key sent to the server. The empty string is used for the first spinner entry; the other
     * entries set vip, hayran_sayisi, yuzdelik or ucret.
     */
    private String siralama = "";
    String falciadi;
    EditText falciara;

    String secilenfalci;
    private String faltype;
    private MaterialSpinner spinner;

    private SwipeRefreshLayout swipeContainer;

    final Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warlocksselect);

        // Must be built before initToolbar, which reads the stored credit from it.
        prefManager = new Prefs(context);

        initToolbar();

        // The launching intent must carry both falid and faltip extras; without an extras bundle
        // these calls throw. falid is only used later by changeTeller.
        falid = this.getIntent().getExtras().getString("falid");

        listView = findViewById(R.id.list);
        falciara = findViewById(R.id.falciara);

        // The adapter holds this same list, so every mutation of tellerList must be followed by
        // notifyDataSetChanged before the ListView draws again.
        adapter = new FalciDegistirAdapter(this, tellerList);
        listView.setAdapter(adapter);

        // Must be non-null, because onSuccess calls faltype.equals for every row.
        faltype = this.getIntent().getExtras().getString("faltip");

        spinner = findViewById(R.id.spinner);
        spinner.setItems(getString(R.string.by_online_status), getString(R.string.by_status), getString(R.string.by_follower_count), getString(R.string.by_rating), getString(R.string.by_price));
        // Each position sets siralama to match the spinner's item order, then clears the list
        // before fetching so the new order is not mixed with the old rows.
        spinner.setOnItemSelectedListener((view, position, id, item) -> {
            if (position == 0) {
                siralama = "";
                tellerList.clear();
                adapter.notifyDataSetChanged();
                getTellers();
            } else if (position == 1) {
                siralama = "vip";
                tellerList.clear();
                adapter.notifyDataSetChanged();
                getTellers();
            } else if (position == 2) {
                siralama = "hayran_sayisi";
                tellerList.clear();
                adapter.notifyDataSetChanged();
                getTellers();
            } else if (position == 3) {
                siralama = "yuzdelik";
                tellerList.clear();
                adapter.notifyDataSetChanged();
                getTellers();
            } else if (position == 4) {
                siralama = "ucret";
                tellerList.clear();
                adapter.notifyDataSetChanged();
                getTellers();
            }
        });


        swipeContainer = findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the fetch means the list is rebuilt from scratch rather than
                // appended to.
                tellerList.clear();
                adapter.notifyDataSetChanged();
                getTellers();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.purple_dark,
                R.color.purple_dark,
                R.color.purple_dark,
                R.color.purple_dark);


        // Initial load, with the default empty sort key and an empty search box.
        getTellers();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final TextView title = view.findViewById(R.id.title);
                // The teller is identified by the text shown in the row's title view, not by
                // position or id; this name is what changeTeller later sends.
                falciadi = title.getText().toString();
                secilenfalci = falciadi;
                hata2(getResources().getString(R.string.sure_change_warlock));
            }
        });


        falciara.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Shows the clear icon at the right of the search box whenever it has any text.
                if (falciara.length() > 0) {
                    falciara.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.aramasil, 0);
                } else {
                    falciara.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // A search only starts from three characters. Emptying the box reloads the full
                // list, while one or two characters only toggle the icon. Spinner or refresh
                // reloads still send whatever text is in the box.
                if (falciara.length() > 2) {
                    url = "https://www.falapp.example/JsonNativeService/FalciListesiTip.php?faltype=" + getIntent().getExtras().getString("faltip") + "&ara=" + falciara.getText().toString();
                    tellerList.clear();
                    adapter.notifyDataSetChanged();
                    getTellers();
                }
                if (falciara.length() == 0) {
                    url = "https://www.falapp.example/JsonNativeService/warlocksselect/" + getIntent().getExtras().getString("faltip") + "/" + 8;
                    tellerList.clear();
                    adapter.notifyDataSetChanged();
                    getTellers();
                }

            }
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

    public void GeriGit(View V) {
        if (V.getId() == R.id.gerigit) {
            this.finish();
        }
    }


    /**
     * Starts an asynchronous fetch and does not clear the list itself; callers clear tellerList
     * first, so the adapter count passed as the starting position is normally 0. The search text,
     * faltype and siralama are read at call time.
     */
    private void getTellers() {
        isLoading = true;
        final int seq = ++requestSeq;

        WebServices.getTellerList(falciara.getText().toString(), faltype, adapter.getCount(), 100, siralama, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Replies to requests superseded by a newer getTellers call are ignored.
                if (seq != requestSeq) {
                    return;
                }
                // The spinner is stopped on every reply to the latest request, whatever its status,
                // so a non-zero status still ends the refresh gesture.
                swipeContainer.setRefreshing(false);
                // Only status 0 is parsed. Const.INT_NULL opens a retry dialog, and any other
                // status just ends the refresh with nothing shown.
                if (response.getStatus() == 0) {
                    try {
                        // A JSONException from any field other than falci_statu ends this loop.
                        // Rows added before it stay in tellerList, but notifyDataSetChanged below
                        // is skipped.
                        final JSONArray array = response.getDataJson().getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {

                            final JSONObject obj = array.getJSONObject(i);
                            Log.e(TAG, obj.toString());

                            Warlock warlock = new Warlock();
                            warlock.setTitle(obj.getString("adi"));
                            // Uses the large avatar when present and falls back to the 50x50 one
                            // only when buyuk is JSON null.
                            if (obj.getJSONObject("avatar").isNull("buyuk")) {
                                warlock.setThumbnailUrl("https://www.falapp.example/" + obj.getJSONObject("avatar").getString("50x50"));
                            } else {
                                warlock.setThumbnailUrl("https://www.falapp.example/" + obj.getJSONObject("avatar").getString("buyuk"));
                            }
                            double yuzdelik = obj.getDouble("yuzdelik");
                            // Maps a 0–100 percentage onto 0–5 stars. For example, yuzdelik 95
                            // gives 4.75, which the formatter rounds half-even to "4.8", which is
                            // parsed back to 4.8 and stored as "4.8".
                            double rating = (5 * yuzdelik / 100);
                            try {
                                warlock.setRating("" + formatter.parse(formatter.format(rating)).doubleValue());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The price field read depends on faltype, and the same value is
                            // stored in both price setters. A faltype matching none of these
                            // checks leaves both prices unset.
                            if (faltype.equals("1")) {
                                warlock.setUcretb(obj.getString("kahve_fali_ucreti"));
                                warlock.setucretii(obj.getString("kahve_fali_ucreti"));
                            }
                            if (faltype.equals("2")) {
                                warlock.setUcretb(obj.getString("tarot_fali_ucreti"));
                                warlock.setucretii(obj.getString("tarot_fali_ucreti"));
                            }
                            if (faltype.equals("13")) {
                                warlock.setUcretb(obj.getString("katina_fali_ucreti"));
                                warlock.setucretii(obj.getString("katina_fali_ucreti"));
                            }
                            if (faltype.equals("3")) {
                                warlock.setUcretb(obj.getString("sanal_fincan_fali_ucreti"));
                                warlock.setucretii(obj.getString("sanal_fincan_fali_ucreti"));
                            }
                            if (faltype.equals("5")) {
                                warlock.setUcretb(obj.getString("el_fali_ucreti"));
                                warlock.setucretii(obj.getString("el_fali_ucreti"));
                            }
                            if (faltype.equals("9")) {
                                warlock.setUcretb(obj.getString("iskambil_fali_ucreti"));
                                warlock.setucretii(obj.getString("iskambil_fali_ucreti"));
                            }
                            if (faltype.equals("10")) {
                                warlock.setUcretb(obj.getString("ruya_yorumu_ucreti"));
                                warlock.setucretii(obj.getString("ruya_yorumu_ucreti"));
                            }
                            if (faltype.equals("11")) {
                                warlock.setUcretb(obj.getString("yildizname_ucreti"));
                                warlock.setucretii(obj.getString("yildizname_ucreti"));
                            }
                            warlock.setYear(obj.getString("uos_status_text"));
                            warlock.setOnlineStatusId(obj.getDouble("ust_id"));
                            // Stores the raw percentage to one decimal place, so 95 becomes
                            // "95.0".
                            warlock.setGenre("" + formatter.format(yuzdelik));
                            warlock.setfalsayi(obj.getString("baktigi_toplam_fal_sayisi"));
                            warlock.sethayran(obj.getString("hayran_sayisi"));
                            warlock.setid(obj.getString("uos_user_id"));
                            warlock.sethk(obj.getString("ABOUT"));
                            warlock.setQueue(obj.getInt("bekleyen_fal_sayisi"));
                            // Each row carries the sort key it was loaded with.
                            warlock.setSıralama(siralama);
                            warlock.setIsLimitReached(obj.getString("fal_limitini_doldurdu_mu"));

                            // falci_statu is the only field allowed to be missing; any failure
                            // here stores " - " instead of aborting the row.
                            try {
                                warlock.setVIP(obj.getString("falci_statu"));
                            } catch (Exception ex) {
                                warlock.setVIP(" - ");
                            }

                            tellerList.add(warlock);

                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.getStatus() == Const.INT_NULL) {
                    // Retry calls getTellers again without clearing, which starts a new sequence
                    // number. Cancel closes the whole screen.
                    new MaterialDialog.Builder(FalciDegistirFalcilar.this)
                            .title(R.string.error)
                            .content(R.string.internet_connection_error)
                            .positiveText(R.string.retry)
                            .positiveColorRes(R.color.red)
                            .negativeColorRes(R.color.black)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    getTellers();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                        }
                    }).show();
                }
                isLoading = false;
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Unlike onSuccess, this path does not compare sequence numbers, so any failed
                // request stops the spinner and clears isLoading.
                swipeContainer.setRefreshing(false);
                isLoading = false;

            }
        });
    }

    /**
     * Relies on falciadi having been set by the row click before hata2 was confirmed.
     */
    private void changeTeller() {

        // The progress dialog is dismissed in both callbacks, including when the server returns an
        // error status.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.red))
                .show();


        // The third argument is always sent as an empty string.
        WebServices.changeTeller(falid, falciadi, "", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    Utils.successToast(context, getResources().getString(R.string.change_warlock_success));
                    final Intent i = new Intent(getApplicationContext(), NewMainActivity.class);
                    // clear the activities above the main screen
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    // Finishing this screen as well keeps it from remaining when the main screen
                    // is brought up.
                    finish();
                } else {
                    Utils.errorToast(context, response.getMessage());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(BaseResponse response) {
                progressDialog.dismiss();
            }
        });


    }

    /**
     * Shows a message with a single dismiss button; setCancelable(false) means only that button
     * closes it.
     */
    public void hata(String mesaj) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mesaj)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.okey), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Confirmation step before changeTeller. It cannot be dismissed by back or an outside tap, so
     * the user must either confirm or cancel.
     */
    public void hata2(String mesaj) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mesaj)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        changeTeller();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();

    }

    private void hidePDialog() {

    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tvCredit = toolbar.findViewById(R.id.tvCredit);
        // The credit label is filled in once, when the toolbar is set up in onCreate.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FalciDegistirFalcilar.this, BuyCreditPage.class));
            }
        });
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.choose_warlock));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }

}
