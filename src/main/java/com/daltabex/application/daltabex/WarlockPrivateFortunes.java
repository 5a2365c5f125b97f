/*
 * Shows the private fortunes of the warlock whose ID comes in the launching intent, and lets the
 * user open one only when the stored credit covers its cost. onCreate attaches an adapter built on
 * the same fortuneList instance, then starts the web request. The success callback appends parsed
 * fortunes to that list and notifies the adapter so the rows appear. A row tap compares cost with
 * the credit read from Prefs, then either opens the detail screen with the fortune's ID or offers
 * a dialog leading to the credit purchase page.
 */
package com.daltabex.application.daltabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltabex.application.R;
import com.daltabex.application.adapter.PrivateFortuneListAdapter;
import com.daltabex.application.model.PrivateFortune;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Prefs;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarlockPrivateFortunes extends Activity {


    /**
     * Built on fortuneList itself, so the rows change only after notifyDataSetChanged is called on
     * it.
     */
    private PrivateFortuneListAdapter adapter;
    /**
     * Read from the "warlockID" intent extra and passed unchanged to the request; it is null if
     * the extra is absent.
     */
    private String warlockID;
    private List<PrivateFortune> fortuneList;
    private ListView listView;
    private Button buttonBack;
    private static final int LIMIT=100;

    /**
     * Supplies the credit string, which is read again on every row tap, so a credit change is
     * picked up without reloading.
     */
    Prefs prefManager;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_fortune_list_activity);
        prefManager=new Prefs(this);
        warlockID=getIntent().getStringExtra("warlockID");
        listView = (ListView) findViewById(R.id.list);
        buttonBack = (Button) findViewById(R.id.buttonBack);

        // Created before the adapter and the request, because both hold this same list instance.
        fortuneList = new ArrayList<>();
        adapter= new PrivateFortuneListAdapter(this,fortuneList);
        listView.setAdapter(adapter);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called after the adapter is attached, so the callback's notify reaches the visible list.
        getFortunes();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fortuneList directly because the adapter shows that list. For
                // example, cost "25.5" and credit "30" give 25.5 <= 30, so the detail opens; equal
                // values also open it.
                PrivateFortune fortune=fortuneList.get(position);
                // Open the fortune only if the user's credit covers its cost, otherwise offer the credit page
                if (Double.parseDouble(fortune.getCost())<=Double.parseDouble(prefManager.getCredit())) {
                    Intent i = new Intent(WarlockPrivateFortunes.this, PrivateFortuneActivity.class);
                    i.putExtra("fortuneID", fortune.getFortuneID());
                    startActivity(i);
                }else{
                    // On too little credit both a toast and a confirmation dialog are shown.
                    Toasty.error(WarlockPrivateFortunes.this,getString(R.string.not_enough_credit), Toast.LENGTH_SHORT, true).show();
                    new MaterialDialog.Builder(WarlockPrivateFortunes.this)
                            .title(R.string.error)
                            .content(R.string.do_you_want_to_go_to_credit_page)
                            .positiveText(R.string.yes)
                            .positiveColorRes(R.color.red)
                            .negativeColorRes(R.color.black)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Only the positive button navigates; cancel just closes the
                                    // dialog.
                                    Intent intent=new Intent(WarlockPrivateFortunes.this,BuyCreditPage.class);

                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }

        });
    }


    /**
     * Fetches this warlock's fortunes and maps each JSON object to a PrivateFortune.
     */
    private void getFortunes() {
            WebServices.getPrivateFortunesOfWarlock(warlockID, new WebServices.ResponseHandler() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    try {
                        // Needs the data object to hold a "result" array; a missing key or field
                        // throws JSONException, which ends the loop early.
                        JSONArray array = baseResponse.getDataJson().getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            PrivateFortune fortune = new PrivateFortune();
                            fortune.setTellerID(obj.getString("ozelfal_id"));
                            fortune.setUserName(obj.getString("USERNAME"));
                            fortune.setNobetci(obj.getString("nobetci"));
                            fortune.setFortuneID(obj.getString("ozelfal_id"));
                            fortune.setFortuneName(obj.getString("fal_adi"));
                            fortune.setDescription(obj.getString("aciklama"));
                            fortune.setFortunePictureURL(obj.getString("resim"));
                            fortune.setCost(obj.getString("ucret"));
                            fortune.setUos_status(obj.getString("uos_status"));
                            fortune.setSuccessPersentage(obj.getString("yuzdelik"));
                            fortune.setUst_name(obj.getString("ust_name"));
                            fortune.setUst_description(obj.getString("ust_description"));
                            // Appends without clearing, so calling getFortunes again would add the
                            // same rows a second time.
                            fortuneList.add(fortune);
                        }

                        // Runs once after the whole loop and is skipped if parsing throws.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(BaseResponse baseResponse) {

                }
            });
    }
}
