/*
 * Runs the pre-login start screen: onCreate sets up a sliding menu with a left and a right panel
 * and configures EasyImage, then setupLogin wires every button, applies the stored language and
 * starts loading data. Loading is chained: getMessages fetches support messages into
 * fallarinizList and, on any successful response, calls getUsers, which fills list for the
 * recycler and hides the progress bar. A picked screenshot goes from onActivityResult to photoUri,
 * which sendMessage uploads with the support form. login stores the returned user in Prefs and
 * Globals and opens NewMainActivity; onResume blocks the screen with a dialog while no network is
 * connected.
 */
package com.daltabex.application.daltabex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.adapter.CrmMessageAdapter;
import com.daltabex.application.adapter.LatestUsersAdapter;
import com.daltabex.application.model.CrmMessage;
import com.daltabex.application.model.LatestUser;
import com.daltabex.application.model.User;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;
import com.daltabex.application.util.Utils;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Extends the sliding-menu library's SlidingActivity, so the behind view and secondary menu set up
 * in onCreate are reached through getSlidingMenu().
 */
public class Splash extends SlidingActivity {


    // Register Designs
    private List<LatestUser> list;
    /**
     * Shows list; only the btnShowLastUsers handler makes it visible, and only when list is
     * non-empty.
     */
    private RecyclerView rvOrders;
    private Button btnRegister;
    /**
     * The activity itself, kept in a field so anonymous listeners and callbacks can use it where
     * this would mean the inner class.
     */
    private final Context context = this;

    // Register Designs



    private ListView listView;
    private CrmMessageAdapter adapter;
    /**
     * Backing list shared with adapter; getMessages clears and refills this same instance, so the
     * adapter only needs notifyDataSetChanged and never a new list.
     */
    private final List<CrmMessage> fallarinizList = new ArrayList<>();
     /**
      * Shared by login and sendMessage; each call replaces it with a new dialog, and the callbacks
      * dismiss whichever instance the field holds when they run.
      */
     ProgressDialog pDialog;

    //UI Declarations

    private Button btnSendSupportMessage,btnChangeLanguage,btnShowLastUsers;

    private Button clickButton;
    private ProgressBar pb;

    private ImageView ivSelectedImage, ivBackground;
    private ImageButton addScreenShot;

    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Set by onImagesPicked to the compressed file; null until a pick succeeds, and passed as is
     * to sendCrmMessageWithoutLogin.
     */
    private Uri photoUri;
    private TextView footertext;
    /**
     * Created at the start of setupLogin; login, changeLanguage and showAlertDialog all use it, so
     * they rely on setupLogin having run from onCreate.
     */
    private Prefs prefManager;

