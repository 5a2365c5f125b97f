/*
 * Shows the signed-in user's fortune requests in a one-column RecyclerView with pull-to-refresh
 * and a search box. onCreate checks the saved session key, copies the session data into Globals
 * and wires the views; without a key it logs out and returns to Splash. Pull-to-refresh, a
 * submitted search and an emptied search box each empty ch_list2 and call listeyiyenile, which
 * starts the spinner and calls getFortunes. The getFortunes callback turns each JSON row into a
 * Child, skips rows whose trc id is already listed and notifies the adapter. ch_list2 is the same
 * list FortunesAdapter reads, so it is changed in place and the adapter is told after each batch.
 */
package com.daltabex.application.daltabex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;
import com.daltabex.application.R;
import com.daltabex.application.adapter.FortunesAdapter;
import com.daltabex.application.model.Child;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;
import com.daltabex.application.util.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FortunesActivity extends Activity {
    final Context context = this;
    ProgressDialog PD;
    Prefs prefManager;
    /**
     * limit and offset are read only by the retry button in the connection-error dialog; offset is
     * overwritten with the server's "offset" value after each successful parse, while
     * listeyiyenile and onResume pass their own fixed numbers.
     */
    int limit = 100, offset = 0;
    /**
     * Set true when a request starts and false when a success response arrives or when the
     * missing-session path returns early.
     */
    boolean isLoading = false;
    /**
     * Backing list handed to FortunesAdapter; rows are appended in place, so callers clear it
     * first when they want a fresh list rather than a merge.
     */
    ArrayList<Child> ch_list2 = new ArrayList<>();
    /**
     * True from onCreate until the first onPause; onResume uses it to skip the reload on the first
     * start and refetch on every later return.
     */
    boolean durum;
    private RecyclerView rvFortunes;
    private FortunesAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    private SearchView search;
    /**
     * Search term sent with every request; set by a submitted query and reset to empty by
     * pull-to-refresh or an emptied search box.
     */
    String aranan_kelime = "";
    int sayac=0;
    EditText carinacakkelime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortunes);
        durum=true;

        prefManager = new Prefs(this);
        // Both a null and an empty key count as signed out and take the else branch.
        if (prefManager.getSessionKey() != null && !prefManager.getSessionKey().equals("")) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            Globals.getInstance().setSessionKey(prefManager.getSessionKey());
            Globals.getInstance().setUserName(prefManager.getUserName());
            Globals.getInstance().setUserId(prefManager.getUserId());

            swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

            adapter = new FortunesAdapter(context, ch_list2);
            rvFortunes = (RecyclerView) findViewById(R.id.rvFortunes);
            // A GridLayoutManager with span count 1 lays items out as a single column, matching
            // the span count 1 passed to the spacing decoration.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);

            rvFortunes.setHasFixedSize(true);
            rvFortunes.setLayoutManager(mLayoutManager);
            rvFortunes.addItemDecoration(new GridSpacingItemDecoration(1, 5, true));
            Log.e("GeneralWallFragment","#REACHED 4");

            rvFortunes.setItemAnimator(new DefaultItemAnimator());
            rvFortunes.setAdapter(adapter);

            search = (SearchView) findViewById(R.id.search);
            // search_src_text is the EditText inside the SearchView; holding it lets its color be
            // set to white and lets pull-to-refresh clear the visible text.
            carinacakkelime = (EditText) search.findViewById(R.id.search_src_text);
            carinacakkelime.setTextColor(getResources().getColor(R.color.white));



            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing both the box and the term before reloading makes the refresh fetch
                    // without a filter.
                    carinacakkelime.setText("");
                    aranan_kelime="";
                    ch_list2.clear();
                    listeyiyenile();
                }
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_red_dark,
                    android.R.color.holo_red_dark,
                    android.R.color.holo_red_dark,
                    android.R.color.holo_red_dark);

            // Initial load, with an empty search term.
            listeyiyenile();

            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String kelime) {
                    // The list is cleared before the term changes so results for the new query
                    // replace the old rows instead of merging with them.
                    ch_list2.clear();
                    aranan_kelime=kelime;
                    listeyiyenile();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone starts no request; only when the box becomes empty is the full
                    // list reloaded, so a search runs on submit only.
                    if(newText.length()==0) {
                        ch_list2.clear();
                        aranan_kelime="";
                        listeyiyenile();
                    }
                    return true;
                }
            });
        } else {
            // No saved session: log out and go to Splash; CLEAR_TOP closes activities above Splash
            // if it is already in the task, and finish removes this screen.
            Prefs.logOut();
            Intent i = new Intent(getApplicationContext(), Splash.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Reloads from offset 0 with limit 100 and the current aranan_kelime; it does not clear
     * ch_list2 itself, so its callers do. The 1 ms delay defers the work to a later message on
     * this thread's looper, and swipeContainer.post runs it through the view's own queue, so
     * setRefreshing(true) is applied once the view is attached.
     */
    public void listeyiyenile(){
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(true);
                        getFortunes(0, 100,"");
                    }
                });
            } }, 1);
    }

    /**
     * Builds a new ProgressDialog each call, checks the session again, then asks WebServices for
     * one page filtered by aranan_kelime; the rows are merged into ch_list2 in the callback.
     */
    private void getFortunes(int offset, int limit, String tip) {
        PD = new ProgressDialog(this);
        PD.setMessage(getResources().getString(R.string.please_wait));
        PD.setCancelable(false);

        isLoading = true;
        // The session is checked here as well because this method is also reached from onResume
        // and the retry button, not only after the onCreate check.
        if (prefManager.getSessionKey() == null || prefManager.getSessionKey().equals("")) {
            isLoading = false;
            Prefs.logOut();
            Intent i = new Intent(getApplicationContext(), Splash.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }

        WebServices.getFortunes(offset, limit, "",aranan_kelime, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                isLoading = false;
                // Status 0 is parsed as data, 41 logs the user out and Const.INT_NULL offers a
                // retry dialog; any other value falls through all three branches.
                if (baseResponse.getStatus() == 0) {
                    Log.e("GeneralWallFragment", "#REACHED 8");
                    try {
                        JSONArray jsonarray = baseResponse.getDataJson().getJSONArray(
                                "result");
                        // Kept for the retry button only.
                        FortunesActivity.this.offset = baseResponse.getDataJson().getInt("offset");

                        // Example: with rows A and B listed and a response of B and C, B's trc id
                        // matches and is skipped, so only C is appended, giving A, B, C.
                        for (int i = 0; i < jsonarray.length(); i++) {


                            Boolean kontrol = true;
                            JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                            // skip entries already in the list
                            for(int j=0; j<ch_list2.size();j++){
                                if(ch_list2.get(j).gettrcid().equals(jsonobject.getString("fals_trcid"))){
                                    kontrol = false;
                                }
                            }

                            if(kontrol){
                                Child cap = new Child();
                                String ucret = jsonobject.getString("fals_buy");
                                String id = jsonobject.getString("fals_fid");
                                // A missing field throws JSONException, which ends the loop. Rows
                                // added before it stay in the list, and the catch below still
                                // notifies the adapter and stops the refresh spinner.
                                JSONObject falci_avatar = jsonobject.getJSONObject("falci_avatar");
                                String avatar_resim = falci_avatar.getString("buyuk");

                                String durumu = jsonobject.getString("fals_status_text");
                                String tipp = jsonobject.getString("fals_ftype");

                                String tarih = jsonobject.getString("fals_dtm_pretty_date");
                                // The question gets a localized label prefix before it is stored.
                                String soru = getString(R.string.fortune_question) +": "+ jsonobject.getString("fals_mesaji");
                                String yorum = jsonobject.getString("yorum");
                                String tip = jsonobject.getString("fals_ftype_text");

                                String ses = jsonobject.getString("fals_voice");
                                String sesturu = jsonobject.getString("fals_trctur");

                                String trc_id = jsonobject.getString("fals_trcid");
                                String falci_adi = jsonobject.getString("falci_username");
                                String durumuu = jsonobject.getString("fals_status");
                                String kacincisiradabekleyor = jsonobject.getString("falcida_kacinci_sirada_bekliyor");
                                String fals_byorumlasin = jsonobject.getString("fals_byorumlasin");
                                String falcidanmesajsayisi = jsonobject.getString("fal_oncesi_okunmamis_mesaj_sayisi");
                                String mesajsayisi = jsonobject.getString("fal_oncesi_mesaj_sayisi");



                                cap.setfalid(id);
                                cap.setfalciresim(avatar_resim);
                                cap.setfalciadi(falci_adi);
                                cap.settrcid(trc_id);
                                cap.setdurum(durumu);
                                cap.settarih(tarih);
                                cap.setucret(ucret);
                                cap.setsoru(soru);
                                cap.setyorum(yorum);
                                cap.settip(tip);
                                cap.settipp(tipp);
                                cap.setvoice(ses);
                                cap.setsestur(sesturu);
                                cap.setdurumuu(durumuu);
                                cap.setkacincisira(kacincisiradabekleyor);
                                cap.setfals_byorumlasin(fals_byorumlasin);
                                // The status is stored twice: as the raw string above and as an
                                // int through Integer.parseInt.
                                cap.setStatus(Integer.parseInt(durumuu));
                                cap.setConditional(jsonobject.getInt("sartli_fal"));
                                // These two setters take each other's values:
                                // setfalcidanmesajsayisi gets fal_oncesi_mesaj_sayisi and
                                // setmesajsayisi gets fal_oncesi_okunmamis_mesaj_sayisi, so
                                // FortunesAdapter, which checks getmesajsayisi() first, shows the
                                // pink icon for unread teller messages and the gray one when all
                                // are read.
                                cap.setfalcidanmesajsayisi(mesajsayisi);
                                cap.setmesajsayisi(falcidanmesajsayisi);

                                ch_list2.add(cap);
                            }
                        }
                        // One notify after the whole batch, not one per row.
                        adapter.notifyDataSetChanged();
                        PD.dismiss();
                        swipeContainer.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        PD.dismiss();
                        swipeContainer.setRefreshing(false);
                    }
                }else if (baseResponse.getStatus() == 41) {
                    PD.dismiss();
                    Toast.makeText(FortunesActivity.this, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                    Prefs.logOut();
                    Intent i = new Intent(FortunesActivity.this, Splash.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }else if (baseResponse.getStatus() ==  Const.INT_NULL) {
                    PD.dismiss();
                    try {
                        new MaterialDialog.Builder(FortunesActivity.this)
                                .title(R.string.error)
                                .content(R.string.internet_connection_error)
                                .positiveText(R.string.retry)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Retry reuses the stored offset and limit rather than the
                                        // 0 and 100 of listeyiyenile, and does not clear ch_list2;
                                        // repeated rows are dropped by the trc id check.
                                        getFortunes(FortunesActivity.this.offset, FortunesActivity.this.limit,"");
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Cancel closes this screen.
                                FortunesActivity.this.finish();
                            }
                        }).show();
                    } catch (Exception e) {
                        // If building or showing the dialog throws, a toast reports the connection
                        // error instead.
                        Utils.errorToast(FortunesActivity.this.context, FortunesActivity.this.getString(R.string.internet_connection_error));
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // A failed request logs the response and signs the user out, the same way as a
                // missing session.
                Log.e("HATA!", baseResponse.getResponseJson().toString());
                Prefs.logOut();
                Intent i = new Intent(FortunesActivity.this, Splash.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Click handler taking the clicked View; only the falbakani view opens FortunesListActivity,
     * and other ids are ignored.
     */
    public void IslemlereBasla(View view) {
        if (view.getId() == R.id.falbakani) {
            falbaktir();
        }
    }

    public void falbaktir(){

        Intent gec = new Intent(FortunesActivity.this, FortunesListActivity.class);
        startActivity(gec);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Marks that the screen has left the foreground, so the next onResume reloads.
        durum=false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Skipped on the first resume after onCreate, which has already started a load.
        if(durum==false){
            // Fetches only 10 rows from offset 0 without clearing ch_list2; rows already shown are
            // skipped by trc id and new ones are appended at the end.
            getFortunes(0,10,"");
        }

    }

    /**
     * Adds spacing around grid items and splits it across columns so every gap between items comes
     * out the same width.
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
            int position = parent.getChildAdapterPosition(view); // item position
            // Column of this item within a row of spanCount items.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Edge mode example, spanCount 3, spacing 6: column 0 gets left 6 right 2, column
                // 1 left 4 right 4, column 2 left 2 right 6, so each gap between items totals 6
                // and both outer edges are 6. Here, with span 1 and spacing 5, every item gets 5
                // on the left and the right.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only items in the first row get top space; every item gets bottom space, so the
                // gap between rows is spacing once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0 and inner gaps still sum to spacing; with
                // spanCount 3 and spacing 6 the lefts are 0, 2, 4 and the rights 4, 2, 0.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get top space, so the first row touches the top edge.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
