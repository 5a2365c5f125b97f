/*
 * Shows only the fortune types flagged as live. One request fetches all types; its success
 * callback keeps those whose is_live is true in a list shared with the adapter, then hides the
 * progress bar. The isFirst and isLoaded flags outlast a rebuilt view, so the request runs once
 * per fragment instance and a rebuilt view reveals the list only after that request has answered.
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

public class LiveFortunesFragment extends Fragment {

    private ListView lvWarlockFortunes;
    /**
     * Gates creating the list and adapter and starting the single request.
     */
    private boolean isFirst = true;
    private FortunesListAdapter adapter;
    private List<Fortunes> FortuneList;
    private Fortunes promosyonFortune;
    private String fid;
    private ProgressBar progressBar3;
    /**
     * Set by both callbacks. Until then, a rebuilt view keeps the progress-bar and list visibility
     * of the freshly inflated layout, and the pending callback reveals the list later.
     */
    private boolean isLoaded;

    public LiveFortunesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as the free list, which supplies the lvWarlockFortunes and
        // progressBar3 ids looked up below.
        View rootView = inflater.inflate(R.layout.fragment_free_fortunes, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up on every call, so the callbacks, which read these fields when they fire, touch
        // the current view.
        lvWarlockFortunes = (ListView) getView().findViewById(R.id.lvWarlockFortunes);
        progressBar3 = (ProgressBar) getView().findViewById(R.id.progressBar3);
        if (isFirst) {
            FortuneList = new ArrayList<Fortunes>();
            adapter = new FortunesListAdapter(getActivity(), FortuneList);;

            getFortunes();
            isFirst = false;
        } else if (isLoaded) {
            progressBar3.setVisibility(View.GONE);
            lvWarlockFortunes.setVisibility(View.VISIBLE);
        }
        // Each new ListView needs the adapter set again; the list it wraps is the one the callback
        // fills.
        lvWarlockFortunes.setAdapter(adapter);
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
                    // A failure here leaves the list empty.
                    jsonArray = baseResponse.getDataJson().getJSONArray("result");
                    Log.e("livefortunes", jsonArray.toString());

                }catch (Exception e){
                    e.printStackTrace();
                    // An empty array lets the rest run unchanged: zero iterations, then isLoaded
                    // is set and the list is shown.
                    jsonArray = new JSONArray();
                }
                // Items are parsed one at a time, so a missing key drops only that entry.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Fortunes fortunes = new Fortunes();
                        fortunes.setfaladi(jsonObject.getString("faladi"));
                        fortunes.setThumbnailUrl(jsonObject.getString("resim"));
                        fortunes.setFalType(jsonObject.getString("faltype"));
                        fortunes.setfalbilgi(jsonObject.getString("falbilgi"));
                        fortunes.setAciklama(jsonObject.getString("aciklama"));

                        // Promo is not read here, so live items appear whether or not they are
                        // promotional.
                        if (jsonObject.getBoolean("is_live"))
                            FortuneList.add(fortunes);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Marks the load finished, so a view rebuilt after this shows the list at once.
                isLoaded = true;
                adapter.notifyDataSetChanged();
                progressBar3.setVisibility(View.GONE);
                lvWarlockFortunes.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // A failed request still counts as loaded, so a rebuilt view shows the empty list
                // instead of waiting.
                isLoaded = true;
                progressBar3.setVisibility(View.GONE);
                lvWarlockFortunes.setVisibility(View.VISIBLE);
            }
        });
    }

}
