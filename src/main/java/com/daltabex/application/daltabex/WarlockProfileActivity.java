/*
 * Shows one profile, whose id arrives in the launching intent, and lets the user block or follow
 * it. onCreate binds the views, builds a four-tab pager and then calls getWarlock, whose callback
 * fills the header, the counters and the button labels from the first element of the server's
 * result array. Two string flags, karalistedemi and hayranimi, hold the block and fan state. The
 * confirm dialogs read them to pick their text and their action, and a call updates them only
 * after the server answers with status 0. The overloaded onClickCalled methods route actions from
 * elsewhere into the like, comment and detail-screen calls.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.fragment.WarlockProfileFragments.CommentsFragment;
import com.daltabex.application.fragment.WarlockProfileFragments.FortunesFragment;
import com.daltabex.application.fragment.WarlockProfileFragments.WallFragment;
import com.daltabex.application.fragment.WarlockProfileFragments.WorkingHoursFragment;
import com.daltabex.application.model.Comment;
import com.daltabex.application.model.Fortunes;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.ui.CircleTransform;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;
import com.daltabex.application.util.Const;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are written by the getWarlock callback; until it succeeds, the string fields are
 * empty or null and _fans is 0.
 */
public class WarlockProfileActivity extends AppCompatActivity {

    Button btnVIP;
    Button btnBlock;
    Button btnFav;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private LinearLayout llFan;
    private TabLayout tabLayout;
    TextView tvTellerName;
    TextView tvTellerNote;
    TextView tvWarlockName;
    private String _userName;
    private int _fans = 0;
    TextView tvFanAmount;
    private String _totalFortune;
    TextView tvFortuneAmount;
    private String _successPercentage;
    TextView tvSuccess;
    private String _profilePhotoURL;
    ImageView ivProfilePic;
    public String warlockId = "";
    private ProgressDialog pDialog;
    private String _about;
    public String karalistedemi = "";
    public String onlineStatus = "";
    public String isLimitReached = "";
    String TAG = "WarlockProfileAct";
    Context context = this;
    String hayranimi = "";
    MaterialDialog dialog;
    Prefs prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warlock_profile_parallax);
        prefManager = new Prefs(context);
        // The intent must carry a "warlockId" extra; that value becomes the id sent in every web
        // call made by this screen.
        warlockId = getIntent().getExtras().getString("warlockId");
        Globals.getInstance().setWarlockid(warlockId);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tvWarlockName = (TextView) toolbar.findViewById(R.id.tvWarlockName);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With four pages and a limit of four on each side, no tab page is ever destroyed while
        // swiping, so each fragment keeps its state once created.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);

        Log.e(TAG, "#REACHED 5");
        llFan = (LinearLayout) findViewById(R.id.llFan);
        btnBlock = (Button) findViewById(R.id.btnBlock);
        btnFav = (Button) findViewById(R.id.btnFav);
        btnVIP = (Button) findViewById(R.id.btnVIP);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // This must come after setupViewPager has set the adapter, because the tabs take their
        // labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        Log.e(TAG, "#REACHED 6");
        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        tvTellerName = (TextView) findViewById(R.id.tvTellerName);
        tvFortuneAmount = (TextView) findViewById(R.id.tvFortuneAmount);
        tvFanAmount = (TextView) findViewById(R.id.tvFanAmount);
        tvSuccess = (TextView) findViewById(R.id.tvSuccess);
        tvTellerNote = (TextView) findViewById(R.id.tvTellerNote);


        // _about is set only when the profile loads, so a tap before then passes null as the
        // dialog content.
        tvTellerNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(WarlockProfileActivity.this)
                        .content(_about)
                        .positiveText(getString(R.string.close))
                        .cancelable(true)
                        .positiveColorRes(R.color.red)
                        .show();
            }
        });

        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt reflects the current state: the exact value "evet" means the profile
                // is blocked, so the user is asked about removing it; any other value asks about
                // adding it.
                String effmessage = karalistedemi.equals("evet") ?
                        getString(R.string.sure_to_remove_from_blacklist) :
                        getString(R.string.sure_to_add_to_blacklist);
                new MaterialDialog.Builder(WarlockProfileActivity.this)
                        .content(effmessage)
                        .positiveText(getString(R.string.yes))
                        .negativeText(getString(R.string.cancel))
                        .cancelable(true)
                        .positiveColorRes(R.color.red)
                        .onPositive((dialog, which) -> {
                            // The same call is made for both directions; the flag and the label
                            // change only in blacklist's success branch.
                            blacklist(warlockId);
                        })
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .show();


            }
        });

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String effmessage = hayranimi.equals("evet") ?
                        getString(R.string.sure_to_cancel_fan) :
                        getString(R.string.sure_to_become_fan);
                new MaterialDialog.Builder(WarlockProfileActivity.this)
                        .content(effmessage)
                        .positiveText(getString(R.string.yes))
                        .negativeText(getString(R.string.cancel))
                        .cancelable(true)
                        .positiveColorRes(R.color.red)
                        .onPositive((dialog, which) -> {
                            // The branch is chosen when the user confirms, so it uses the flag as
                            // it stands then, including any change made by an earlier reply.
                            if (hayranimi.equals("evet")) {
                                hayranSil();
                            } else {
                                hayranOl();
                            }
                        })
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .show();


            }
        });

        // The load starts only after every view is bound, because its success callback writes
        // straight into those views.
        getWarlock();
    }

    /**
     * Sends one request whatever the current state and toggles the local flag on status 0. For
     * example, with karalistedemi "evet" a success sets it to "hayır" and shows the add label; a
     * second success sets it back to "evet".
     */
    public void blacklist(String warlockId) {
        WebServices.blacklist(warlockId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    Utils.successToast(context, response.getMessage());

                    if (karalistedemi.equals("evet")) {
                        karalistedemi = "hayır";
                        btnBlock.setText(getString(R.string.add_to_blacklist));
                    } else {
                        karalistedemi = "evet";
                        btnBlock.setText(getString(R.string.remove_black_list));
                    }
                } else {
                    // On a non-zero status the flag and the label stay as they were, so the screen
                    // still shows the server's last known state.
                    Utils.errorToast(context, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A transport failure also leaves the flag untouched and shows only a generic
                // connection message.
                Utils.errorToast(context, context.getString(R.string.internet_connection_error));
            }
        });
    }


    /**
     * The order of addFragment calls sets the tab order: 0 fortunes, 1 wall, 2 comments, 3 working
     * hours.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FortunesFragment(), getString(R.string.warlock_fortunes));
        adapter.addFragment(new WallFragment(), getString(R.string.wall));
        adapter.addFragment(new CommentsFragment(), getString(R.string.comments));
        adapter.addFragment(new WorkingHoursFragment(), getString(R.string.hours));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists in which index i of each describes the same page; addFragment
     * appends to both, so their sizes always match and getPageTitle can use getItem's index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Opens a progress dialog that cannot be cancelled, then handles three reply cases: status 0
     * fills the screen, Const.INT_NULL offers a retry, and any other status or a failure closes
     * the activity.
     */
    private void getWarlock() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(this.getResources().getString(R.string.loading_warlock));
        pDialog.setCancelable(false);
        pDialog.show();

        // String concatenation turns a null id into the text "null" instead of throwing.
        WebServices.getWarlock("" + warlockId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {

                    // The dialog is hidden before parsing, so a parse error below still leaves the
                    // screen usable, showing whatever was set before the error.
                    hidePDialog();
                    try {

                        System.out.println("FALCI DETAYI 0");
                        // Expects data.result to be an array whose first element holds the
                        // profile; a missing key anywhere here throws a JSONException that skips
                        // every later step in this block.
                        JSONObject response_obj = response.getDataJson().getJSONArray("result").getJSONObject(0);
                        System.out.println("FALCI DETAYI 1");
                        _userName = response_obj.getString("USERNAME");
                        Globals.getInstance().setWarlockName(_userName);
                        int yuzdelik = response_obj.getInt("yuzdelik");
                        // The integer gets a percent sign in front, so 85 is shown as "%85".
                        _successPercentage = "%" + yuzdelik;
                        _totalFortune = response_obj.getString("baktigi_toplam_fal_sayisi");
                        _fans = response_obj.getInt("hayran_sayisi");
                        _about = response_obj.getString("ABOUT");
                        onlineStatus = response_obj.getString("ust_id");
                        karalistedemi = response_obj.getString("karalistede_mi");
                        isLimitReached = response_obj.getString("fal_limitini_doldurdu_mu");

                        //region VIP kısmı
                        int vip_status = response_obj.getInt("VIP");
                        // 2 shows "VIP+", 1 shows "VIP", and any other number, such as 0 or 3,
                        // shows "Normal".
                        if (vip_status == 2) {
                            btnVIP.setText("VIP+");
                        } else if (vip_status == 1) {
                            btnVIP.setText("VIP");
                        } else {
                            btnVIP.setText("Normal");
                        }
                        //endregion

                        tvTellerNote.setText(_about);
                        // Only the "buyuk" entry of the avatar object is kept, and it is loaded
                        // into the header image below.
                        _profilePhotoURL = response_obj.getJSONObject("avatar").getString("buyuk");

                        // A separate try lets a profile with no "fallar" array still reach the fan
                        // and block parsing that follows; the error is only logged.
                        try {
                            JSONArray fortuneArray = response_obj.getJSONArray("fallar");
                            for (int i = 0; i < fortuneArray.length(); i++) {
                                JSONObject obj = fortuneArray.getJSONObject(i);
                                Fortunes fortune = new Fortunes();

                                fortune.setFalType(obj.getString("faltype"));
                                fortune.setThumbnailUrl(obj.getString("resim"));
                                fortune.setfaladi(obj.getString("faladi"));
                                fortune.setfalbilgi(obj.getString("ucret"));
                            }
                        }catch (Exception e){
                            Log.e("WarlockProfile","no value for 'fallar'");

                        }

                        System.out.println("FALCI DETAYI 3");

                        // Read after the fortunes block, so this flag is set even when that array
                        // is absent.
                        hayranimi = response_obj.getString("hayran_mi");

                        // Only the exact value "hayır" gets the add label; every other value,
                        // including an unexpected one, gets the remove label.
                        if (hayranimi.equals("hayır")) {
                            btnFav.setText(getString(R.string.add_to_fan));
                        } else {
                            btnFav.setText(getString(R.string.remove_from_fan));
                        }

                        if (karalistedemi.equals("evet")) {
                            btnBlock.setText(getString(R.string.remove_black_list));
                        } else {
                            btnBlock.setText(getString(R.string.add_to_blacklist));
                        }
                        // The block button is made visible only once its label matches the loaded
                        // state.
                        btnBlock.setVisibility(View.VISIBLE);

                        llFan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });


                        tvTellerName.setText(_userName);
                        tvWarlockName.setText(_userName);
                        tvFortuneAmount.setText(_totalFortune);
                        // Concatenation turns the int count into text; passing the int itself to
                        // setText would be taken as a string resource id.
                        tvFanAmount.setText("" + _fans);
                        tvSuccess.setText(_successPercentage);
                        // Picasso loads the large avatar in the background and applies
                        // CircleTransform before putting it into ivProfilePic.
                        Picasso.with(WarlockProfileActivity.this).load(_profilePhotoURL).transform(new CircleTransform()).into(ivProfilePic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.getStatus() == Const.INT_NULL) {
                    hidePDialog();
                    new MaterialDialog.Builder(WarlockProfileActivity.this)
                            .title(R.string.error)
                            .content(R.string.internet_connection_error)
                            .positiveText(R.string.retry)
                            .positiveColorRes(R.color.red)
                            .negativeColorRes(R.color.black)
                            .negativeText(R.string.cancel)
                            .onPositive((dialog, which) -> {
                                getWarlock();
                            })
                            .onNegative((dialog, which) -> {
                                finish();
                            })
                            .show();
                } else {
                    hidePDialog();
                    // The application context is used for the toast because the activity is
                    // finished right after.
                    Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                hidePDialog();
                // Any transport failure closes the screen, since nothing on it can be shown
                // without the profile.
                Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog still showing if the activity is destroyed before the reply
        // arrives.
        hidePDialog();
    }


    /**
     * The null check plus reset let this be called more than once, from both the response paths
     * and onDestroy, without dismissing a dialog twice.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Sends the stored user id and the profile id; on status 0 it only checks that a "result"
     * object exists, which throws a JSONException if it does not.
     */
    private void hayranMi() {

        System.out.println("HAYRAN MI 1");
        WebServices.isFan("" + prefManager.getUserId(), "" + warlockId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    try {
                        response.getDataJson().getJSONObject("result");
                        llFan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                Utils.errorToast(context, getString(R.string.unknown_error));
            }
        });
    }

    /**
     * Stores its progress dialog in the shared dialog field, which hayranSil also uses, so each
     * callback dismisses whatever dialog that field holds at that moment.
     */
    private void hayranOl() {
        dialog = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.red))
                .build();
        dialog.show();
        WebServices.HayranOl("" + prefManager.getUserId(), "" + warlockId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    System.out.println("HAYRAN MI 2");

                    Toasty.success(context, getResources().getString(R.string.become_fan), Toast.LENGTH_SHORT, true).show();
                    dialog.dismiss();
                    btnFav.setText(getString(R.string.remove_from_fan));

                    // The count is changed locally rather than reloaded, so a shown 12 becomes 13
                    // with no extra request.
                    _fans += 1;
                    tvFanAmount.setText("" + _fans);


                    // Setting the flag here makes the next tap on btnFav offer removal and call
                    // hayranSil.
                    hayranimi = "evet";

                } else {
                    // A non-zero status shows the server's message as info, and the label, count
                    // and flag stay unchanged.
                    Toasty.info(context, response.getMessage(), Toast.LENGTH_SHORT, true).show();

                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A failure only closes the progress dialog; nothing else on screen changes.
                dialog.dismiss();
            }
        });

    }

    /**
     * Mirror of hayranOl: same progress dialog field, but it calls the removal endpoint and undoes
     * each local change on success.
     */
    private void hayranSil() {


        System.out.println("HAYRAN MI 1");
        dialog = new MaterialDialog.Builder(this)
                .content(R.string.please_wait)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.red))
                .build();
        dialog.show();
        WebServices.HayranSil("" + prefManager.getUserId(), "" + warlockId, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    System.out.println("HAYRAN MI 2");
                    Toasty.success(context, getResources().getString(R.string.cancel_fan), Toast.LENGTH_SHORT, true).show();
                    dialog.dismiss();
                    btnFav.setText(getString(R.string.add_to_fan));

                    // The count goes down by one locally, so a shown 13 becomes 12.
                    _fans -= 1;
                    tvFanAmount.setText("" + _fans);

                    // Resetting the flag makes the next tap on btnFav offer to follow again.
                    hayranimi = "hayır";
                } else {
                    Toasty.info(context, response.getMessage(), Toast.LENGTH_SHORT, true).show();

                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                dialog.dismiss();
            }
        });


    }


    /**
     * Success is silent; only a non-zero status shows the server's message, and nothing is
     * reported on transport failure.
     */
    private void likePost(String postId, int likeValue) {
        WebServices.likePost(postId, likeValue, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() != 0) {
                    Utils.errorToast(context, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });
    }

    /**
     * Reports the server's message either way: a success toast for status 0 and an error toast for
     * any other status.
     */
    private void sendComment(String selectedPost, String message) {
        WebServices.sendWallPostComment(selectedPost, message, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == 0) {
                    Utils.successToast(context, response.getMessage());
                } else {
                    Utils.errorToast(context, response.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {

            }
        });
    }

    /**
     * Dispatches on the action string, and unknown actions are ignored. The value sent is the
     * opposite of the current state, so liked true sends 0 and liked false sends 1.
     */
    public void onClickCalled(String action, String id, boolean liked) {
        if (action.equals("likePost")) {
            if (liked) {
                likePost(id, 0);
            } else {
                likePost(id, 1);
            }
        } else if (action.equals("delPost")) {
            delPost(id);
        }
    }

    /**
     * The comment list goes as a Serializable inside a nested Bundle under "BUNDLE", and the post
     * id goes under "id"; any other action does nothing.
     */
    public void onClickCalled(String action, String id, ArrayList<Comment> arrayList) {
        if (action.equals("clickPost")) {
            Intent i = new Intent(WarlockProfileActivity.this, WallMessageDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARRAYLIST", arrayList);
            i.putExtra("BUNDLE", bundle);
            i.putExtra("id", id);


            startActivity(i);
        }
    }

    /**
     * Only "sendComment" is handled; the id is the post that the message is attached to.
     */
    public void onClickCalled(String action, String id, String message) {
        if (action.equals("sendComment")) {
            sendComment(id, message);
        }
    }

    private void delPost(String id) {
    }
}
