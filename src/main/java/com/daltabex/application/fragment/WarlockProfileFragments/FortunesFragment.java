/*
 * Loads a warlock's fortunes once per fragment instance, after the warlock id appears in Globals.
 * onActivityCreated finds the views and reads the limit flag from the host activity. Only on its
 * first run does it create the list and adapter and call getFid; on later runs it just attaches
 * that same adapter to the newly created RecyclerView. getFid waits for the id and then calls
 * getFortunes, whose callback fills the shared list, sets isLoaded and replaces the progress bar
 * with the list. isLoaded lets a recreated view skip the spinner if the data has already arrived.
 */
package com.daltabex.application.fragment.WarlockProfileFragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.application.R;
import com.daltabex.application.adapter.FortuneListAdapter;
import com.daltabex.application.model.Fortunes;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.daltabex.WarlockProfileActivity;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the fortunes a warlock offers, merged from the "daltabex", "ozel" and "canli" groups of one
 * response, with type "8" left out.
 */
public class FortunesFragment extends Fragment {

    private String fid;
    private RecyclerView lvWarlockFortunes;
    private List<Fortunes> fortuneList;
    private FortuneListAdapter adapter;
    private ProgressBar progressBar3;
    /**
     * Keeps the list, adapter and request from being created again when onActivityCreated runs
     * more than once.
     */
    private boolean isFirst = true;
    /**
     * Set once the response has been handled, so a recreated view shows the list at once.
     */
    private boolean isLoaded = false;
    /**
     * Default that onActivityCreated replaces with the host activity's value before the adapter is
     * built.
     */
    private String isLimitReached = "hayır";
    private TextView tvNoFortune;

    public FortunesFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        Log.e("CurrentItem", "OneFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lvWarlockFortunes = (RecyclerView) getView().findViewById(R.id.lvWarlockFortunes);
        progressBar3 = (ProgressBar) getView().findViewById(R.id.progressBar3);
        tvNoFortune = (TextView) getView().findViewById(R.id.tvNoFortune);
        // The cast requires the host to be WarlockProfileActivity; any other activity causes a
        // ClassCastException.
        isLimitReached = ((WarlockProfileActivity) getActivity()).isLimitReached;

        if (isFirst) {
            fortuneList = new ArrayList<Fortunes>();
            // The adapter receives isLimitReached only here, when it is created; a value read on
            // later onActivityCreated calls is not passed to it.
            adapter = new FortuneListAdapter(getActivity(), fortuneList, isLimitReached);
            Log.e("OneFragment", "#REACHED3");
            // getFid requests the fortunes as soon as the warlock id is present, at once or on a
            // later retry.
            getFid();
            Log.e("OneFragment", "#REACHED4");

            isFirst = false;
        }
        // These calls run on every onActivityCreated, because each new view has a fresh
        // RecyclerView, while the adapter and its data carry over.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        lvWarlockFortunes.setLayoutManager(mLayoutManager);
        lvWarlockFortunes.setHasFixedSize(true);
        lvWarlockFortunes.setAdapter(adapter);
        lvWarlockFortunes.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // If the data arrived before this view was created, the list is shown now; otherwise
        // getFortunes's callback shows it.
        if (isLoaded) {
            progressBar3.setVisibility(View.GONE);
            lvWarlockFortunes.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs; loading does not depend on visibility.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e("Visible", "#REACHED");
        }
    }

