/*
 * Shows the user's stored credit and a list of payment records fetched from the server. onCreate
 * builds the views and hands the shared list to the adapter, then calls getPaymentHistory. That
 * method either sends the request, when a session key exists, or clears the session and returns to
 * Splash. The response callbacks turn each result row into a PaymentHistory, append it to the list
 * and refresh the adapter. Status 41 logs the user out, and Const.INT_NULL offers a retry dialog
 * that calls getPaymentHistory again. The list is only appended to and is never cleared in this
 * class.
 */
package com.daltabex.application.daltabex.NecessaryThings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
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
import com.daltabex.application.adapter.PaymentHistoryAdapter;
import com.daltabex.application.model.PaymentHistory;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;
import com.daltabex.application.util.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentHistoryActivity extends AppCompatActivity {
    private static final String TAG = "BlacklistActivity";
    Prefs prefManager;
    /**
     * Default paging values; onCreate and the retry dialog read these fields, while listeyiyenile
     * passes its own values.
     */
    int limit = 100;
    int offset = 0;
    /**
     * Set true when a request starts, and false when a success response arrives or no session key
     * is found; onFailure leaves it unchanged.
     */
    boolean isLoading = false;
    /**
     * The adapter keeps this same list instance, so rows appended here appear once
     * notifyDataSetChanged is called.
     */
    ArrayList<PaymentHistory> list = new ArrayList<>();
    private RecyclerView rvFortunes;
    private PaymentHistoryAdapter adapter;
    private ProgressBar pb;
    private LinearLayout llHeader;
    private TextView tvCredit;
    private TextView tvEmptyBlacklist;
    final Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        prefManager = new Prefs(this);
        initToolbar();
        pb = (ProgressBar) findViewById(R.id.pb);
        llHeader = (LinearLayout) findViewById(R.id.llHeader);
        tvCredit = (TextView) findViewById(R.id.tvCredit);
        tvEmptyBlacklist = (TextView) findViewById(R.id.tvEmptyBlacklist);
       // The credit comes from preferences once, at creation; the history request does not update
       // it.
       tvCredit.setText(prefManager.getCredit());

        adapter = new PaymentHistoryAdapter(context, list);
        rvFortunes = (RecyclerView) findViewById(R.id.rvFortunes);
        rvFortunes.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvFortunes.setLayoutManager(mLayoutManager);
        // This tells RecyclerView that its own size does not depend on adapter content, which lets
        // it skip full layout passes when rows are added.
        rvFortunes.setHasFixedSize(true);
        rvFortunes.setAdapter(adapter);

         // Runs with the field defaults, offset 0 and limit 100.
         getPaymentHistory(offset,limit);

    }

    /**
     * Shows the progress bar and marks loading before deciding whether a request can be made at
     * all.
     */
    private void getPaymentHistory(int offset, int limit) {
        pb.setVisibility(View.VISIBLE);
        isLoading = true;
        //sessionkey varsa
        if (prefManager.getSessionKey() != null && !prefManager.getSessionKey().equals("")) {
            WebServices.getPaymentHistory(new WebServices.ResponseHandler() {
                @Override
                public void onSuccess(BaseResponse response) {
                    isLoading = false;
                    if (response.getStatus() == 0) {
                        Log.e("GeneralWallFragment", "#REACHED 8");
                        try {
                            // The rows are expected under "result" in the response data; a missing
                            // key throws JSONException, which is caught below, so no rows are
                            // added but the progress bar is still hidden afterwards.
                            JSONArray jsonArray = response.getDataJson().getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray rowSubArray = (JSONArray) jsonArray.get(i);
                                String rowId = rowSubArray.toString();
                                rowId.replaceAll("\"", "");
                                rowId.replaceAll("\\[", "");
                                rowId.split(",");
                                Log.e("PaymentHistory", rowId);
                                PaymentHistory fortune = new PaymentHistory();
                                // Fields fill in index order: 0 credit, 1 type, 2 date, 3 status.
                                // For a row like ["5","card"], credit and type are set, get(2)
                                // throws, and date and status stay unset, yet the partly filled
                                // record is still added.
                                try {
                                    fortune.setCredit((String) rowSubArray.get(0));
                                    fortune.setType((String) rowSubArray.get(1));
                                    fortune.setDate((String) rowSubArray.get(2));
                                    fortune.setStatus((String) rowSubArray.get(3));

                                } catch (Exception e) {

                                }

                                list.add(fortune);
                            }
                            //Eğer liste boşsa
                            if (jsonArray.length() == 0) {
                                tvEmptyBlacklist.setVisibility(View.VISIBLE);
                                llHeader.setVisibility(View.GONE);
                            } else {
                                llHeader.setVisibility(View.VISIBLE);
                            }
                            //Listeyi yeniliyor
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (response.getStatus() == 41) {
                        Toast.makeText(PaymentHistoryActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                        Prefs.logOut();
                        Intent intent = new Intent(PaymentHistoryActivity.this, Splash.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (response.getStatus() == Const.INT_NULL) {
                        try {
                            new MaterialDialog.Builder(PaymentHistoryActivity.this)
                                    .title(R.string.error)
                                    .content(R.string.internet_connection_error)
                                    .positiveText(R.string.retry)
                                    .positiveColorRes(R.color.red)
                                    .negativeColorRes(R.color.black)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // Qualified with PaymentHistoryActivity.this so the
                                            // activity's fields are used rather than the method
                                            // parameters; a retry after listeyiyenile(0, 10)
                                            // therefore sends 0 and 100.
                                            getPaymentHistory(PaymentHistoryActivity.this.offset, PaymentHistoryActivity.this.limit);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            finish();
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                            // If the dialog cannot be built or shown, a toast reports the same
                            // connection error instead.
                            Utils.errorToast(context, getString(R.string.internet_connection_error));
                        }
                    }
                    // Hidden after every success-callback status, including any status not handled
                    // above.
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(BaseResponse response) {
                    // A transport failure only hides the progress bar and shows a toast; the list
                    // is left unchanged.
                    pb.setVisibility(View.GONE);
                    Utils.errorToast(context, getString(R.string.internet_connection_error));
                }
            });

        } else {
            // Without a session there is nothing to load, so stored preferences are cleared and
            // the user is sent back to Splash.
            isLoading = false;
            //sessionkey yoksa her şeyi temizle ve splash a dön
            Prefs.logOut();
            Intent intent = new Intent(getApplicationContext(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Posts a reload with offset 0 and limit 10 through a Handler on the calling thread's looper,
     * after a 1 ms delay; new rows are appended to the current ones.
     */
    public void listeyiyenile() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPaymentHistory(0, 10);
            }
        }, 1);
    }

    public void onClickCalled(String username, String sid) {
    }

    /**
     * Closes the screen only when the clicked view has the gerigit id.
     */
    public void GeriGit(View view) {
        if(view.getId() == R.id.gerigit)
        {
            finish();
        }
    }
    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout and
     * must be installed before getSupportActionBar returns it.
     */
    public void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Log.e(TAG, "#REACHED 3");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Log.e(TAG, "#REACHED 4");
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
///// grid itemlar arasında boşluk bırakmak için yapılmış class
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Both the modulo and the divisions use this value, so it must be nonzero.
         */
        private final int spanCount;
        private final boolean includeEdge;
        private final int spacing;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Items fill rows left to right, so with 3 columns, position 4 falls in column 1.
            int column = position % spanCount; // item column
            if (includeEdge) {
                // The left and right insets are split so that every gap equals spacing. With
                // spanCount 3 and spacing 12, columns 0, 1 and 2 get left/right insets of 12/4,
                // 8/8 and 4/12, giving edges of 12 and gaps of 4+8 = 12.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every item gets bottom spacing, so rows are
                // separated by one spacing each.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom

            } else {
                // With spanCount 3 and spacing 12, columns 0, 1 and 2 get left/right insets of
                // 0/8, 4/4 and 8/0, so the outer edges are 0 and each inner gap is 8+4 = 12.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Top spacing skips the first row, so there is space only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
