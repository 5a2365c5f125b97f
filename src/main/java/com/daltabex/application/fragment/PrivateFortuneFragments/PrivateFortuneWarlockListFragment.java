/*
 * Shows two lists in one layout, with only one visible at a time: a paged list of warlocks and a
 * list of private fortunes found by a search. getPrivateFortuneWarlockList shows the warlock list
 * and appends the next page to warlockList, while GetPrivateFortuneList shows the fortune list and
 * appends search results to fortuneList. Typing in the search field starts a single 2000 ms timer;
 * when it ends, the code searches if there are more than two characters, or clears everything and
 * reloads warlocks from the start if the field is empty. Tapping a warlock opens its fortunes, and
 * tapping a fortune opens it only if the stored credit covers its cost.
 */
package com.daltabex.application.fragment.PrivateFortuneFragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.adapter.PrivateFortuneListAdapter;
import com.daltabex.application.adapter.WarlockAdapter;
import com.daltabex.application.model.PrivateFortune;
import com.daltabex.application.model.Warlock;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.PrivateFortuneActivity;
import com.daltabex.application.daltabex.WarlockPrivateFortunes;
import com.daltabex.application.util.Prefs;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateFortuneWarlockListFragment extends Fragment{
    /**
     * adapter is bound to listView over warlockList, and adapter2 to list2 over fortuneList; the
     * lists are changed in place and their adapter is notified afterwards.
     */
    private WarlockAdapter adapter;
    private PrivateFortuneListAdapter adapter2;
    private ListView listView;
    private ListView list2;
    private EditText searchFortune;
    private List<Warlock> warlockList;
    private List<PrivateFortune> fortuneList;
    /**
     * True from the moment a search timer starts until its onFinish runs, so further keystrokes do
     * not start more timers.
     */
    private Boolean isTimerCounting = false;
    /**
     * The query sent to getPrivateFortunes; it is read from the field only when the timer
     * finishes, not on each keystroke.
     */
    private String search = "";

    public static final String TAG = "PrivateFortuneWarlockListFragment";
    /**
     * Page size passed to both the warlock request and the fortune search request.
     */
    private static final int LIMIT = 20;
    /**
     * The lastItem value that last triggered a warlock page request; it starts at 0, so the empty
     * list's first onScroll (0 + 0 == 0) requests nothing.
     */
    private int preLast;
    private int preLast2;

    /**
     * Source of the user's credit string, which the fortune click handler compares with a
     * fortune's cost.
     */
    private Prefs prefManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.privatefortunewarlocksselect, container, false);

        warlockList = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new WarlockAdapter(getActivity(), warlockList);

        listView.setAdapter(adapter);

        fortuneList = new ArrayList<>();
        list2 = (ListView) view.findViewById(R.id.list2);
        searchFortune = (EditText) view.findViewById(R.id.searchFortune);
        adapter2 = new PrivateFortuneListAdapter(getActivity(), fortuneList);
        list2.setAdapter(adapter2);

        this.prefManager = new Prefs(getContext());

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index just past the last visible row; for example, first 15 and 5 visible in a
                // 20-row list gives 20, which equals the total, so the bottom has been reached.
                final int lastItem = firstVisibleItem + visibleItemCount;
                // onScroll fires many times while the list rests at the bottom, so the preLast
                // check below turns them into one request per new list end.
                if (lastItem == totalItemCount) {
                    // preLast is reset when the list is cleared for a reload, so a list refilled
                    // to the same length can still load further pages.
                    if (preLast != lastItem) {
                        preLast = lastItem;
                        getPrivateFortuneWarlockList();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> AdapterView, View view, int i, long id) {
                // The click position indexes warlockList directly, relying on the adapter showing
                // rows in list order.
                Warlock warlock = warlockList.get(i);
                Intent intent = new Intent(PrivateFortuneWarlockListFragment.this.getActivity(), WarlockPrivateFortunes.class);
                intent.putExtra("warlockID", warlock.getid());
                startActivity(intent);
            }
        });

        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> AdapterView, View view, int i, long id) {
                PrivateFortune fortune = fortuneList.get(i);
                    // Cost and credit are stored as strings and compared as doubles; equal amounts
                    // are allowed, so a cost of "25" with a credit of "25" opens the fortune. A
                    // string that is not a number makes parseDouble throw NumberFormatException.
                    if (Double.parseDouble(fortune.getCost()) <= Double.parseDouble(prefManager.getCredit())) {

                        Intent intent = new Intent(PrivateFortuneWarlockListFragment.this.getActivity(), PrivateFortuneActivity.class);
                        intent.putExtra("fortuneID", fortune.getFortuneID());
                        // The teller id is sent under the key "falci_id", next to the fortune id.
                        intent.putExtra("falci_id", fortune.getTellerID());
                        startActivity(intent);

                    }else{
                        // If credit is short, a toast appears and then a dialog whose positive
                        // button opens BuyCreditPage; the negative button only closes the dialog.
                        Toasty.error(getContext(), getString(R.string.not_enough_credit), Toast.LENGTH_SHORT,true).show();
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.error)
                                .content(R.string.do_you_want_to_go_to_credit_page)
                                .positiveText(R.string.yes)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.black)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent intent = new Intent(getContext(), BuyCreditPage.class);
                                        startActivity(intent);
                                    }
                                }).show();
                    }
            }
        });

        searchFortune.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The right-side drawable acts as a clear button, shown only while the field has
                // text; the touch listener below depends on it.
                if(searchFortune.length() > 0){
                    searchFortune.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.aramasil, 0);
                }else{
                    searchFortune.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
                }
                // Because a new timer starts only when none is pending, a burst of typing produces
                // one request about 2 seconds after the first keystroke, using whatever text is in
                // the field at that time.
                startRequestTimer();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchFortune.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release inside the field's right padding area, which holds the drawable,
                    // counts as a tap on the clear icon.
                    if (event.getRawX() >= (searchFortune.getRight() - searchFortune.getTotalPaddingRight())) {
                        // Clearing the text fires onTextChanged, which hides the icon and starts
                        // the timer that reloads the warlock list.
                        searchFortune.setText("");

                    }
                }
                // Returning false lets the EditText still handle the touch itself, such as focus
                // and cursor placement.
                return false;
            }
        });

        // Loads the first page; the offset is 0 because the adapter is still empty.
        getPrivateFortuneWarlockList();

        return view;
    }

    /**
     * The offset is adapter.getCount(), the number of warlocks already loaded; after two full
     * pages of 20 the next request asks for offset 40, and the results are appended.
     */
    private void getPrivateFortuneWarlockList() {
        // Switching to the warlock view drops any earlier search results; list2 is hidden at the
        // same time.
        fortuneList.clear();
        list2.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        WebServices.getPrivateFortuneWarlockList(adapter.getCount(), LIMIT, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                Log.e("PrivateFortuneWarlock", response.getResponseJson().toString());
                try {
                    // Reads data.result as an array. A JSONException on one element stops the
                    // loop: warlocks added before it stay in warlockList, but notifyDataSetChanged
                    // is skipped.
                    JSONArray jsonArray = response.getDataJson().getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Warlock warlock = new Warlock();
                        warlock.setid(obj.getString("falci_ID"));
                        warlock.setRating(obj.getString("yuzdelik"));
                        warlock.setTitle(obj.getString("USERNAME"));
                        warlock.setThumbnailUrl(obj.getString("avatar"));

                        warlockList.add(warlock);
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });
    }

    /**
     * CountDownTimer(2000, 1000) calls onFinish after 2000 ms; onTick does nothing. Texts of one
     * or two characters match neither branch, so for "ab" the timer ends without any request.
     */
    private void startRequestTimer() {
        if (!isTimerCounting) {
            new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {

                    if (searchFortune.length() > 2) {

                        search = searchFortune.getText().toString();

                        // Emptying the list first means the new search results replace earlier
                        // ones instead of being added to them.
                        fortuneList.clear();
                        adapter2.notifyDataSetChanged();

                        Log.e("GetPrivateFortuneList", "length() > 2");
                        GetPrivateFortuneList();
                    }

                    // An empty field clears both lists, refreshes both adapters and requests
                    // warlocks again from the start.
                    if (searchFortune.length() == 0) {
                        search = "";
                        fortuneList.clear();
                        warlockList.clear();
                        preLast = 0;
                        adapter.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                        getPrivateFortuneWarlockList();
                    }
                    // Reset here so that the next text change can start a new timer.
                    isTimerCounting = false;
                }
            }.start();
        }
        // Also runs when a timer is already pending, where setting it again has no effect.
        isTimerCounting = true;
    }

    /**
     * Switches to the fortune view and clears warlockList. It sends the current search with offset
     * adapter2.getCount(), LIMIT and the type "vip". list2 has no scroll listener, so each search
     * makes one request.
     */
    private void GetPrivateFortuneList() {
        warlockList.clear();
        list2.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        WebServices.getPrivateFortunes(search, adapter2.getCount(), LIMIT, "vip",new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {

                try {
                    Log.e("GetPrivateFortuneList", response.getResponseJson().toString());
                    JSONArray list = response.getDataJson().getJSONArray("result");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = (JSONObject) list.get(i);
                        PrivateFortune fortune = new PrivateFortune();
                        fortune.setTellerID(obj.getString("users_id"));
                        fortune.setUserName(obj.getString("USERNAME"));
                        fortune.setNobetci(obj.getString("nobetci"));
                        fortune.setFortuneID(obj.getString("fal_id"));
                        fortune.setFortuneName(obj.getString("fal_adi"));
                        fortune.setDescription(obj.getString("aciklama"));
                        fortune.setFortunePictureURL(obj.getString("resim"));
                        // "ucret" becomes the cost string that the list2 click handler compares
                        // with the user's credit.
                        fortune.setCost(obj.getString("ucret"));
                        fortune.setUos_status(obj.getString("uos_status"));
                        fortune.setSuccessPersentage(obj.getString("yuzdelik"));
                        fortune.setUst_name(obj.getString("ust_name"));
                        fortune.setUst_description(obj.getString("ust_description"));
                        fortuneList.add(fortune);
                    }
                    // Only runs when every element parsed; after a JSONException, items added
                    // before it stay in fortuneList without a refresh.
                    adapter2.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });
    }
}
