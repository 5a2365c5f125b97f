/*
 * Shows the signed-in user's block list and lets an entry be removed from it. onCreate binds the
 * views, builds the adapter over the shared list field, then calls getBlackList, which appends
 * each parsed server entry to list and notifies the adapter. onClickCalled with the "clickBlock"
 * tag runs cancelBlock; on success that empties list and schedules a fresh load through
 * listeyiyenile. Loading requires a non-empty session key; when it is missing, or the server
 * answers status 41, the user is logged out and sent to Splash.
 */
package com.daltabex.application.daltabex.NecessaryThings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import com.daltabex.application.adapter.BlacklistAdapter;
import com.daltabex.application.model.Blacklist;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.Splash;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;
import com.daltabex.application.util.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistActivity extends AppCompatActivity {
    private static final String TAG = "BlacklistActivity";
    /**
     * The activity itself, kept as a field so anonymous callbacks can reach it, since inside them
     * "this" is the callback object.
     */
    final Context context = this;
    private RecyclerView rvFortunes;
    private BlacklistAdapter adapter;
    private TextView tvCredit;
    Prefs prefManager;
    private ProgressBar pb;
    /**
     * Page size sent with every block-list load, both the first one and each reload.
     */
    int limit = 100;
    /**
     * Only read by onCreate and the retry dialog, and nothing in this class changes it, so both
     * ask for the first page.
     */
    int offset = 0;
    /**
     * Set true when a load starts and false when a success callback arrives or the session check
     * fails.
     */
    boolean isLoading = false;
    /**
     * Rows shown by the adapter; loads only append to it, so it must be emptied before a reload or
     * entries would repeat.
     */
    ArrayList<Blacklist> list = new ArrayList<>();
    private TextView tvEmptyBlacklist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        initToolbar();
        prefManager = new Prefs(this);
        pb = (ProgressBar) findViewById(R.id.pb);
        tvCredit = (TextView) findViewById(R.id.tvCredit);
        tvEmptyBlacklist = (TextView) findViewById(R.id.tvEmptyBlacklist);
        // The credit comes from stored preferences as they are; this screen does not refresh it
        // from the server.
        tvCredit.setText(prefManager.getCredit());
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BlacklistActivity.this, BuyCreditPage.class));
            }
        });
        // The adapter is built once over list; later changes mutate list and call
        // notifyDataSetChanged instead of making a new adapter.
        adapter = new BlacklistAdapter(context, list);
        rvFortunes = (RecyclerView) findViewById(R.id.rvFortunes);
        rvFortunes.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvFortunes.setLayoutManager(mLayoutManager);
        // Tells RecyclerView that its own size does not depend on adapter contents, so row changes
        // skip a full relayout.
        rvFortunes.setHasFixedSize(true);
        rvFortunes.setAdapter(adapter);
        getBlackList(offset, limit);
    }

    public void onClickCalled(String where, String tag1) {
        // Only "clickBlock" is acted on; any other where value does nothing. tag1 is passed
        // through unchanged as the flag.
        if (where.equals("clickBlock"))
            cancelBlock(tag1);
    }

    /**
     * Sends flag to WebServices.blacklist and shows the spinner until the reply; only status 0
     * changes the list, any other status just shows the server message.
     */
    public void cancelBlock(String flag){
        pb.setVisibility(View.VISIBLE);
        WebServices.blacklist(flag, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse responseData) {
                if (responseData.getStatus() == 0) {
                    Utils.successToast(context, responseData.getMessage());
                    // Rows are dropped and the adapter told at once, so the old entries vanish
                    // before the delayed reload refills list.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    // The reload asks for offset 0 and the same limit used on first load.
                    listeyiyenile();
                    pb.setVisibility(View.GONE);
                } else {
                    Utils.errorToast(context, responseData.getMessage());
                }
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
     * Runs one load; the parameters are sent to the server, while retry from the dialog uses the
     * fields instead.
     */
    private void getBlackList(int offset, int limit) {
        pb.setVisibility(View.VISIBLE);
        isLoading = true;
        // A null or empty session key skips the network call entirely and goes to the logout
        // branch below.
        if (prefManager.getSessionKey() != null && !prefManager.getSessionKey().equals("")) {
            WebServices.getBlackList(offset, limit, new WebServices.ResponseHandler() {
                @Override
                public void onSuccess(BaseResponse responseData) {
                    isLoading = false;
                    if (responseData.getStatus() == 0) {
                        Log.e("GeneralWallFragment", "#REACHED 8");
                        try {
                            // Expects a "result" array in the data JSON; a missing key throws
                            // JSONException, the catch only prints it, rows already appended stay
                            // in list and the adapter is not notified.
                            JSONArray array = responseData.getDataJson().getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject fortuneData = (JSONObject) array.get(i);
                                Blacklist temp = new Blacklist();
                                // Avatar URL is imageurl, a slash, then the "buyuk" value, or the
                                // "50x50" value when "buyuk" is JSON null; e.g. imageurl "img" and
                                // 50x50 "a.jpg" give "img/a.jpg".
                                if (fortuneData.getJSONObject("avatar").isNull("buyuk")) {
                                    temp.setAvatar(fortuneData.getJSONObject("avatar").getString("imageurl") + "/" + fortuneData.getJSONObject("avatar").getString("50x50"));
                                } else {
                                    temp.setAvatar(fortuneData.getJSONObject("avatar").getString("imageurl") + "/" + fortuneData.getJSONObject("avatar").getString("buyuk"));
                                }
                                String tellerName = fortuneData.getString("USERNAME");
                                String blockid = fortuneData.getString("falcid");
                                temp.setFalciid(blockid);
                                temp.setName(tellerName);
                                list.add(temp);
                            }
                            // An empty page turns the empty label on; nothing in this class turns
                            // it off again.
                            if (array.length() == 0)
                                tvEmptyBlacklist.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (responseData.getStatus() == 41) {
                        Toast.makeText(BlacklistActivity.this, responseData.getMessage(), Toast.LENGTH_LONG).show();
                        // Status 41 clears the stored login, then Splash is opened with CLEAR_TOP
                        // and this screen is closed.
                        Prefs.logOut();
                        Intent loginIntent = new Intent(BlacklistActivity.this, Splash.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(loginIntent);
                        finish();
                    } else if (responseData.getStatus() == Const.INT_NULL) {
                        try {
                            // Showing a dialog can throw once the activity's window is no longer
                            // valid, so the catch falls back to a toast.
                            new MaterialDialog.Builder(BlacklistActivity.this).title(R.string.error).content(R.string.internet_connection_error)
                                    .positiveText(R.string.retry).positiveColorRes(R.color.red).negativeColorRes(R.color.black).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    // Qualified with the activity because the method parameters
                                    // named offset and limit would otherwise be captured instead
                                    // of the fields.
                                    getBlackList(BlacklistActivity.this.offset, BlacklistActivity.this.limit);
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
                    // Runs for every status, including ones with no branch above.
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(BaseResponse responseData) {
                    pb.setVisibility(View.GONE);
                    Utils.errorToast(context, getString(R.string.internet_connection_error));
                }
            });
        } else {
            // Reset here because no callback will arrive to clear it.
            isLoading = false;
            Prefs.logOut();
            Intent intent = new Intent(getApplicationContext(), Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Posts the reload to the current thread's Handler with a 1 ms delay, so it runs after
     * cancelBlock's callback returns; that callback hides the spinner first and getBlackList then
     * shows it again.
     */
    public void listeyiyenile() {
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            public void run() {
                getBlackList(0, limit);
            }
        }, 1L);
    }

    /**
     * Must run after setContentView, since it looks up the toolbar in the inflated layout; it
     * enables the up arrow and hides the title.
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
        onBackPressed();
        return true;
    }

}