    //Interface Variables
    EditText mail,mesaj;
    MaterialDialog dialog;
    private LatestUsersAdapter latestUsersAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);


        // The behind view and the primary menu both use leftmenu; the LEFT_RIGHT mode below adds
        // rightmenu as the secondary menu that sagmenu opens.
        setBehindContentView(R.layout.leftmenu);// you can use any layout you want
        getSlidingMenu().setMenu(R.layout.leftmenu);
        getSlidingMenu().setBehindOffset(120);
        getSlidingMenu().setSlidingEnabled(true);
        getSlidingMenu().setFadeDegree(0.35f);
        // LEFT_RIGHT lets the content slide either way, exposing the left menu (solmenu) or the
        // secondary right menu (sagmenu).
        getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
        getSlidingMenu().setSecondaryMenu(R.layout.rightmenu);


        // Per-activity picker settings, undone in onDestroy; multiple pick is off, which is why
        // onImagesPicked reads only the first file.
        EasyImage.configuration(this)
                .setImagesFolderName("Daltabex")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        // Must run after setContentView, since it looks up views in the splash layout.
        setupLogin();

    }




    /**
     * Entry point taking a key/value pair; only the key clickOrder does anything, passing value to
     * login as the user, and any other key is ignored.
     */
    public void onClickCalled(String key, String value){
        if(key.equals("clickOrder")){
            login(value);
        }
    }

    /**
     * Logs in with only the user argument, passing empty strings for the other four parameters. A
     * non-cancelable progress dialog blocks the screen until a callback runs. Status 0 is success;
     * 401, 403 and 404 show a dialog whose positive button closes this activity; any other status
     * shows an error toast with the server message.
     */
    public void login(String user) {
        pDialog = new ProgressDialog(Splash.this);
        pDialog.setMessage("Giri\u015f Yap\u0131l\u0131yor...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        WebServices.login(user, "", "", "", "", new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                pDialog.dismiss();



                if (baseResponse.getStatus() == 0) {

                    pDialog.dismiss();


                    try {

                        // Expected shape: data.result holds session_key, avatar.buyuk and a users
                        // object with USERNAME, ID and VIPCREDIT; any missing key throws
                        // JSONException, and the catch below leaves the user on this screen.
                        JSONObject result = baseResponse.getDataJson();
                        JSONObject user = result.getJSONObject("result");
                        JSONObject user_obj = user.getJSONObject("users");

                        User _user =
                                new User(
                                        user_obj.getString("USERNAME"),
                                        user_obj.getInt("ID"),
                                        user.getString("session_key"),
                                        user_obj.getDouble("VIPCREDIT"),
                                        user.getJSONObject("avatar").getString("buyuk"));

                        // Values are written to Prefs first; Globals then reads the user name and
                        // id back from Prefs, so both stores hold the same strings.
                        prefManager.setSessionKey(_user.getTokenKey());
                        prefManager.setCredit(String.valueOf(_user.getCredit()));
                        prefManager.setPicUrl(_user.getProfilePicURL());
                        prefManager.setUserId(String.valueOf(_user.getUserID()));
                        prefManager.setUserName(_user.getUserName());

                        Globals.getInstance().setSessionKey(_user.getTokenKey());
                        Globals.getInstance().setUserName(prefManager.getUserName());
                        Globals.getInstance().setUserId(prefManager.getUserId());
                        Log.e("Login","successful");


                        // CLEAR_TOP together with finish() removes this screen, so pressing back
                        // from the main screen does not return here.
                        Intent i = new Intent(getApplicationContext() , NewMainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();

                    } catch (JSONException e) {
                        // A malformed payload is only logged; the progress dialog is already
                        // dismissed, so the screen stays usable for another try.
                        e.printStackTrace();
                    }
                } else if (baseResponse.getStatus() == 401 || baseResponse.getStatus() == 403 || baseResponse.getStatus() == 404) {
                    new MaterialDialog.Builder(Splash.this)
                            .title(R.string.error)
                            .content(baseResponse.getMessage())
                            .positiveText(R.string.go)
                            .positiveColorRes(R.color.black)
                            .negativeColorRes(R.color.red)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The positive button closes the whole activity; the negative
                                    // one only dismisses the dialog.
                                    finish();
                                }
                            })
                            .show();
                } else {
                    Toasty.error(Splash.this,baseResponse.getMessage(), Toast.LENGTH_SHORT, true).show();

                }
            }
            @Override
            public void onFailure(BaseResponse baseResponse) {
                // A transport failure only removes the progress dialog and shows no message.
                pDialog.dismiss();

            }
        });
    }

    /**
     * Stores the code, then builds the Locale from the value read back from Prefs, makes it the
     * JVM default and pushes it into the base context's resources. Finishing and restarting with
     * the same intent recreates the screen, so setupLogin runs again and picks the matching
     * background and button label.
     */
    private void changeLanguage(String New_Lang ){
        prefManager.setLanguage(New_Lang);
        Locale locale = new Locale(prefManager.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        finish();
        startActivity(getIntent());
    }
    /**
     * Called once from onCreate; every findViewById here depends on the splash layout. It binds
     * the recycler, buttons, form, language label and menu panels, then ends by starting
     * getMessages, which in turn triggers getUsers.
     */
    public void setupLogin() {

        // Must come first: the language switch below and the network callbacks read prefManager.
        prefManager = new Prefs(this);

        pb = (ProgressBar) findViewById(R.id.pb);
        list = new ArrayList<>();

        // The adapter holds the same list instance that getUsers later clears and fills.
        latestUsersAdapter = new LatestUsersAdapter(this, list);

        rvOrders = (RecyclerView) findViewById(R.id.rvOrders);
        rvOrders.setHasFixedSize(true);

        // One column, with vertical scrolling turned off, so the recycler itself never scrolls.
        GridLayoutManager manager =
                new GridLayoutManager(context, 1) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };

        rvOrders.setLayoutManager(manager);
        // With one column, spanCount 1 and spacing s (1 dp in px), column is always 0: left = s -
        // 0 = s, right = 1 * s / 1 = s, bottom = s, and only position 0 also gets top = s.
        rvOrders.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), true));
        rvOrders.setItemAnimator(new DefaultItemAnimator());

        rvOrders.setAdapter(latestUsersAdapter);

        clickButton = (Button) findViewById(R.id.girisyap);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnShowLastUsers = (Button) findViewById(R.id.btnShowLastUsers);

        btnChangeLanguage = (Button) findViewById(R.id.btnChangeLanguage);
        btnChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(Splash.this)
                        .items(R.array.lngs)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                // Matches the displayed text of the chosen item from R.array.lngs
                                // against three labels mapped to en, tr and ru; any other label
                                // leaves the language unchanged.
                                if(text.equals("English"))
                                {
                                    changeLanguage("en");
                                }
                                else if(text.equals("T\u00fcrk\u00e7e"))
                                {
                                    changeLanguage("tr");

                                }
                                else if(text.equals("\u0440\u0443\u0441\u0441\u043a\u0438\u0439"))
                                {
                                    changeLanguage("ru");

                                }
                            }
                        })
                        .show();
            }
        });

        clickButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Opens LoginActivity without finishing this screen, so back returns here.
                startActivity(new Intent(Splash.this,LoginActivity.class));

            }

        });

        btnShowLastUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself on the first tap whatever the outcome, so the warning
                // for an empty list can only appear once.
                btnShowLastUsers.setVisibility(View.GONE);
                // list is filled asynchronously by getUsers; a tap before that response arrives
                // counts as empty.
                if(list.size() > 0){
                    rvOrders.setVisibility(View.VISIBLE);
                }else {
                    Utils.warningToast(context, getString(R.string.no_last_users));
                }

            }
        });


        footertext = (TextView) findViewById(R.id.footertext);
        Log.e("Splash","#REACHED 2");
        footertext.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                // The footer text opens KullanimKosullari on top of this screen.
                Intent i = new Intent(Splash.this,KullanimKosullari.class);
                startActivity(i);

            }

        });
        Log.e("Splash","#REACHED 3");


        mail = (EditText)findViewById(R.id.TxtMail);
        mesaj = (EditText)findViewById(R.id.TxtMesaj);
        listView = (ListView)findViewById(R.id.desteklist);

        ivSelectedImage = (ImageView) findViewById(R.id.ivScreenShot);
        ivBackground = (ImageView) findViewById(R.id.ivBackground);

        // The stored code picks the background and button label and is copied into Globals; any
        // code other than en, tr, ru or es falls back to the tr background and label.
        String lng = prefManager.getLanguage();
        Log.e("kullanim", lng);
        Globals.getInstance().setLanguage(lng);
        switch (lng){
            case "en":{
                ivBackground.setImageResource(R.drawable.login_en);
                btnChangeLanguage.setText("English");
                break;
            }
            case  "tr":{
                ivBackground.setImageResource(R.drawable.login_tr);
                btnChangeLanguage.setText("T\u00fcrk\u00e7e");
                break;
            }
            case "ru":{
                ivBackground.setImageResource(R.drawable.login_ru);
                btnChangeLanguage.setText("\u0440\u0443\u0441\u0441\u043a\u0438\u0439");
                break;
            }
            case "es":{
                ivBackground.setImageResource(R.drawable.login_es);
                btnChangeLanguage.setText("Espanol");
                break;
            }
            default:{
                ivBackground.setImageResource(R.drawable.login_tr);
                btnChangeLanguage.setText("T\u00fcrk\u00e7e");
                break;
            }
        }

        addScreenShot = (ImageButton) findViewById(R.id.addScreenShot);

        listView.setScrollContainer(false);
        btnSendSupportMessage = (Button) findViewById(R.id.btnSendSupportMessage);

        btnSendSupportMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failing field gets an error: a mail of
                // exactly 5 characters containing @ passes while 4 characters fail, and a message
                // of 10 characters passes while 9 fail.
                if(mail.length() <5||!mail.getText().toString().contains("@")){
                    mail.setError(getString(R.string.empty_mail));
                }else if(mesaj.length() <10){
                    mesaj.setError(getString(R.string.give_message_detail));
                }else{
                    sendMessage();
                }
            }
        });
        addScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses request type 0; the result comes back through onActivityResult and
                // EasyImage's callbacks.
                EasyImage.openChooserWithGallery(Splash.this, getString(R.string.add_visual), 0);

            }
        });

        adapter = new CrmMessageAdapter(this,fallarinizList);
        listView.setAdapter(adapter);
        // Starts the load chain: getMessages, then getUsers from its success callback.
        getMessages();


        RelativeLayout iki = (RelativeLayout)findViewById(R.id.iki);
        iki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This panel and btnRegister both lead to registerScreen.
                registerScreen(view);
            }
        });


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerScreen(view);
            }
        });

        RelativeLayout uc = (RelativeLayout)findViewById(R.id.uc);
        uc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the address to whichever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.daltabex.teller"));
                startActivity(intent);
            }
        });

        RelativeLayout yedi = (RelativeLayout)findViewById(R.id.yedi);
        yedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.portal.example"));
                startActivity(intent);
            }
        });




        RelativeLayout bes = (RelativeLayout)findViewById(R.id.bes);
        bes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the secondary right-hand menu, the same as the sagmenu layout handler.
                sagmenu(view);
            }
        });

        RelativeLayout alti = (RelativeLayout)findViewById(R.id.alti);
        alti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Splash.this,About.class);
                startActivity(i);
                // Same push-up transition that registerScreen uses.
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });


    }

    /**
     * Only called from getMessages' success callback, so it always runs after the messages load.
     * It clears list before checking the status, so a non-zero status or a parse error leaves list
     * empty, and pb is hidden on every path.
     */
    private void getUsers() {
        WebServices.getUsers(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                Log.e("getUsers",baseResponse.getResponseJson().toString());

                list.clear();
                try {
                    if (baseResponse.getStatus() == 0) {

                        JSONArray result = baseResponse.getDataJson().getJSONArray("result");

                        for (int i = 0; i < result.length(); i++) {

                            JSONObject message = result.getJSONObject(i);
                            // Each element is parsed entirely by the LatestUser constructor.
                            LatestUser latestUser = new LatestUser(message);
                            list.add(latestUser);
                        }
                        latestUsersAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both a successful parse and a JSONException, ending the loading
                // indicator for the whole chain.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                pb.setVisibility(View.GONE);


            }
        });
    }

    /**
     * Loads the support messages that need no login and rebuilds fallarinizList. Each top-level
     * item becomes a CrmMessage with status, subject and id, and each entry of its cevaplar array
     * becomes an answer CrmMessage with only user, date, text and avatar. Success always chains to
     * getUsers, even on a non-zero status or a parse error; failure hides pb and skips getUsers.
     */
    private void getMessages() {
        WebServices.getCrmMessagesWoLogin(new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {

                Log.e("getMessages",baseResponse.getResponseJson().toString());

                // Cleared before the status check, so a non-zero status leaves no messages in the
                // list.
                fallarinizList.clear();
                try {
                    if (baseResponse.getStatus() == 0) {

                        JSONArray result = baseResponse.getDataJson().getJSONArray("result");

                        for (int i = 0; i < result.length(); i++) {

                            JSONObject message = result.getJSONObject(i);
                            CrmMessage falla_cevap;
                            CrmMessage crmMessage = new CrmMessage();
                            crmMessage.setStatus(message.getString("durum"));
                            crmMessage.setUser(message.getString("user"));
                            crmMessage.setDate(message.getString("tarih_pretty_date"));
                            crmMessage.setMessage(message.getString("mesaj"));
                            crmMessage.setImageURL(message.getString("avatar"));
                            crmMessage.setSubject(message.getString("konu"));
                            crmMessage.setCrmID(message.getString("crm_id"));

                            // Every message must carry a cevaplar array, even an empty one, or the
                            // rest of the parse is abandoned at this item.
                            JSONArray cevaplar = message.getJSONArray("cevaplar");


                            for (int a = 0; a < cevaplar.length(); a++) {

                                JSONObject cevap = cevaplar.getJSONObject(a);
                                falla_cevap = new CrmMessage();
                                falla_cevap.setUser(cevap.getString("user"));
                                falla_cevap.setDate(cevap.getString("tarih_pretty_date"));
                                falla_cevap.setMessage(cevap.getString("mesaj"));
                                falla_cevap.setImageURL(cevap.getString("avatar"));
                                crmMessage.getAnswers().add(falla_cevap);
                            }
                            fallarinizList.add(crmMessage);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Outside the try, so the user list is requested whether or not parsing succeeded.
                getUsers();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {

                // On failure the user list is never requested; hiding pb here is the only cleanup.
                pb.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the result to EasyImage, which reports back through the three callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // If compression throws, the pick is dropped and the current preview is left as
                // it was.
                File compressedImage = null;
                try {
                    // Shrinks the first picked file to fit within 512 by 512 at quality 40 before
                    // it is previewed or uploaded.
                    compressedImage = new Compressor(Splash.this)
                            .setMaxWidth(512)
                            .setMaxHeight(512)
                            .setQuality(40)
                            .compressToFile(imageFiles.get(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The preview takes the place of the add button, so one screenshot is attached at
                // a time.
                ivSelectedImage.setVisibility(View.VISIBLE);
                addScreenShot.setVisibility(View.GONE);
                // sendMessage uploads this compressed file, not the original pick.
                photoUri = Uri.fromFile(compressedImage);

                Picasso.with(context).load(photoUri).into(ivSelectedImage);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Only a cancelled camera capture can leave a file behind; it is deleted so
                // abandoned photos do not pile up.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(Splash.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }





    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to the screen while offline shows the blocking
        // dialog again.
        if (!isConnectedToInternet()) {
            showAlertDialog();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Non-cancelable dialog. Exit calls onBackPressed. Try again re-checks the network: if it is
     * still down, a new dialog is shown; if it is up and a session key is stored, it jumps
     * straight to NewMainActivity; with no stored key it only closes the dialog and stays here.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.internet_connection_error));
        builder.setCancelable(false).setMessage(getResources().getString(R.string.internet_connection_error))
                .setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Splash.this.onBackPressed();
                    }
                }).setNegativeButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isConnectedToInternet()) {
                    dialog.cancel();
                    // A non-null, non-empty stored session key counts as logged in.
                    if(Splash.this.prefManager.getSessionKey() != null && !Splash.this.prefManager.getSessionKey().equals("") ) {

                        finish();
                        Intent i = new Intent(getApplicationContext() , NewMainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } else {
                    // The clicked dialog is dismissed by the button press, so a fresh one is built
                    // to keep the screen blocked.
                    showAlertDialog();
                }

            }
        });
        builder.create().show();

    }

    /**
     * Invalid-user prompt: register replaces this screen with RegisterScreen using CLEAR_TOP and a
     * slide transition; cancel only closes the dialog.
     */
    public void hata() {
        AlertDialog.Builder ald2 = new AlertDialog.Builder(this);
        ald2.setMessage(getResources().getString(R.string.invalid_user)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.register), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Splash.this,RegisterScreen.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        ald2.create().show();
    }

    /**
     * Reached only after the form checks pass; sends the message, the mail and photoUri, which is
     * null when no image was picked. A non-cancelable progress dialog covers the request.
     */
    private void sendMessage(){
        pDialog = new ProgressDialog(Splash.this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();


        WebServices.sendCrmMessageWithoutLogin(mesaj.getText().toString(), mail.getText().toString(), photoUri, context, new WebServices.ResponseHandler() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                pDialog.dismiss();
                if(baseResponse.getStatus() == 0)
                {
                    // Reloads the list so the new message appears, which also re-runs getUsers
                    // through the chain; the attached image and its preview are kept.
                    getMessages();
                    Utils.successToast(context, getResources().getString(R.string.message_sent_success));
                    mail.setText("");
                    mesaj.setText("");

                }
                else {
                    // The server's message is shown, and the form keeps its text for another try.
                    Utils.errorToast(context,baseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                // Failure only removes the progress dialog; both fields keep their text.
                pDialog.dismiss();
            }
        });
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is in the CONNECTED state; a
     * missing service, a null array or no connected entry gives false.
     */
    public boolean isConnectedToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    public void IslemlereBasla (View v){
        v.getId();
    }



    @Override
    protected void onDestroy() {
        // Pairs with EasyImage.configuration in onCreate.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }






    /**
     * Layout click handlers: solmenu shows the left menu and sagmenu the right one; the bes panel
     * also calls sagmenu.
     */
    public void solmenu(View v){getSlidingMenu().showMenu();}

    public void sagmenu(View v){getSlidingMenu().showSecondaryMenu();}


    /**
     * Starts RegisterScreen on top of this screen with a push-up transition, without finishing
     * this one.
     */
    public void registerScreen(View view){
        startActivity(new Intent(Splash.this , RegisterScreen.class));
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }

    /**
     * Spreads spacing across the columns so that the gap between any two neighbours adds up to
     * spacing. With includeEdge, the outer edges get full spacing, the first row gets top spacing
     * and every item gets bottom spacing; without it, only the inner gaps are set, plus top
     * spacing from the second row on.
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
            int column = position % spanCount; // item column
            if (includeEdge) {
                // Example with spanCount 3 and spacing 30: columns 0, 1, 2 get left 30, 20, 10 and
                // right 10, 20, 30, so each inner gap is 10 + 20 = 30. Products are taken before
                // the integer division.
                outRect.left =
                        spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right =
                        (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Same example without edges: left 0, 10, 20 and right 20, 10, 0, so the inner
                // gaps are again 30 and the outer edges stay 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right =
                        spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }

        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies by the display density and the result is rounded, so 1 dp at
        // density 2.75 becomes 2.75 and then 3 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

}
