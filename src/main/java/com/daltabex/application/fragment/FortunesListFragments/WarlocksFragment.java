/*
 * Shows a searchable, sortable list of Warlock entries fetched from WebServices.getTellerList,
 * with swipe-to-refresh and a tap that opens WarlockProfileActivity. Every reload trigger (spinner
 * choice, swipe, debounced search, first creation) clears tellerList and notifies the adapter
 * before calling getTellers. getTellers passes adapter.getCount() as the offset, so clearing first
 * makes the request start at 0. tellerList, the adapter, siralama and the search text are shared
 * by all of these paths. requestSeq ensures that only the newest request's success reply fills the
 * list.
 */
package com.daltabex.application.fragment.FortunesListFragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.daltabex.application.R;
import com.daltabex.application.adapter.CustomListAdapter;
import com.daltabex.application.model.Warlock;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.WarlockProfileActivity;
import com.daltabex.application.util.AppController;
import com.daltabex.application.util.Utils;
import com.daltabex.application.util.Const;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class WarlocksFragment extends Fragment {

    private ListView listView;
    private EditText eTextSearchWarlock;
    private MaterialSpinner spinner;
    private ProgressDialog pDialog;
    private CustomListAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The adapter keeps this list reference, so once it is built in onActivityCreated the list
     * must be changed in place (clear/add), never reassigned.
     */
    private List<Warlock> tellerList = new ArrayList<Warlock>();

    /**
     * Lets the list and adapter survive view recreation: only the first onActivityCreated builds
     * them and fetches, and later calls just reattach the same adapter.
     */
    private boolean isFirst = true;
    boolean isLoading = false;
    /**
     * Incremented by every getTellers call; a success reply is applied only if its captured value
     * still equals this field.
     */
    private int requestSeq = 0;

    /**
     * Rounds to one decimal place with at least one integer digit, for both the rating and the raw
     * yuzdelik text.
     */
    private final NumberFormat formatter = new DecimalFormat("#0.0");
    /**
     * True while a search countdown is running, so further keystrokes do not start another timer.
     */
    private Boolean isTimerCounting = false;
    /**
     * Sort key sent with each request; the first spinner item maps to the empty string.
     */
    private String siralama = "";

    public WarlocksFragment() {
        // Required empty public constructor
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_warlocks, container, false);
        Log.e("CurrentItem", "WarlocksFragment");


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView =  getView().findViewById(R.id.lvWarlocks);
        eTextSearchWarlock =  getView().findViewById(R.id.falciara);
        spinner = getView().findViewById(R.id.spinner);


        // The item order must match the position checks in the listener below: 0→"", 1→"yuzdelik",
        // 2→"hayran_sayisi", 3→"vip".
        spinner.setItems("Çevrim", "Başarı", "Hayran","Statü");

        // Each branch sets siralama before clearing, so the following getTellers sends the new key
        // with offset 0.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                if (position == 0){
                    siralama = "";
                    tellerList.clear();
                    adapter.notifyDataSetChanged();
                    getTellers();
                }
                else if (position == 1){
                    siralama = "yuzdelik";
                    tellerList.clear();
                    adapter.notifyDataSetChanged();
                    getTellers();
                }
                else if (position == 2){
                    siralama = "hayran_sayisi";
                    tellerList.clear();
                    adapter.notifyDataSetChanged();
                    getTellers();

                }
                else if (position == 3){
                    siralama = "vip";
                    tellerList.clear();
                    adapter.notifyDataSetChanged();
                    getTellers();

                }
            }
        });

        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer);
        // A pull reloads from offset 0 with the current search text and sort key; the spinner is
        // stopped in the getTellers callbacks.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tellerList.clear();
                adapter.notifyDataSetChanged();
                getTellers();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                R.color.purple,
                R.color.purple,
                R.color.purple,
                R.color.purple);

        // The id and status come from the tapped row's TextViews (idsiiii and releaseYear) rather
        // than from tellerList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                ImageView imgView = (ImageView) view.findViewById(R.id.thumbnail);
                TextView idtxt = (TextView) view.findViewById(R.id.idsiiii);
                TextView durum  = (TextView) view.findViewById(R.id.releaseYear);
                String idIn = durum.getText().toString();
                imgView.buildDrawingCache();
                Bitmap image= imgView.getDrawingCache();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 50, stream);
                Intent intent = new Intent(getContext(), WarlockProfileActivity.class);
                intent.putExtra("durum",idIn);
                intent.putExtra("warlockId", idtxt.getText().toString());
                startActivity(intent);

            }
        });

        eTextSearchWarlock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (eTextSearchWarlock.length() > 0){
                    eTextSearchWarlock.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.aramasil, 0);

                }
                else {
                    eTextSearchWarlock.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // Every keystroke calls this, but only the first one in a quiet period starts a
                // countdown.
                startRequestTimer();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eTextSearchWarlock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release at or to the right of the field's right edge minus its total right
                    // padding counts as a tap on the end drawable. Clearing the text fires
                    // onTextChanged, which schedules a reload with an empty query.
                    if (event.getRawX() >= (eTextSearchWarlock.getRight() - eTextSearchWarlock.getTotalPaddingRight())) {
                        // clicked on the clear drawable
                        eTextSearchWarlock.setText("");
                    }
                }
                // Returning false lets the EditText still handle the touch normally (focus,
                // cursor).
                return false;
            }
        });



        // Builds the list and adapter only once, then performs the first fetch with empty search
        // and sort key.
        if (isFirst){
            tellerList = new ArrayList<Warlock>();
            adapter = new CustomListAdapter(getActivity(), tellerList);
            listView.setAdapter(adapter);

            getTellers();
            isFirst = false;
        } else {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            Log.e("Visible", "#REACHED");
        }
    }

    /**
     * Debounces search: the first call starts a 2-second timer, and calls during the countdown do
     * nothing. The fetch therefore uses the text as it stands 2 s after the first keystroke, not
     * after the last one.
     */
    private void startRequestTimer() {
        if (!isTimerCounting) {
            new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Queries of 1 or 2 characters leave the list as it is. Three or more
                    // characters, or an empty field, reload from offset 0.
                    if (eTextSearchWarlock.length() > 2) {
                        tellerList.clear();
                        adapter.notifyDataSetChanged();
                        getTellers();
                    }
                    if (eTextSearchWarlock.length() == 0) {
                        tellerList.clear();
                        adapter.notifyDataSetChanged();
                        getTellers();
                    }
                    // Reset only when the countdown ends, which reopens the window for the next
                    // keystroke to start a timer.
                    isTimerCounting = false;
                }
            }.start();
        }
        // Set on every call, whether or not a timer was just started here.
        isTimerCounting = true;
    }

    private void getTellers() {
        isLoading = true;
        // Capturing the incremented value lets the callback tell whether a newer getTellers call
        // has happened since.
        final int seq = ++requestSeq;
        // Sends the search text, a null second argument, the adapter's current count as offset, a
        // page size of 30, and siralama.
        WebServices.getTellerList(eTextSearchWarlock.getText().toString(), null, adapter.getCount(), 30,siralama, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Replies to requests superseded by a newer getTellers call are ignored.
                if (seq != requestSeq) {
                    return;
                }
                swipeContainer.setRefreshing(false);
                // Status 0 means parse the "result" array, Const.INT_NULL offers a retry dialog,
                // and any other status shows the server message as a toast.
                if (response.getStatus() == 0){
                    try {
                        JSONArray tellers = response.getDataJson().getJSONArray("result");
                        for (int i = 0; i < tellers.length(); i++) {
                            JSONObject teller = tellers.getJSONObject(i);

                            Warlock warlock = new Warlock();
                            warlock.setTitle(teller.getString("adi"));
                            // When avatar "buyuk" is JSON null, the "50x50" path is used instead;
                            // either path is appended to a fixed host prefix.
                            if (teller.getJSONObject("avatar").isNull("buyuk")) {
                                warlock.setThumbnailUrl("https://www.fortune-app.example/" + teller.getJSONObject("avatar").getString("50x50"));
                            }
                            else {
                                warlock.setThumbnailUrl("https://www.fortune-app.example/" + teller.getJSONObject("avatar").getString("buyuk"));
                            }
                            double yuzdelik = teller.getDouble("yuzdelik");
                            // Scales the 0–100 percentage to a 0–5 rating, e.g. yuzdelik 90 → 4.5.
                            // Formatting and then parsing rounds it to one decimal before it is
                            // stored as the string "4.5".
                            double rating = 5*yuzdelik/100;
                            try {
                                warlock.setRating(formatter.parse(formatter.format(rating)).doubleValue() + "");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            warlock.setYear(teller.getString("uos_status_text"));
                            // Stores the raw percentage to one decimal, e.g. 90 → "90.0".
                            warlock.setGenre(formatter.format(yuzdelik));

                            warlock.setfalsayi(teller.getString("baktigi_toplam_fal_sayisi"));
                            warlock.sethayran(teller.getString("hayran_sayisi"));
                            warlock.setid(teller.getString("uos_user_id"));
                            warlock.sethk(teller.getString("ABOUT"));
                            warlock.setQueue(teller.getInt("bekleyen_fal_sayisi"));
                            warlock.setSıralama(siralama);
                            warlock.setIsLimitReached(teller.getString("fal_limitini_doldurdu_mu"));
                            // A missing "falci_statu" key makes getString throw, and the entry
                            // then gets " - " instead.
                            try {
                                warlock.setVIP(teller.getString("falci_statu"));
                            }catch (Exception e){
                                warlock.setVIP(" - ");
                            }
                            tellerList.add(warlock);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (response.getStatus() == Const.INT_NULL){
                    try {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.error)
                                .content(R.string.internet_connection_error)
                                .positiveText(R.string.retry)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The retry runs with the current search, sort key and
                                        // adapter count as offset.
                                        getTellers();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                    }
                                })
                                .show();
                    }
                    catch(Exception e){
                    }
                }else {
                    Utils.errorToast(AppController.getInstance().context, response.getMessage());
                }
                // A stale reply returns early above, so isLoading is left to the newer request.
                isLoading = false;
            }

            @Override
            public void onFailure(BaseResponse response) {
                // There is no sequence check here, so a failure of any request stops the refresh
                // spinner and clears isLoading.
                swipeContainer.setRefreshing(false);
                isLoading = false;
            }
        });

    }
}