    /**
     * While the Globals id is empty, this polls every 2000 ms with no limit. Once the id is set it
     * stores fid and requests the fortunes.
     */
    public void getFid() {
        if (Globals.getInstance().getWarlockid().equals("")) {
            // Retry until the warlock id has been set
            Handler handler = new Handler();
            // The Handler is created on the thread calling getFid, which here is the main thread
            // from onActivityCreated, so the retry also runs on the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFid();
                }
            }, 2000);


        } else {
            fid = Globals.getInstance().getWarlockid();
            getFortunes();
        }
    }


    private void getFortunes() {
        // A single request with no offset or limit; every group arrives in one response.
        WebServices.getWarlockFortunes(fid, new WebServices.ResponseHandler() {

            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    Log.e("getWarlockFortune", response.getDataJson().toString());
                    try {
                        // All three arrays must be present under result.falci_fallar. A
                        // JSONException skips the rest, but fortunes added up to that point stay
                        // in the list.
                        JSONArray ownFortunes = response.getDataJson().getJSONObject("result").getJSONObject("falci_fallar").getJSONArray("daltabex");
                        for (int i = 0; i < ownFortunes.length(); i++) {
                            JSONObject obj = ownFortunes.getJSONObject(i);
                            Fortunes fortunesItem = new Fortunes();
                            fortunesItem.setFalType(obj.getString("fal_tipi"));
                            fortunesItem.setThumbnailUrl(obj.getString("fal_resim"));
                            fortunesItem.setfaladi(obj.getString("fal_adi"));
                            fortunesItem.setAciklama(obj.getString("fal_mesaji"));
                            fortunesItem.setfalbilgi(obj.getString("fal_ucreti"));

                            if (!fortunesItem.getFalType().equals("8")) {
                                fortuneList.add(fortunesItem);
                            }
                        }
                        JSONArray privateFortunes = response.getDataJson().getJSONObject("result").getJSONObject("falci_fallar").getJSONArray("ozel");
                        for (int i = 0; i < privateFortunes.length(); i++) {
                            JSONObject obj = privateFortunes.getJSONObject(i);
                            Fortunes fortunesItem = new Fortunes();
                            fortunesItem.setFalType(obj.getString("fal_tipi"));
                            fortunesItem.setThumbnailUrl(obj.getString("fal_resim"));
                            fortunesItem.setfaladi(obj.getString("fal_adi"));
                            // The "ozel" group takes its description from "fal_aciklama", while
                            // the other two groups use "fal_mesaji"; only "ozel" and "canli" items
                            // get the teller id.
                            fortunesItem.setAciklama(obj.getString("fal_aciklama"));
                            fortunesItem.setfalbilgi(obj.getString("fal_ucreti"));
                            fortunesItem.setTellerID(fid);

                            if (!fortunesItem.getFalType().equals("8")) {
                                fortuneList.add(fortunesItem);
                            }
                        }
                        JSONArray liveFortunes = response.getDataJson().getJSONObject("result").getJSONObject("falci_fallar").getJSONArray("canli");
                        for (int i = 0; i < liveFortunes.length(); i++) {
                            JSONObject obj = liveFortunes.getJSONObject(i);
                            Fortunes fortunesItem = new Fortunes();
                            fortunesItem.setFalType(obj.getString("fal_tipi"));
                            fortunesItem.setThumbnailUrl(obj.getString("fal_resim"));
                            fortunesItem.setfaladi(obj.getString("fal_adi"));
                            fortunesItem.setAciklama(obj.getString("fal_mesaji"));
                            fortunesItem.setfalbilgi(obj.getString("fal_ucreti"));
                            fortunesItem.setTellerID(fid);

                            if (!fortunesItem.getFalType().equals("8")) {
                                fortuneList.add(fortunesItem);
                            }
                        }
                        // Counts the raw array sizes before the type filter: if the only fortune
                        // has type "8", the total is 1, so tvNoFortune stays hidden even though
                        // the list is empty.
                        if ((ownFortunes.length() + privateFortunes.length() + liveFortunes.length()) == 0) {
                            Utils.errorToast(getContext(), "Fal Yok.");
                            tvNoFortune.setVisibility(View.VISIBLE);
                        } else {
                            tvNoFortune.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every status, including non-zero ones, so the spinner ends even when no
                // data arrives.
                adapter.notifyDataSetChanged();

                isLoaded = true;
                progressBar3.setVisibility(View.GONE);
                lvWarlockFortunes.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Failure only logs the message; the progress bar stays visible and isLoaded stays
                // false.
                Log.e("", response.getMessage());
            }
        });
    }
}
