/*
 * Lists the entries returned by WebServices.getFortuneHistory and lets one of them be sent by
 * mail. onCreate binds the views and calls getBlackList, which copies each JSON entry's fields
 * one-to-one into a FortuneHistory object, appends it to list, and toggles the header and empty
 * label by result count. onClickCalled with the "clickMail" tag hands an address and an id to
 * sendMail, which only reports the server's message and leaves list untouched. A missing session
 * key or status 41 logs the user out to Splash, and a Const.INT_NULL status offers a retry dialog.
 * GridSpacingItemDecoration is a standalone grid spacing helper with no link to the loading code.
 */
package com.daltabex.application.daltabex.NecessaryThings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.adapter.FortuneHistoryAdapter;
import com.daltabex.application.model.FortuneHistory;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;
import com.daltabex.application.util.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FortuneHistoryActivity extends AppCompatActivity {
    private static final String TAG = "BlacklistActivity";
    final Context context = this;
    private RecyclerView rvFortunes;
    private FortuneHistoryAdapter adapter;
    private TextView tvCredit;
    Prefs prefManager;
    private ProgressBar pb;
    /**
     * Passed into getBlackList, but the history request made there carries no paging values.
     */
    int limit = 100;
    int offset = 0;
    boolean isLoading = false;
    /**
     * Rows shown by the adapter; each load appends, so a second load without clearing would repeat
     * entries.
     */
    ArrayList<FortuneHistory> list = new ArrayList<>();
    /**
     * Shown when the server returns an empty history.
     */
    private TextView tvEmptyBlacklist;
    /**
     * Column header, hidden when the history is empty and shown otherwise.
     */
    private LinearLayout llHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune_history);
        prefManager = new Prefs(this);
        initToolbar();
        pb = (ProgressBar) findViewById(R.id.pb);
        llHeader = (LinearLayout) findViewById(R.id.llHeader);
        tvCredit = (TextView) findViewById(R.id.tvCredit);
        tvEmptyBlacklist = (TextView) findViewById(R.id.tvEmptyBlacklist);
        tvCredit.setText(prefManager.getCredit());
        // Built once over list; loads mutate list and then call notifyDataSetChanged.
        adapter = new FortuneHistoryAdapter(context, list);
        rvFortunes = (RecyclerView) findViewById(R.id.rvFortunes);
        rvFortunes.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvFortunes.setLayoutManager(mLayoutManager);
        rvFortunes.setHasFixedSize(true);
        rvFortunes.setAdapter(adapter);
        getBlackList(offset, limit);
    }

    /**
     * A null or empty session key skips the request and logs the user out instead.
     */
    private void getBlackList(int offset, int limit) {
        pb.setVisibility(View.VISIBLE);
        isLoading = true;
        if (prefManager.getSessionKey() != null && !prefManager.getSessionKey().equals("")) {
            WebServices.getFortuneHistory(new WebServices.ResponseHandler() {
                @Override
                public void onSuccess(BaseResponse responseData) {
                    isLoading = false;
                    if (responseData.getStatus() == 0) {
                        Log.e("GeneralWallFragment", "#REACHED 8");
                        try {
                            // Needs a "result" array; a missing key throws JSONException, caught
                            // below, leaving any rows already appended in list without notifying
                            // the adapter.
                            JSONArray array = responseData.getDataJson().getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject fortuneData = (JSONObject) array.get(i);
                                FortuneHistory temp = new FortuneHistory();
                                // Every field is read with getString, so one absent key in any
                                // entry throws and ends the whole loop; numeric values come back
                                // as text.
                                temp.setFID(fortuneData.getString("FID"));
                                temp.setFTYPE(fortuneData.getString("FTYPE"));
                                temp.setTRCID(fortuneData.getString("TRCID"));
                                temp.setFALCID(fortuneData.getString("FALCID"));
                                temp.setYDATE(fortuneData.getString("YDATE"));
                                temp.setYORUM(fortuneData.getString("YORUM"));
                                temp.setSTATUS(fortuneData.getString("STATUS"));
                                temp.setBUY(fortuneData.getString("BUY"));
                                temp.setDurum(fortuneData.getString("durum"));
                                temp.setFALCI(fortuneData.getString("FALCI"));
                                temp.setTYPE_TEXT(fortuneData.getString("TYPE_TEXT"));
                                temp.setYDATE_PRETTY(fortuneData.getString("YDATE_PRETTY"));
                                temp.setSTATUS_TEXT(fortuneData.getString("STATUS_TEXT"));
                                temp.setFal_ikon(fortuneData.getString("fal_ikon"));
                                list.add(temp);
                            }
                            // Header and empty label are switched together so exactly one of them
                            // explains the list state after a successful load.
                            if (array.length() == 0) {
                                tvEmptyBlacklist.setVisibility(View.VISIBLE);
                                llHeader.setVisibility(View.GONE);
                            } else {
                                llHeader.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (responseData.getStatus() == 41) {
                        // Status 41 clears the stored login, reopens Splash with CLEAR_TOP and
                        // closes this screen.
                        Toast.makeText(FortuneHistoryActivity.this, responseData.getMessage(), Toast.LENGTH_LONG).show();
                        Prefs.logOut();
                        Intent loginIntent = new Intent(FortuneHistoryActivity.this, Splash.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(loginIntent);
                        finish();
                    } else if (responseData.getStatus() == Const.INT_NULL) {
                        try {
                            // Showing a dialog can throw once the activity's window is no longer
                            // valid; the catch falls back to a toast.
                            new MaterialDialog.Builder(FortuneHistoryActivity.this).title(R.string.error).content(R.string.internet_connection_error)
                                    .positiveText(R.string.retry).positiveColorRes(R.color.red).negativeColorRes(R.color.black).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    // Retry reads the fields, qualified because the method
                                    // parameters share their names.
                                    getBlackList(FortuneHistoryActivity.this.offset, FortuneHistoryActivity.this.limit);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    finish();
                                }
                            }).show();
                        } catch (Exception e) {
                            Utils.errorToast(context, getString(R.string.internet_connection_error));
                        }
                    }
                    // Runs after every status, including ones no branch handles.
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(BaseResponse responseData) {
                    pb.setVisibility(View.GONE);
                    Utils.errorToast(context, getString(R.string.internet_connection_error));
                }
            });
        } else {
            // Reset here because this path never gets a callback to clear it.
            isLoading = false;
            Prefs.logOut();
            Intent intent = new Intent(getApplicationContext(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * tag1 is the address and tag2 the entry id; any where value other than "clickMail" is
     * ignored.
     */
    public void onClickCalled(String where, String tag1, String tag2) {
        if (where.equals("clickMail"))
            sendMail(tag1, tag2);
    }

    public void sendMail(String email, String fid) {
        pb.setVisibility(View.VISIBLE);
        // The service takes the id first and the address second, the reverse of sendMail's
        // parameter order.
        WebServices.sendFortuneViaMail(fid, email, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse responseData) {
                if (responseData.getStatus() == 0) {
                    Utils.successToast(context, responseData.getMessage());
                } else {
                    Utils.errorToast(context, responseData.getMessage());
                }
                // The spinner is hidden whichever message was shown; list and adapter are not
                // touched.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseResponse responseData) {
                pb.setVisibility(View.GONE);
                Utils.errorToast(context, context.getString(R.string.internet_connection_error));
            }
        });
    }

    /**
     * Depends on setContentView having run, since it looks the toolbar up in the inflated layout.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Log.e(TAG, "#REACHED 3");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Log.e(TAG, "#REACHED 4");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts as the back button.
        onBackPressed();
        return true;
    }

    /**
     * Gives grid items equal gaps between columns by splitting spacing across each item's left and
     * right offsets; includeEdge also adds the full spacing at the outer edges and above the first
     * row.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Column index assumes each item fills one span and rows fill left to right.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns get left/right 30/10, 20/20 and 10/30,
                // so every inner gap is 10+20 = 30 and both outer edges are 30; integer division
                // rounds down when spacing does not divide evenly.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset in edge mode; every item gets a bottom
                // inset, so rows are spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 30 give left/right 0/20, 10/10 and 20/0,
                // so outer edges are 0 and inner gaps are still 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Here the first row gets no top inset; each later row is pushed down by spacing.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
