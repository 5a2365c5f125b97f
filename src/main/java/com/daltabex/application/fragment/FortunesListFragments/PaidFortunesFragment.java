/*
 * Lists the fortune types that are neither promotional nor live. The adapter is attached before a
 * single request fetches all types. The success callback adds each item with promo 0 and is_live
 * false to the adapter's list, then replaces the progress bar with the list. isFirst limits the
 * list, adapter and request to one per fragment instance, and a rebuilt view gets the saved
 * adapter and shows the list at once.
 */
package com.daltabex.application.fragment.FortunesListFragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.daltabex.application.R;
import com.daltabex.application.adapter.FortunesListAdapter;
import com.daltabex.application.model.Fortunes;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaidFortunesFragment extends Fragment {

    private ListView lvWarlockFortunes;
    /**
     * Cleared after the first onActivityCreated, so later view rebuilds reuse the list and adapter
     * without another request.
     */
    private boolean isFirst = true;
    private FortunesListAdapter adapter;
    private List<Fortunes> FortuneList;
    private Fortunes promosyonFortune;
    private ProgressBar progressBar3;

    public PaidFortunesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses its own layout, which must still provide lvWarlockFortunes and progressBar3.
        View rootView = inflater.inflate(R.layout.fragment_paid_fortunes, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Views are fetched on every call; the callbacks read these fields when they fire, so they
        // act on the current view.
        lvWarlockFortunes = (ListView) getView().findViewById(R.id.lvWarlockFortunes);
        progressBar3 = (ProgressBar) getView().findViewById(R.id.progressBar3);
        if (isFirst) {
            Log.e("OneFragment", "#REACHED1");
            Log.e("OneFragment", "#REACHED2 ");
            FortuneList = new ArrayList<Fortunes>();
            Log.e("OneFragment", "#REACHED2.1");
            adapter = new FortunesListAdapter(getActivity(), FortuneList);
            Log.e("OneFragment", "#REACHED2.2");
            // The adapter is attached before the request, so items appear as soon as
            // notifyDataSetChanged runs in the callback.
            lvWarlockFortunes.setAdapter(adapter);
            Log.e("OneFragment", "#REACHED3");
            getFortunes();
            Log.e("OneFragment", "#REACHED4");
            isFirst = false;
        } else {
            // A rebuilt view shows the list at once, even if the first request has not answered
            // yet.
            lvWarlockFortunes.setAdapter(adapter);
            progressBar3.setVisibility(View.GONE);
            lvWarlockFortunes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            Log.e("Visible","#REACHED");
        }
    }
    private void getFortunes() {
        WebServices.getFortuneTypes(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                JSONArray jsonArray = null;
                try {
                    // If this fails, jsonArray stays null and the loop below is skipped.
                    jsonArray = baseResponse.getDataJson().getJSONArray("result");

                }catch (Exception e){
                    e.printStackTrace();
                }
                // The null check in the loop condition covers a failed lookup above, so the code
                // still reaches the lines that show the empty list.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    // Each item has its own try, so a missing key or a non-numeric promo value
                    // drops just that item.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Fortunes fortunes = new Fortunes();
                        fortunes.setfaladi(jsonObject.getString("faladi"));
                        fortunes.setThumbnailUrl(jsonObject.getString("resim"));
                        fortunes.setFalType(jsonObject.getString("faltype"));
                        fortunes.setfalbilgi(jsonObject.getString("falbilgi"));
                        fortunes.setAciklama(jsonObject.getString("aciklama"));
                        // This is the opposite of the free list's promo 1 filter; live items are
                        // left out here and shown in the live list.
                        if (jsonObject.getInt("promo") == 0 && !jsonObject.getBoolean("is_live"))
                            FortuneList.add(fortunes);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after the loop whether or not any item matched, so an empty result still
                // replaces the progress bar.
                adapter.notifyDataSetChanged();
                progressBar3.setVisibility(View.GONE);
                lvWarlockFortunes.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                progressBar3.setVisibility(View.GONE);
                lvWarlockFortunes.setVisibility(View.VISIBLE);
            }
        });
    }

}
