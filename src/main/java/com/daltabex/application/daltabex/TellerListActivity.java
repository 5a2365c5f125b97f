/*
 * Lists tellers in pages of 50 with search, ordering and pull-to-refresh. loadData requests the
 * next page at offset mList.size() and appends rows to mList, which TellerAdapter shares. reload
 * bumps requestGeneration, clears the list and starts again from offset 0. The adapter's load-more
 * listener calls loadData again, which is enabled only after a full page. Typing is debounced by
 * startRequestTimer, and a change of order, a refresh or a finished search all go through reload.
 */
package com.daltabex.application.daltabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.daltabex.application.R;
import com.daltabex.application.adapter.TellerAdapter;
import com.daltabex.application.model.TellerFeed;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teller picker for one fortune type (extra "ftype", e.g. the live types "25", "26", "27" or "1").
 * Lists the tellers like WarlocksPage, filtered by that type. Every row carries the type, so
 * TellerAdapter's click starts the prepare/live flow for the tapped teller. An empty type lists
 * all tellers, and a tap then opens the teller's profile.
 */
public class TellerListActivity extends AppCompatActivity {
    private static final String TAG = TellerListActivity.class.getSimpleName();
    private final Context context = this;
    /**
     * Row maps shared with TellerAdapter: each holds loading_type "feed", the TellerFeed and, when
     * a type is set, ftype.
     */
    private final List<Map<String, Object>> mList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TellerAdapter mAdapter;
    private EditText etSearch;
    private SwipeRefreshLayout swipeContainer;
    private Prefs prefManager;
    private TextView tvCredit;
    /**
     * Never null after onCreate; "" means no type filter and no fortune flow.
     */
    private String ftype = "";
    /**
     * Order key sent with each request; "" for the first spinner choice.
     */
    private String siralama = "";
    /**
     * True while a debounce countdown runs, so further keystrokes do not start a second timer.
     */
    private Boolean isTimerCounting = false;
    private static final int PAGE_SIZE = 50;
    /**
     * Bumped by reload; a response whose captured generation differs belongs to an older list and
     * is dropped.
     */
    private int requestGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teller_list);
        prefManager = new Prefs(context);
        String extra = getIntent().getStringExtra("ftype");
        // A missing extra becomes "" so the equals checks below never see null.
        ftype = extra == null ? "" : extra;
        initToolbar();

        etSearch = (EditText) findViewById(R.id.etTellerSearch);
        MaterialSpinner spinner = (MaterialSpinner) findViewById(R.id.spTellerOrder);
        spinner.setItems(getString(R.string.by_online_status),
                getString(R.string.by_status),
                getString(R.string.by_follower_count),
                getString(R.string.by_rating));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Same orders as WarlocksPage; each choice restarts paging from the top.
                if (position == 0) siralama = "";
                else if (position == 1) siralama = "vip";
                else if (position == 2) siralama = "hayran_sayisi";
                else if (position == 3) siralama = "yuzdelik";
                reload();
            }
        });

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeTellers);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                startRequestTimer();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rvTellers);
        mAdapter = new TellerAdapter(mList);
        // Posted to the RecyclerView's queue, so loadData runs on a later pass instead of inside
        // the adapter's callback.
        mAdapter.setLoadMoreListener(() -> recyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }));
        // Used only for rows without a type (ftype ""): the teller's profile.
        mAdapter.setOnTellerClickListener(warlockId -> {
            Intent intent = new Intent(getApplicationContext(), WarlockProfileActivity.class);
            intent.putExtra("warlockId", warlockId);
            startActivity(intent);
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
        loadData();
    }

    private void reload() {
        // Incrementing first makes any request still in flight stale, so its rows cannot land in
        // the cleared list: a reply for generation 2 arriving after the bump to 3 is ignored.
        requestGeneration++;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        // Load-more stays off until a full page arrives.
        mAdapter.setMoreDataAvailable(false);
        final int generation = requestGeneration;
        // The offset is the number of rows already loaded, so after two full pages it is 100. An
        // empty type is sent as null.
        WebServices.getTellerListYeni(etSearch.getText().toString(), ftype.equals("") ? null : ftype,
                mList.size(), PAGE_SIZE, siralama, false, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // A stale response from before a reload is dropped without touching the list or
                // the refresh spinner.
                if (generation != requestGeneration) return;
                swipeContainer.setRefreshing(false);
                if (baseResponse.getStatus() == 0) {
                    JSONObject jsonObject = baseResponse.getDataJson();
                    try {
                        JSONArray array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            TellerFeed feed = new TellerFeed(array.getJSONObject(i));
                            Map<String, Object> map = new HashMap<>();
                            map.put("loading_type", "feed");
                            map.put("feed", feed);
                            // With the type in the row, TellerAdapter opens the fortune flow.
                            if (!ftype.equals("")) map.put("ftype", ftype);
                            mList.add(map);
                        }
                        mAdapter.notifyDataChanged();
                        // Both values are compared as strings: a limit of 50 with a result_count
                        // of 50 allows another page, while 37 marks the end.
                        if (jsonObject.getString("limit").equals(jsonObject.getString("result_count"))) {
                            mAdapter.setMoreDataAvailable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mAdapter.notifyDataChanged();
                    }
                } else {
                    // On a non-zero status no rows are added, load-more stays off, and the
                    // server's message is shown.
                    mAdapter.notifyDataChanged();
                    Utils.errorToast(context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // Same stale check; a current failure only stops the refresh spinner and logs,
                // leaving load-more off.
                if (generation != requestGeneration) return;
                swipeContainer.setRefreshing(false);
                Log.e(TAG, "getTellerListYeni failed");
            }
        });
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BuyCreditPage.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the stored credit each time the screen returns, without asking the server.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** Debounces the search as WarlocksPage does: 2 s after typing, 3+ characters or none. */
    private void startRequestTimer() {
        // Only the first keystroke of a burst starts the 2-second countdown; the search uses
        // whatever the text is when it ends.
        if (!isTimerCounting) {
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Lengths 1 and 2 are skipped, so typing "ab" loads nothing, while an empty
                    // box reloads without a search term.
                    if (etSearch.length() > 2 || etSearch.length() == 0) {
                        reload();
                    }
                    isTimerCounting = false;
                }
            }.start();
        }
        // Set on every keystroke, even while a countdown already runs; only onFinish clears it.
        isTimerCounting = true;
    }
}
