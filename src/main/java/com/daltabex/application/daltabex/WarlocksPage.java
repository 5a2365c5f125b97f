/*
 * Shows a searchable, sortable list of tellers that loads in pages from
 * WebServices.getTellerListYeni, and opens a teller's profile when a row is tapped. Choosing a
 * sort, pulling to refresh and a debounced search edit each clear mList and call loadData, while
 * the adapter's load-more callback calls loadData without clearing, so the new page is appended.
 * loadData uses the adapter's item count as the offset, tags each call with requestSeq so late
 * replies are dropped, and turns load-more back on only after a full page arrives.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarlocksPage extends AppCompatActivity {
    private RecyclerView recyclerView;
    private static final String TAG = WarlocksPage.class.getSimpleName();
    private EditText eTextSearchWarlock;
    private ProgressDialog pDialog;
    private final Context context = this;
    /**
     * Shared with TellerAdapter, which is built over this same list, so rows are added or cleared
     * here in place and the adapter is then notified.
     */
    private final List<Map<String, Object>> mList = new ArrayList<>();
    private TellerAdapter mAdapter;
    private final NumberFormat formatter = new DecimalFormat("#0.0");
    private Prefs prefManager;
    private TextView tvCredit;
    private SwipeRefreshLayout swipeContainer;
    private MaterialSpinner spinner;
    boolean isLoading = false;
    /**
     * Keeps only one search countdown running at a time, as handled in startRequestTimer.
     */
    private Boolean isTimerCounting = false;
    /**
     * Sort key sent to the service: empty for the first spinner entry, otherwise the key chosen in
     * onItemSelected.
     */
    private String siralama="";
    /**
     * Counts loadData calls; each reply compares its own number with this value to detect that a
     * newer request has replaced it.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warlocks);

        prefManager = new Prefs (context);
        Log.e("CurrentItem", "WarlocksPage");
        initToolbar();

        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.mAdapter = new TellerAdapter(mList);

        eTextSearchWarlock = findViewById(R.id.falciara);
        spinner = (MaterialSpinner) findViewById(R.id.spinner);
        spinner.setItems(getString(R.string.by_online_status),
                getString(R.string.by_status),
                getString(R.string.by_follower_count),
                getString(R.string.by_rating));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Positions follow the order of setItems above: 0 sends an empty key, 1 "vip", 2
                // "hayran_sayisi", 3 "yuzdelik". Clearing first makes the new query start from
                // offset 0.
                if(position==0){
                    siralama="";
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    loadData();
                }else if(position==1){
                    siralama="vip";
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    loadData();
                }else if(position==2){
                    siralama="hayran_sayisi";
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    loadData();
                }else if(position==3){
                    siralama="yuzdelik";
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    loadData();
                }
            }
        });


        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                // Clearing before loading resets the offset to 0, so a refresh refetches the first
                // page instead of appending.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.purple,
                R.color.purple,
                R.color.purple,
                R.color.purple);

        eTextSearchWarlock.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears only while there is text; the touch listener below treats
                // a tap on that area as a request to clear.
                if (eTextSearchWarlock.length() > 0) {
                    eTextSearchWarlock.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.aramasil, 0);
                } else {
                    eTextSearchWarlock.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);
                }
                // Each keystroke calls this, but the timer ignores calls while a countdown is
                // already running.
                startRequestTimer();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });

        // Tapping the clear icon on the right side empties the search field
        eTextSearchWarlock.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release at or right of the right edge minus the total right padding, which
                // includes the drawable, counts as a tap on the icon. Clearing the text fires
                // onTextChanged again, which hides the icon and starts a reload timer.
                if(event.getRawX() >= (eTextSearchWarlock.getRight() -
                        eTextSearchWarlock.getTotalPaddingRight())) {
                    eTextSearchWarlock.setText("");
                }
            }
            // Returning false lets the EditText still handle the touch normally, for example
            // moving the cursor.
            return false;
        });
        // The adapter is built again here; the spinner and refresh listeners read the mAdapter
        // field when they fire, so they use this instance.
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.mAdapter = new TellerAdapter(mList);
        // Posting to the RecyclerView queue runs loadData and its notify calls after the adapter
        // callback that asked for more has returned.
        this.mAdapter.setLoadMoreListener(() -> recyclerView.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run: LOAD MORE");
                loadData();
            }
        }));
        this.mAdapter.setOnTellerClickListener(warlockId -> {
            Intent intent = new Intent(getApplicationContext(), WarlockProfileActivity.class);
            intent.putExtra("warlockId", warlockId);
            startActivity(intent);
        });
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.recyclerView.setAdapter(mAdapter);
        loadData();
    }
    private void loadData() {
        // Load-more stays off while a request is in flight, so the same page cannot be requested
        // twice. A success response may switch it back on.
        mAdapter.setMoreDataAvailable(false);
        mAdapter.notifyDataSetChanged();
        // For example, a refresh (seq 1) followed quickly by a sort change (seq 2): if reply 1
        // arrives last, 1 != 2 and it is discarded.
        final int seq = ++requestSeq;
        // The offset is the adapter's item count, so it depends on the list having
        // been cleared before a fresh query. Pages are requested 50 at a time in the chosen sort
        // order.
        WebServices.getTellerListYeni(eTextSearchWarlock.getText().toString(),null, mAdapter.getItemCount(),50,siralama,false, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Replies to requests superseded by a newer loadData call are ignored.
                if (seq != requestSeq) {
                    return;
                }
                // The refresh indicator is stopped for any current reply, including one with an
                // error status.
                swipeContainer.setRefreshing(false);

                // Status 0 is handled as success; any other status only shows the server's
                // message, and load-more stays off.
                if (baseResponse.getStatus() == 0) {
                    JSONObject jsonObject = baseResponse.getDataJson();
                    try {
                        JSONArray array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            TellerFeed feed = new TellerFeed(o);
                            final Map<String, Object> map = new HashMap<>();
                            // Each row is a map whose "loading_type" is "feed" and whose "feed"
                            // entry holds the parsed TellerFeed.
                            map.put("loading_type", "feed");
                            map.put("feed", feed);
                            mList.add(map);
                        }
                        mAdapter.notifyDataChanged();
                        // A full page means there may be more results to load
                         if (jsonObject.getString("limit").equals(jsonObject.getString("result_count"))) {
                            mAdapter.setMoreDataAvailable(true);

                          }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "onSuccess: " + jsonObject);
                    Log.e(TAG, "BaseResponse: " + baseResponse.getStatus());
                } else {
                    Utils.errorToast(context, baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // Only the indicator is reset; because load-more was turned off before the
                // request, no further page loads until a refresh, sort change or search.
                swipeContainer.setRefreshing(false);
            }
        });
    }

    public void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so the support action bar exists for these calls.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvCredit = toolbar.findViewById(R.id.tvCredit);
        ImageView ivWarlocks = toolbar.findViewById(R.id.ivWarlocks);
        Button btnNewFortuneToolbar = toolbar.findViewById(R.id.btnNewFortuneToolbar);
        // The credit is read from Prefs only here, when the activity is created; nothing shown
        // updates it afterwards.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent (WarlocksPage.this, BuyCreditPage.class);
                startActivity(i);
            }
        });
        ivWarlocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The warlocks icon closes this screen.
                finish();
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }
    // Debounces search input: reloads the list 2 seconds after typing starts
    private void startRequestTimer() {
        // The first keystroke starts a 2-second countdown, and keystrokes during it do not restart
        // it. At the end, lengths 1 and 2 are skipped: typing "ab" then "abc" within the window
        // reloads once for "abc", but "a" alone reloads nothing. An empty field reloads the
        // unfiltered list.
        if (!isTimerCounting) {
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (eTextSearchWarlock.length() > 2) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        loadData();
                    }
                    if (eTextSearchWarlock.length() == 0) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        loadData();
                    }
                    // Clearing the flag lets the next keystroke start a new countdown.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog if one is held and drops the reference to it.
        hidePDialog();
    }
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
    /**
     * Finishes the activity only when the view passed in has id gerigit; any other view is
     * ignored.
     */
    public void GeriGit(View view ){
        if(view.getId()==R.id.gerigit)
            finish();

    }
}
