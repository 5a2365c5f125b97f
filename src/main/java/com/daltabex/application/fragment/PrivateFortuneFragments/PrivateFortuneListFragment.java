/*
 * Lists PrivateFortune entries from WebServices.getPrivateFortunes in pages of LIMIT, with each
 * page requested at offset adapter.getCount(). Scrolling to the end loads the next page, and
 * search text is debounced for 2 seconds before it replaces the list. Tapping an entry opens
 * PrivateFortuneActivity when its cost fits the stored credit, and otherwise offers BuyCreditPage.
 * requestGeneration discards replies that belong to a list that has since been cleared.
 */
package com.daltabex.application.fragment.PrivateFortuneFragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.adapter.PrivateFortuneListAdapter;
import com.daltabex.application.model.PrivateFortune;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.BuyCreditPage;
import com.daltabex.application.daltabex.PrivateFortuneActivity;
import com.daltabex.application.util.Prefs;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateFortuneListFragment extends Fragment {

    public static final String TAG = "PrivateFortuneListFragment";
    private ListView listView;
    /**
     * Shared with the adapter and created once per onCreateView, so it is only cleared or appended
     * to afterwards.
     */
    private List<PrivateFortune> fortuneList;
    private PrivateFortuneListAdapter adapter;
    private Prefs prefManager;
    private EditText searchFortune;
    private Boolean isTimerCounting = false;

    /**
     * Updated only when the debounce timer fires, so paging keeps using the last applied query
     * rather than half-typed text.
     */
    private String search = "";
    /**
     * Item count at which the last end-of-list load was made. It stops repeated onScroll calls at
     * the same end from requesting the same page again.
     */
    private int preLast;
    private static final int LIMIT = 20; // page size
    /** Bumped whenever the list is cleared, so responses for an earlier list are dropped. */
    private int requestGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.private_fortune_list_fragment, container, false);
        fortuneList = new ArrayList<>();
        listView = view.findViewById(R.id.list);
        searchFortune = view.findViewById(R.id.searchFortune);
        adapter = new PrivateFortuneListAdapter(getActivity(), fortuneList);
        listView.setAdapter(adapter);
        prefManager = new Prefs(getContext());

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Load the next page once the last item becomes visible.
                final int lastItem = firstVisibleItem + visibleItemCount;

                // E.g. firstVisibleItem 10 + visibleItemCount 10 = 20 = totalItemCount. If preLast
                // is not 20, it becomes 20 and the page at offset 20 is requested. Later scroll
                // events at that end do nothing until the count changes.
                if(lastItem == totalItemCount)
                {
                    if(preLast!=lastItem)
                    {
                        preLast = lastItem;
                        GetPrivateFortuneList();
                    }
                }

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes fortuneList directly, which matches the adapter's
                // items.
                PrivateFortune fortune = fortuneList.get(i);
                // Cost and stored credit are both strings parsed as doubles, e.g. cost "15" with
                // credit "20" opens the fortune, and "25" does not.
                if (Double.parseDouble(fortune.getCost()) <= Double.parseDouble(prefManager.getCredit())){
                    Intent intent = new Intent(getActivity(), PrivateFortuneActivity.class);
                    intent.putExtra("fortuneID", fortune.getFortuneID());
                    intent.putExtra("falci_id", fortune.getTellerID());
                    startActivity(intent);
                }else {
                    Toasty.error(getContext(), getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
                    // Without enough credit the toast is followed by a dialog whose positive
                    // button opens BuyCreditPage; cancel only dismisses it.
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.error)
                            .content(R.string.do_you_want_to_go_to_credit_page)
                            .positiveText(R.string.yes)
                            .positiveColorRes(R.color.red)
                            .negativeColorRes(R.color.black)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    startActivity(new Intent(getContext(), BuyCreditPage.class));
                                }
                            })
                            .show();
                }
            }
        });

        searchFortune.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchFortune.length() > 0){
                    searchFortune.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.aramasil, 0);

                }
                else {
                    searchFortune.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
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
                    // A release at or beyond the field's right edge minus its total right padding
                    // clears the text, which schedules a reload through the debounce timer.
                    if (event.getRawX() >= (searchFortune.getRight() - searchFortune.getTotalPaddingRight())) {
                        // clicked on the clear drawable
                        searchFortune.setText("");
                    }
                }
                return false;
            }
        });

        // The first page is requested here because the empty list's onScroll (0 + 0 = 0) matches
        // preLast's initial 0 and loads nothing.
        GetPrivateFortuneList();
        return view;
    }

    /**
     * Only the first call in a quiet period starts a 2-second timer, so the query is read 2 s
     * after the first keystroke.
     */
    private void startRequestTimer() {
        if (!isTimerCounting) {
            new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Texts of 1 or 2 characters leave the list and search unchanged.
                    if (searchFortune.length() > 2) {
                        search = searchFortune.getText().toString();
                        // preLast is reset with the list, so the empty list's onScroll does not
                        // load this first page a second time.
                        preLast = 0;
                        // Invalidates any reply still pending for the list about to be cleared.
                        requestGeneration++;
                        fortuneList.clear();
                        adapter.notifyDataSetChanged();
                        GetPrivateFortuneList();
                    }
                    // An empty field returns to the unfiltered list from offset 0.
                    if (searchFortune.length() == 0) {
                        search = "";
                        preLast = 0;
                        requestGeneration++;
                        fortuneList.clear();
                        adapter.notifyDataSetChanged();
                        GetPrivateFortuneList();
                    }
                    isTimerCounting = false;
                }
            }.start();
        }
        isTimerCounting = true;
    }

    /**
     * Requests LIMIT entries at the adapter's current count with sort key "vip", and records the
     * generation that was current when the request was made.
     */
    private void GetPrivateFortuneList(){

        final int generation = requestGeneration;
        WebServices.getPrivateFortunes(search, adapter.getCount(), LIMIT, "vip", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A clear since this request started means its entries belong to an old query, so
                // they are dropped.
                if (generation != requestGeneration) {
                    return;
                }
                // No status check is made; a reply without "result" lands in the JSONException
                // catch.
                try {
                    JSONArray fortunes = response.getDataJson().getJSONArray("result");

                    for (int i = 0; i < fortunes.length(); i++) {
                        JSONObject fortune = (JSONObject) fortunes.get(i);
                        PrivateFortune privateFortune = new PrivateFortune();
                        privateFortune.setTellerID(fortune.getString("users_id"));
                        privateFortune.setUserName(fortune.getString("USERNAME"));
                        privateFortune.setNobetci(fortune.getString("nobetci"));
                        privateFortune.setFortuneID(fortune.getString("fal_id"));
                        privateFortune.setFortuneName(fortune.getString("fal_adi"));
                        privateFortune.setDescription(fortune.getString("aciklama"));
                        privateFortune.setFortunePictureURL(fortune.getString("resim"));
                        privateFortune.setCost(fortune.getString("ucret"));
                        privateFortune.setUos_status(fortune.getString("uos_status"));
                        privateFortune.setSuccessPersentage(fortune.getString("yuzdelik"));
                        privateFortune.setUst_name(fortune.getString("ust_name"));
                        privateFortune.setUst_description(fortune.getString("ust_description"));
                        fortuneList.add(privateFortune);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A missing key ends parsing at that item; entries added before it stay in
                    // fortuneList.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });

    }
}
