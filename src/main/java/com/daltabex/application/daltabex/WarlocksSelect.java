/*
 * Shows the tellers available for one reading type and opens the matching request screen for the
 * one the user taps. The type and the ids arriving in the launching Intent's extras fix which
 * price field is read and which activity is opened. Searching, changing the sort, swipe-to-refresh
 * and scrolling near the bottom all end in getTellers(), which asks WebServices for a page of 20
 * rows and appends the parsed Warlock rows to tellerList, the list the adapter was built over. A
 * generation counter lets only the newest request touch the list, the refresh spinner or
 * isLoading.
 */
package com.daltabex.application.daltabex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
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

/**
 * A tap on a row is refused if that teller's limit flag is "evet". Otherwise it goes straight to
 * the reading screen when the status shown in the row is online or ready, and through a confirm
 * dialog when it is anything else.
 */
public class WarlocksSelect extends AppCompatActivity {
    private static final String TAG = "WarlocksSelect";
    private FalciDegistirAdapter adapter;
    private ListView listView;
    /**
     * Shared between the adapter and the network callback: getTellers() appends to it, the reload
     * paths clear it, and the click handler reads a position from it, so it must stay in step with
     * what the ListView shows.
     */
    private final List<Warlock> tellerList = new ArrayList<>();
    private ProgressDialog pDialog;
    /**
     * Used both to round the 0 to 5 rating to one decimal and to format the raw percentage. It is
     * built with the default locale's symbols, and its format and parse calls use the same
     * symbols, so the round trip in getTellers() works in any locale.
     */
    private final NumberFormat formatter = new DecimalFormat("#0.0");
    public Context context = WarlocksSelect.this;
    /**
     * faltype must be present in the extras: the click handler and the price parsing call equals
     * on it without a null check.
     */
    String tellerID, faltype, faladi, falid, faltrcid;
    EditText falciara;
    /**
     * Set true when a request starts and false when the newest one finishes; Mugen reads it so it
     * does not ask for another page while one is pending.
     */
    boolean isLoading = false;
    /**
     * Incremented by every getTellers() call; each callback compares it with the value it captured
     * and drops itself if a newer request has started since.
     */
    private int requestGeneration = 0;
    private Prefs prefManager;
    /**
     * Prevents a second countdown from starting while one is running, so a burst of keystrokes
     * produces at most one reload per countdown.
     */
    private Boolean isTimerCounting = false;
    /**
     * Sort key sent with each request and stored on each row; the empty string is used for the
     * first spinner choice.
     */
    private String siralama = "";
    private MaterialSpinner spinner;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Setup order matters: prefManager must exist before initToolbar() reads the credit from it,
     * and the adapter must be attached before the first getTellers(), which uses
     * adapter.getCount() as its paging offset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warlocksselect);

        Log.e("CurrentItem","WarlocksSelect");

            prefManager = new Prefs(this);

            // getExtras() is dereferenced directly, so this screen must be started with an extras
            // Bundle; a missing key just leaves the field null.
            faltype = getIntent().getExtras().getString("faltype");
            faladi = getIntent().getExtras().getString("faladi");
            faltrcid = getIntent().getExtras().getString("faltrcid");
            falid = getIntent().getExtras().getString("falid");

            initToolbar();
        listView = (ListView) findViewById(R.id.list);
            falciara = (EditText) findViewById(R.id.falciara);

            // The adapter wraps the same tellerList instance, so later changes to the list are
            // shown only after notifyDataSetChanged().
            adapter = new FalciDegistirAdapter(this, tellerList);
            listView.setAdapter(adapter);

            spinner = (MaterialSpinner) findViewById(R.id.spinner);
            // The order of these five labels decides the spinner positions that the listener below
            // maps to sort keys.
            spinner.setItems(getString(R.string.by_online_status), getString(R.string.by_status), getString(R.string.by_follower_count), getString(R.string.by_rating), getString(R.string.by_price));

            spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    // Each choice sets siralama and then clears and reloads the list. Clearing
                    // first resets adapter.getCount(), so the new sort starts at offset 0 instead
                    // of appending to rows sorted the old way. For example, position 2 sends
                    // "hayran_sayisi" with offset 0 and page size 20.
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
                }
            });
            swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                // Pulling down reloads from the top with the current search text and sort; the
                // spinner is stopped by the newest request's success or failure callback.
                @Override
                public void onRefresh() {
                    tellerList.clear();
                    adapter.notifyDataSetChanged();
                    getTellers();
                }
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_red_dark,
                    android.R.color.holo_red_dark,
                    android.R.color.holo_red_dark,
                    android.R.color.holo_red_dark);

            // First load, using the empty search text and the default empty sort key.
            getTellers();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    // Name, status text and teller id are read from the row's own views rather
                    // than from tellerList, so the values passed on are exactly what the row
                    // currently displays.
                    TextView tvs = (TextView) view.findViewById(R.id.title);
                    TextView tst = (TextView) view
                            .findViewById(R.id.releaseYear);
                    TextView tv = (TextView) view
                            .findViewById(R.id.tvTellerID);
                    String falciadi = tvs.getText().toString();
                    String durum = tst.getText().toString();
                    String falcid = tv.getText().toString();

                    // The limit flag is checked through tellerList at the tapped position; this
                    // assumes the list and the rows on screen are in the same order.
                    if (tellerList.get(position).isLimitReached().equals("evet")) {
                        Utils.showMessageBox(context, getString(R.string.teller_reached_its_daily_limit));
                    } else {
                        // Each reading type has its own branch. Types "1", "5", "9", "10" and "11"
                        // also pass durum; "2" and "13" pass everything except durum; "3" passes
                        // only the name, teller id, type and type name. A faltype not matched by
                        // any branch makes the tap do nothing.
                        if (faltype.equals("1")) {
                            Intent kahvefali = new Intent(getApplicationContext(), KahveFali2.class);
                            kahvefali.putExtra("falciadi", falciadi);
                            kahvefali.putExtra("falcid", falcid);
                            kahvefali.putExtra("faltype", faltype);
                            kahvefali.putExtra("faladi", faladi);
                            kahvefali.putExtra("falid", falid);
                            kahvefali.putExtra("faltrcid", faltrcid);
                            kahvefali.putExtra("durum", durum);

                            // Status is compared against localized strings, so it must match the
                            // text the server sends in the display language exactly; anything
                            // else, including an empty string, goes through the confirm dialog.
                            if (durum.equals(getResources().getString(R.string.online)) || durum.equals(getResources().getString(R.string.ready))) {
                                startActivity(kahvefali);
                            } else {
                                // Positive starts the prepared Intent anyway; negative only shows
                                // a toast, so the user stays on this list.
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(kahvefali);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Utils.infoToast(context, getString(R.string.choose_other_warlock));
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getResources().getString(R.string.warlock_not_online)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
                            }
                        } else if (faltype.equals("2")) {
                            // Same flow as the type "1" branch, but without the durum extra.
                            Intent tarotfali = new Intent(getApplicationContext(), TarotFali.class);
                            tarotfali.putExtra("falciadi", falciadi);
                            tarotfali.putExtra("falcid", falcid);
                            tarotfali.putExtra("faltype", faltype);
                            tarotfali.putExtra("faladi", faladi);
                            tarotfali.putExtra("falid", falid);
                            tarotfali.putExtra("faltrcid", faltrcid);

                            if (durum.equals(getResources().getString(R.string.online)) || durum.equals(getResources().getString(R.string.ready))) {
                                startActivity(tarotfali);
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(tarotfali);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Utils.infoToast(context, getString(R.string.choose_other_warlock));
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getResources().getString(R.string.warlock_not_online)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
                            }
                        } else if (faltype.equals("5")) {
                            // Same flow as the type "1" branch, with its own target activity.
                            Intent elfali = new Intent(getApplicationContext(), ElFaliActivity.class);
                            elfali.putExtra("falciadi", falciadi);
                            elfali.putExtra("falcid", falcid);
                            elfali.putExtra("faltype", faltype);
                            elfali.putExtra("faladi", faladi);
                            elfali.putExtra("falid", falid);
                            elfali.putExtra("durum", durum);
                            elfali.putExtra("faltrcid", faltrcid);

                            if (durum.equals(getResources().getString(R.string.online)) || durum.equals(getResources().getString(R.string.ready))) {
                                startActivity(elfali);
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(elfali);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Utils.infoToast(context, getString(R.string.choose_other_warlock));
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getResources().getString(R.string.warlock_not_online)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
                            }
                        } else if (faltype.equals("9")) {
                            // Same flow as the type "1" branch, with its own target activity.
                            Intent elfali = new Intent(getApplicationContext(), CardDeckFortuneActivity.class);
                            elfali.putExtra("falciadi", falciadi);
                            elfali.putExtra("falcid", falcid);
                            elfali.putExtra("faltype", faltype);
                            elfali.putExtra("faladi", faladi);
                            elfali.putExtra("falid", falid);
                            elfali.putExtra("durum", durum);
                            elfali.putExtra("faltrcid", faltrcid);

                            if (durum.equals(getResources().getString(R.string.online)) || durum.equals(getResources().getString(R.string.ready))) {
                                startActivity(elfali);
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(elfali);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Utils.infoToast(context, getString(R.string.choose_other_warlock));
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getResources().getString(R.string.warlock_not_online)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
                            }
                        } else if (faltype.equals("10")) {
                            // Same flow as the type "1" branch, with its own target activity.
                            Intent ruyayorumu = new Intent(getApplicationContext(), RuyaYorumu.class);
                            ruyayorumu.putExtra("falciadi", falciadi);
                            ruyayorumu.putExtra("falcid", falcid);
                            ruyayorumu.putExtra("faltype", faltype);
                            ruyayorumu.putExtra("faladi", faladi);
                            ruyayorumu.putExtra("falid", falid);
                            ruyayorumu.putExtra("durum", durum);
                            ruyayorumu.putExtra("faltrcid", faltrcid);

                            if (durum.equals(getResources().getString(R.string.online)) || durum.equals(getResources().getString(R.string.ready))) {
                                startActivity(ruyayorumu);
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(ruyayorumu);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Utils.infoToast(context, getString(R.string.choose_other_warlock));
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getResources().getString(R.string.warlock_not_online)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
                            }
                        } else if (faltype.equals("11")) {
                            // Same flow as the type "1" branch, with its own target activity.
                            Intent yildizname = new Intent(getApplicationContext(), Yildizname.class);
                            yildizname.putExtra("falciadi", falciadi);
                            yildizname.putExtra("falcid", falcid);
                            yildizname.putExtra("faltype", faltype);
                            yildizname.putExtra("faladi", faladi);
                            yildizname.putExtra("falid", falid);
                            yildizname.putExtra("durum", durum);
                            yildizname.putExtra("faltrcid", faltrcid);

                            if (durum.equals(getResources().getString(R.string.online)) || durum.equals(getResources().getString(R.string.ready))) {
                                startActivity(yildizname);
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(yildizname);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Utils.infoToast(context, getString(R.string.choose_other_warlock));
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getResources().getString(R.string.warlock_not_online)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
                            }
                        } else if (faltype.equals("13")) {
                            // Same flow as the type "2" branch: durum is not passed.
                            Intent katinafali = new Intent(getApplicationContext(), KatinaFali.class);
                            katinafali.putExtra("falciadi", falciadi);
                            katinafali.putExtra("falcid", falcid);
                            katinafali.putExtra("faltype", faltype);
                            katinafali.putExtra("faladi", faladi);
                            katinafali.putExtra("falid", falid);
                            katinafali.putExtra("faltrcid", faltrcid);

                            if (durum.equals(getResources().getString(R.string.online)) || durum.equals(getResources().getString(R.string.ready))) {
                                startActivity(katinafali);
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(katinafali);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Utils.infoToast(context, getString(R.string.choose_other_warlock));
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getResources().getString(R.string.warlock_not_online)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
                            }
                        } else if (faltype.equals("3")) {
                            // This branch passes neither falid, faltrcid nor durum, so the target
                            // activity receives only four extras.
                            Intent SanalFincanFali = new Intent(getApplicationContext(), SanalFincanFali.class);
                            SanalFincanFali.putExtra("falciadi", falciadi);
                            SanalFincanFali.putExtra("falcid", falcid);
                            SanalFincanFali.putExtra("faltype", faltype);
                            SanalFincanFali.putExtra("faladi", faladi);

                            if (durum.equals(getResources().getString(R.string.online)) || durum.equals(getResources().getString(R.string.ready))) {
                                startActivity(SanalFincanFali);
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(SanalFincanFali);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Utils.infoToast(context, getString(R.string.choose_other_warlock));
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getResources().getString(R.string.warlock_not_online)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
                            }
                        }
                    }
                }
            });

            // Tapping the clear icon at the right edge empties the search field
            falciara.setOnTouchListener((v, event) -> {
                // Only the finger-up event is checked, so one tap clears the field once; the x
                // test treats any touch at or right of the right padding edge as a tap on the
                // icon.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (falciara.getRight() - falciara.getTotalPaddingRight())) {
                        falciara.setText("");
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles focus
                // and cursor placement as usual.
                return false;
            });

            falciara.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // The clear icon is shown only while there is text; setting it to 0 removes it
                    // when the field is empty.
                    if (falciara.length() > 0) {
                        falciara.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.aramasil, 0);
                    } else {
                        falciara.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // Every change, including the clear done by the touch listener, goes through
                    // the timer, which reloads after a clear because the field is then empty.
                    startRequestTimer();
                }
            });

            // Paging for the list: Mugen calls onLoadMore when the user scrolls within 3 rows of
            // the end, and getTellers() then asks for the next 20 rows from offset
            // adapter.getCount(). For example, with 20 rows loaded the next request uses offset
            // 20.
            Mugen.with(listView, new MugenCallbacks() {
                @Override
                public void onLoadMore() {
                    getTellers();
                }

                @Override
                public boolean isLoading() {
                    // Prevents overlapping page requests; the flag is cleared only by the newest
                    // request's callback.
                    return isLoading;
                }

                @Override
                public boolean hasLoadedAllItems() {
                    // Never reports the end, so scrolling near the bottom keeps asking for pages
                    // whenever no load is running.
                    return false;
                }
            }).start().setLoadMoreOffset(3);
    }

    /**
     * Depends on prefManager already being set in onCreate. The credit label opens the credit
     * purchase screen, and the toolbar's own title is hidden in favour of tvTitle.
     */
    public void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Log.e(TAG, "#REACHED 3");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Log.e(TAG, "#REACHED 4");

        TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        // The credit is read once here, when the toolbar is set up.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WarlocksSelect.this, BuyCreditPage.class));
            }
        });

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.choose_warlock));

    }

    /**
     * Routes the toolbar's up arrow to the same back handling as the system back button; returning
     * true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Debounces search input: reloads the list two seconds after typing starts
    private void startRequestTimer() {
        // The flag is set after the if, so calls made while a countdown runs change nothing, and
        // the reload happens 2000 ms after the first keystroke, whatever was typed later. For
        // example, typing "abcd" within one second gives a single reload with "abcd".
        if (!isTimerCounting) {
            new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // Only one or two characters trigger no reload. For example, "ab" leaves the
                    // list as it was, while "abc" clears the list and searches from offset 0.
                    if (falciara.length() > 2) {
                        tellerList.clear();
                        adapter.notifyDataSetChanged();
                        getTellers();
                    }

                    // An empty field reloads the unfiltered list, so clearing the search restores
                    // the full results.
                    if (falciara.length() == 0) {
                        tellerList.clear();
                        adapter.notifyDataSetChanged();
                        getTellers();
                    }
                    // Reset only when the countdown ends, letting the next keystroke start a new
                    // timer.
                    isTimerCounting = false;
                }
            }.start();
        }
        isTimerCounting = true;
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
     * Has the signature of a view click handler; it finishes the activity only when the clicked
     * view's id is gerigit and ignores any other view.
     */
    public void GeriGit(View v) {
        if (v.getId() == R.id.gerigit) {
            finish();
        }
    }

    /**
     * Loads one page and appends it to tellerList. The caller decides between a fresh load and the
     * next page: it clears the list first for a fresh load, and leaves it for paging. isLoading is
     * set before the request so Mugen waits until it is done.
     */
    private void getTellers() {
        isLoading = true;
        // Each call supersedes any earlier request, whose response is then ignored.
        final int generation = ++requestGeneration;

        // Arguments are the current search text, the reading type, the offset (the adapter's
        // current row count), the page size of 20 and the sort key.
        WebServices.getTellerList(falciara.getText().toString(), faltype, adapter.getCount(), 20, siralama, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A response for an older generation returns before touching anything, including
                // isLoading and the spinner, because the newer request will reset both. For
                // example, picking a sort (generation 1) then pulling to refresh (generation 2)
                // drops whichever response is tagged 1.
                if (generation != requestGeneration) {
                    return;
                }
                // Stops the pull-to-refresh animation for every outcome of the newest request,
                // including load-more requests when it is not showing.
                swipeContainer.setRefreshing(false);
                // Status 0 is the success case handled here; Const.INT_NULL is treated as a
                // connection error; any other status shows the server's message.
                if (response.getStatus() == 0) {
                    try {
                        // A JSONException from any row or field ends the whole parse; rows added
                        // before it stay in tellerList, and the notify call after the loop is
                        // skipped.
                        JSONArray yanıtarray = response.getDataJson().getJSONArray("result");
                        for (int i = 0; i < yanıtarray.length(); i++) {
                            JSONObject obj = yanıtarray.getJSONObject(i);
                            Warlock liste = new Warlock();
                            liste.setOnlineStatusId(obj.getDouble("ust_id"));
                            liste.setTitle(obj.getString("adi"));

                            // The larger avatar is used when "buyuk" is not null; otherwise the
                            // "50x50" one. Either path is prefixed with the same fixed base
                            // address.
                            if (obj.getJSONObject("avatar").isNull("buyuk")) {
                                liste.setThumbnailUrl("https://www.fortune-app.example/" + obj.getJSONObject("avatar").getString("50x50"));
                            } else {
                                liste.setThumbnailUrl("https://www.fortune-app.example/" + obj.getJSONObject("avatar").getString("buyuk"));
                            }

                            // The percentage becomes a 0 to 5 rating by scaling: for example, 84
                            // gives 5.0 * 84 / 100 = 4.2, which the format-then-parse step keeps
                            // to one decimal and stores as "4.2". The string is built from the
                            // double, so it always uses a dot.
                            double puan = obj.getDouble("yuzdelik");
                            double d = 5.0 * puan / 100.0;

                            try {
                                // Formatting and then parsing rounds d to one decimal; if parsing
                                // fails, the rating is simply left unset for this row.
                                Number num = formatter.parse(formatter.format(d));
                                d = num.doubleValue();
                                liste.setRating("" + d);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Each reading type reads its own price key, and the same string is
                            // stored through both setters. A faltype with no matching block leaves
                            // the price unset; these blocks must match the types handled in the
                            // click listener.
                            if (faltype.equals("1")) {
                                liste.setUcretb(obj.getString("kahve_fali_ucreti"));
                                liste.setucretii(obj.getString("kahve_fali_ucreti"));
                            }

                            if (faltype.equals("2")) {
                                liste.setUcretb(obj.getString("tarot_fali_ucreti"));
                                liste.setucretii(obj.getString("tarot_fali_ucreti"));
                            }

                            if (faltype.equals("3")) {
                                liste.setUcretb(obj.getString("sanal_fincan_fali_ucreti"));
                                liste.setucretii(obj.getString("sanal_fincan_fali_ucreti"));
                            }

                            if (faltype.equals("5")) {
                                liste.setUcretb(obj.getString("el_fali_ucreti"));
                                liste.setucretii(obj.getString("el_fali_ucreti"));
                            }

                            if (faltype.equals("9")) {
                                liste.setUcretb(obj.getString("iskambil_fali_ucreti"));
                                liste.setucretii(obj.getString("iskambil_fali_ucreti"));
                            }

                            if (faltype.equals("10")) {
                                liste.setUcretb(obj.getString("ruya_yorumu_ucreti"));
                                liste.setucretii(obj.getString("ruya_yorumu_ucreti"));
                            }

                            if (faltype.equals("11")) {
                                liste.setUcretb(obj.getString("yildizname_ucreti"));
                                liste.setucretii(obj.getString("yildizname_ucreti"));
                            }

                            if (faltype.equals("13")) {
                                liste.setUcretb(obj.getString("katina_fali_ucreti"));
                                liste.setucretii(obj.getString("katina_fali_ucreti"));
                            }

                            // Raw server text; this is the status string that the click handler
                            // later compares with the localized online and ready labels.
                            liste.setYear(obj.getString("uos_status_text"));
                            // The raw percentage with one decimal, e.g. 84 becomes "84.0" here
                            // while the rating field holds "4.2".
                            liste.setGenre(formatter.format(puan));
                            liste.setfalsayi(obj.getString("baktigi_toplam_fal_sayisi"));
                            liste.sethayran(obj.getString("hayran_sayisi"));
                            liste.setid(obj.getString("uos_user_id"));
                            liste.sethk(obj.getString("ABOUT"));
                            // getInt throws if the key is missing or not numeric, which ends the
                            // parse like any other missing field.
                            liste.setQueue(obj.getInt("bekleyen_fal_sayisi"));
                            // Each row records the sort key in force when it was loaded.
                            liste.setSıralama(siralama);
                            liste.setIsLimitReached(obj.getString("fal_limitini_doldurdu_mu"));
                            // Only this field has a fallback: if "falci_statu" is missing or
                            // unreadable, the row shows " - " instead of aborting the whole page.
                            try {
                                liste.setVIP(obj.getString("falci_statu"));
                            } catch (Exception e) {
                                liste.setVIP(" - ");
                            }

                            // Rows are appended in server order, so paging relies on the server
                            // returning stable ordering for a given offset and sort key.
                            tellerList.add(liste);
                        }

                        // One notify for the whole page, after all rows are added.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.getStatus() == Const.INT_NULL) { // INTERNET_CONNECTION_ERROR
                    // The dialog is skipped if the activity is already finishing, which would make
                    // showing it fail. Retry calls getTellers() again with the same offset; cancel
                    // closes this screen.
                    if (!((Activity) context).isFinishing()) {
                        new MaterialDialog.Builder(WarlocksSelect.this)
                                .title(R.string.error)
                                .content(R.string.internet_connection_error)
                                .positiveText(R.string.retry)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive((dialog, which) -> getTellers())
                                .onNegative((dialog, which) -> finish())
                                .show();
                    }
                } else {
                    // Any other non-zero status shows the server's message as a toast and keeps
                    // the rows already loaded.
                    Utils.errorToast(context, response.getMessage());
                }
                // Reached for every status, so Mugen can ask again after an error; a stale
                // response never gets here because it returned earlier.
                isLoading = false;
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Same staleness check as in onSuccess; a failure of an old request must not stop
                // the spinner or clear isLoading for the newer one.
                if (generation != requestGeneration) {
                    return;
                }
                // No message is shown on failure; the list keeps what it had, and a later scroll
                // or pull can try again.
                swipeContainer.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    /**
     * Dismissing the dialog here, before the window goes away, avoids leaving a dialog attached to
     * a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    /**
     * Safe to call repeatedly: the field is cleared after dismissing, so a second call finds null
     * and does nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
