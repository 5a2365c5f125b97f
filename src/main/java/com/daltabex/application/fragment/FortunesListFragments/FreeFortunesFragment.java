/*
 * Builds the list of promotional fortune types that are not live. It fetches all fortune types,
 * keeps the matching ones in a list shared with the adapter, then runs a fixed chain of two
 * requests that fill in the remaining promotion time, first for type "8" and then for type "4".
 * Each step starts the next only from its success callback. The progress bar gives way to the list
 * at the end of the chain, on a failure, or when the view is rebuilt. The list, adapter and
 * isFirst flag belong to the fragment, so they outlast a recreated view, and the request chain
 * runs once per fragment instance.
 */
package com.daltabex.application.fragment.FortunesListFragments;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.daltabex.application.util.Globals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeFortunesFragment extends Fragment {

    private ListView lvWarlockFortunes;
    /**
     * True until the first onActivityCreated; it gates creating the list and adapter and starting
     * the load, so later view rebuilds reuse both without a new request.
     */
    private boolean isFirst = true;
    private FortunesListAdapter adapter;
    private List<Fortunes> fortunesList;
    /**
     * Holds whichever matching item the last remaining-time pass reached; each pass overwrites it.
     */
    private Fortunes promosyonFortune;
    private String fid;
    private ProgressBar progressBar3;

    public FreeFortunesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        // The views are looked up again on every call, and the request callbacks read these fields
        // only when they fire, so they act on the current view.
        lvWarlockFortunes = (ListView) getView().findViewById(R.id.lvWarlockFortunes);
        progressBar3 = (ProgressBar) getView().findViewById(R.id.progressBar3);
        if (isFirst) {
            fortunesList = new ArrayList<Fortunes>();
            adapter = new FortunesListAdapter(getActivity(), fortunesList);;

            getFortunes();
            isFirst = false;
        } else {
            // On a rebuilt view the saved list is shown straight away, without a new request.
            progressBar3.setVisibility(View.GONE);
            lvWarlockFortunes.setVisibility(View.VISIBLE);
        }
        // Set on both paths, since each newly inflated ListView starts without an adapter.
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
                    // If this fails, the list is shown as it is and no further request runs.
                    jsonArray = baseResponse.getDataJson().getJSONArray("result");
                    Log.e("freefortunes", jsonArray.toString());

                }catch (Exception e){
                    e.printStackTrace();
                    progressBar3.setVisibility(View.GONE);
                    lvWarlockFortunes.setVisibility(View.VISIBLE);
                    return;
                }
                // Each item is parsed in its own try, so a missing or mistyped key drops only that
                // item and the rest still load.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Fortunes fortunes = new Fortunes();
                        fortunes.setfaladi(jsonObject.getString("faladi"));
                        fortunes.setThumbnailUrl(jsonObject.getString("resim"));
                        fortunes.setFalType(jsonObject.getString("faltype"));
                        fortunes.setfalbilgi(jsonObject.getString("falbilgi"));
                        fortunes.setAciklama(jsonObject.getString("aciklama"));
                        // Eğer fal promosyon ise ve şuan canlı değilse liste de göster. Değil ise gösterme
                        if (jsonObject.getInt("promo") == 1 && !jsonObject.getBoolean("is_live"))
                            fortunesList.add(fortunes);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Redraws with the filtered items before any remaining time is known; the progress
                // bar stays up until the chain below ends.
                adapter.notifyDataSetChanged();
                getPromosyonKalanSure();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                progressBar3.setVisibility(View.GONE);
                lvWarlockFortunes.setVisibility(View.VISIBLE);
            }
        });
    }

    public void getPromosyonKalanSure() {

        // Asks for the remaining promotion time of the type "8" fortune for the user id held in
        // Globals.
        WebServices.getPromotionFortuneLeftTime(Globals.getInstance().getUserId(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {

                try {

                    for (int i = 0; i < fortunesList.size(); i++) {

                        // Every item with type "8" gets the same time, since the loop does not
                        // stop at the first match.
                        if (fortunesList.get(i).getFalType().equals("8")) {
                            promosyonFortune = fortunesList.get(i);
                            // A status other than 1 leaves leftTime as it was, though the item is
                            // still recorded in promosyonFortune.
                            if (baseResponse.getStatus() == 1) {
                                Double simdikiZaman = baseResponse.getDataJson().getDouble("simdiki_zaman");
                                Double bitisTarihi = baseResponse.getDataJson().getDouble("bitis_tarihi");

                                // The subtraction runs before the string concatenation because
                                // both associate left to right: an end of 1000.0 and a current
                                // time of 400.0 give the text "600.0".
                                promosyonFortune.leftTime = bitisTarihi - simdikiZaman+"";
                            }

                        }
                    }
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // A missing time field skips the adapter refresh, but the chain still goes on
                    // to the tarot request below.
                    e.printStackTrace();
                }
                // Placed after the catch so the next step runs whether or not parsing succeeded.
                getPromosyonKalanSureTarot();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // A failure ends the chain here, and the tarot request is never made.
                progressBar3.setVisibility(View.GONE);
                lvWarlockFortunes.setVisibility(View.VISIBLE);
            }
        });
    }
    //TAROT ÇEKİMİ PROMOSYONU SÜRESİ
    public void getPromosyonKalanSureTarot() {

        WebServices.getPromotionFortuneLeftTimeTarot(Globals.getInstance().getUserId(), new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {

                try {
                    for (int i = 0; i < fortunesList.size(); i++) {
                        // Same pass as the type "8" one, for type "4"; it can overwrite the
                        // promosyonFortune set by the previous step.
                        if (fortunesList.get(i).getFalType().equals("4")) {
                            promosyonFortune = fortunesList.get(i);
                            if (baseResponse.getStatus() == 1) {
                                Double simdikiZaman = baseResponse.getDataJson().getDouble("simdiki_zaman");
                                Double bitisTarihi = baseResponse.getDataJson().getDouble("bitis_tarihi");

                                promosyonFortune.leftTime = bitisTarihi - simdikiZaman+"";
                            }

                        }
                    }
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is the last step of the chain, so the list is revealed here on success,
                // including after a parse failure.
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



    public void startPromotionLeftTimeTimer(double milis){
        // The argument is multiplied by 1000 to get the timer's milliseconds, so it is read as
        // seconds: 600.0 gives a 600000 ms timer that refreshes the adapter once per second, about
        // 600 times. The cast drops any fraction of a millisecond.
        new CountDownTimer((long) (milis * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

}
